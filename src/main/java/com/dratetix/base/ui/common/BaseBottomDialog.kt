/*
 * Fixes BaseDialog hook values for bottom dialogs: Gravity.BOTTOM, the bottom pop animation style,
 * 0.9 from setDialogWith, and true from setOutSide and clickBack.
 */
package com.dratetix.base.ui.common

import android.view.Gravity
import com.dratetix.base.ui.BaseDialog
import com.dratetix.lib_base.R

abstract class BaseBottomDialog : BaseDialog() {

    override fun setDialogWith(): Float = 0.9f

    override fun setOutSide(): Boolean = true

    override fun setAnimId(): Int = R.style.popwin_anim_style_bottom

    override fun setDialogPosition(): Int = Gravity.BOTTOM

    override fun clickBack(): Boolean = true
}
