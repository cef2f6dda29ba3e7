package com.dratetix.base.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Template of every dialog. A subclass supplies the layout (setViewId) and fills it in
 * initBundle, initView and initEvent, called in that order once the view exists. The window is
 * shaped in onStart from the open values below:
 *
 * - setDialogWith: width as a fraction of the screen width (0.8 = 80 %); 0 or less wraps the
 *   content.
 * - setOutSide: whether a touch outside the dialog closes it.
 * - isHalfTp: whether the screen behind is dimmed.
 * - setAnimId: style resource with windowEnterAnimation/windowExitAnimation; 0 keeps the theme's.
 * - setDialogPosition: Gravity of the window on the screen.
 * - clickBack: whether the back key closes the dialog.
 *
 * The window background is made transparent, so the layout's own background (and its rounded
 * corners) is what shows.
 */
abstract class BaseDialog : DialogFragment() {

    @LayoutRes
    abstract fun setViewId(): Int

    /**
     * Receives the fragment's arguments, or an empty Bundle when none were set.
     */
    abstract fun initBundle(bundle: Bundle)

    abstract fun initView(view: View)

    abstract fun initEvent(view: View)

    open fun setDialogWith(): Float = 0.8f

    open fun setOutSide(): Boolean = true

    open fun isHalfTp(): Boolean = true

    open fun setAnimId(): Int = 0

    open fun setDialogPosition(): Int = Gravity.CENTER

    open fun clickBack(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Consuming the back key keeps the dialog open without making it non-cancelable, which
        // would also stop outside touches from closing it.
        dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK && !clickBack() }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setViewId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBundle(arguments ?: Bundle())
        initView(view)
        initEvent(view)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        dialog.setCanceledOnTouchOutside(setOutSide())
        val window = dialog.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.decorView.setPadding(0, 0, 0, 0)
        val params = window.attributes
        val fraction = setDialogWith()
        params.width = if (fraction > 0f) {
            (resources.displayMetrics.widthPixels * fraction).toInt()
        } else {
            WindowManager.LayoutParams.WRAP_CONTENT
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = setDialogPosition()
        if (isHalfTp()) {
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            params.dimAmount = 0.5f
        } else {
            params.flags = params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
            params.dimAmount = 0f
        }
        if (setAnimId() != 0) {
            params.windowAnimations = setAnimId()
        }
        window.attributes = params
    }

    /**
     * Shows the dialog unless this instance is already shown or on its way in or out (a show
     * or dismiss still pending in a FragmentManager): callers may call it repeatedly, e.g. on
     * every progress step. After the host saved its state the dialog is added allowing state
     * loss instead of throwing.
     */
    fun showThis(manager: FragmentManager, tag: String?) {
        if (isAdded || fragmentManager != null) return
        if (manager.isStateSaved) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        } else {
            show(manager, tag)
        }
    }

    /**
     * Closes the dialog: dismiss() when the caller is resumed, else dismissAllowingStateLoss(),
     * which does not throw after the host saved its state. Does nothing for a dialog that was
     * never shown.
     */
    fun dismissThis(isResumed: Boolean) {
        if (fragmentManager == null) return
        if (isResumed) {
            dismiss()
        } else {
            dismissAllowingStateLoss()
        }
    }
}
