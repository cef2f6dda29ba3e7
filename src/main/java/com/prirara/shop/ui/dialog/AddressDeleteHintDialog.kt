/*
 * Bottom-sheet confirmation for deleting one address: the id given at construction is handed back
 * through deleteClick only when tvDelete is tapped, while tvCancel just closes the sheet.
 */
package com.prirara.shop.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dratetix.base.ui.common.BaseBottomDialog
import com.prirara.shop.R

@SuppressLint("ValidFragment")
class AddressDeleteHintDialog  (private val id:String,private val deleteClick: (String) -> Unit) :  BaseBottomDialog(){
    override fun setViewId(): Int=R.layout.dialog_address_delete_hint
    override fun isHalfTp(): Boolean=true
    override fun setDialogWith(): Float=0.9f
    override fun initView(view: View) {

    }

    override fun initEvent(view: View) {
        view.findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            // Dismissal comes before the callback, so deleteClick runs while the sheet is already
            // closing.
            dismissThis(isResumed)
            deleteClick.invoke(id)
        }
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismissThis(isResumed)
        }
    }

    override fun initBundle(bundle: Bundle) {

    }
}
