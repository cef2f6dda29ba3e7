/*
 * Centered dialog that shows the given text in mTextView and has no buttons or events of its own.
 */
package com.prirara.shop.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dratetix.base.ui.common.BaseCenterDialog
import com.prirara.shop.R

@SuppressLint("ValidFragment")
class UserDiaolog(private var content: String?) : BaseCenterDialog() {
    override fun setViewId(): Int =R.layout.dialog_user

    override fun initView(view: View) {
        // A null content leaves the layout's own text in place.
        content?.let {
            view.findViewById<TextView>(R.id.mTextView).text=it
        }
    }

    override fun initEvent(view: View) {

    }

    override fun initBundle(bundle: Bundle) {
    }
}
