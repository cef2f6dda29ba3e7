/*
 * Centered dialog showing a fixed phone number; tapping sureRtv dismisses it and then runs
 * onSureClic.
 */
package com.prirara.shop.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dratetix.base.ui.common.BaseCenterDialog
import com.prirara.shop.R
import com.ruffian.library.RTextView

@SuppressLint("ValidFragment")
class CustomPhoneDialog(
    private val onSureClic: () -> Unit
) : BaseCenterDialog() {

    override fun setViewId(): Int = R.layout.dialog_custom_phone

    override fun initBundle(bundle: Bundle) {
    }

    override fun initView(view: View) {
        // The number is set in code, not read from a bundle, and initBundle does nothing with its
        // arguments.
        view.findViewById<TextView>(R.id.contentTv).text = "000-12345678"

    }

    override fun initEvent(view: View) {
        view.findViewById<RTextView>(R.id.sureRtv).setOnClickListener {
            dismissThis(isResumed)
            onSureClic.invoke()
        }
    }
}
