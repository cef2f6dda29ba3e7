/*
 * Centre dialog showing the constructor's title in tvHint, with setDialogWith at 0.6 and both
 * setOutSide and clickBack returning false; it wires no events of its own.
 */
package com.dratetix.base.ui.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dratetix.lib_base.R

@SuppressLint("ValidFragment")
class LoadingDialog(private val title: String) : BaseCenterDialog() {

    override fun setViewId(): Int = R.layout.dialog_load

    override fun setDialogWith(): Float = 0.6f

    override fun setOutSide(): Boolean =false

    override fun initBundle(bundle: Bundle) {
    }

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tvHint).text = title
    }

    override fun initEvent(view: View) {

    }

    override fun clickBack(): Boolean = false//不响应返回键关闭
}
