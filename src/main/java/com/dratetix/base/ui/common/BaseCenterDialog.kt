/*
 * Fixes BaseDialog hook values for centred dialogs: Gravity.CENTER, the platform dialog animation,
 * 0.7 from setDialogWith, and true from setOutSide, isHalfTp and clickBack.
 */
package com.dratetix.base.ui.common

import android.view.Gravity
import com.dratetix.base.ui.BaseDialog

abstract class BaseCenterDialog : BaseDialog() {

    override fun setDialogWith(): Float = 0.7f

    override fun setOutSide(): Boolean = true

    override fun isHalfTp(): Boolean = true

    override fun setAnimId(): Int = android.R.style.Animation_Dialog

    override fun setDialogPosition(): Int = Gravity.CENTER

    override fun clickBack(): Boolean = true
}
