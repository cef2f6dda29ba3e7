package com.dratetix.base.ui

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.dratetix.base.entity.EventBean
import com.dratetix.lib_base.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base of every screen: onCreate sets the layout from layoutId(), paints the status bar with
 * statusBarColorId() and then hands over to initView.
 *
 * A screen that wants EventBus events calls registEventBus() (usually from initView) and
 * overrides onCommonEvent. The override needs no @Subscribe of its own: EventBus walks the class
 * hierarchy up to this class, finds the annotated onCommonEvent here and invokes it on the
 * subscriber, so the call dispatches to the subclass override. The activity is unregistered in
 * onDestroy.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * The content layout, set before initView runs.
     */
    @LayoutRes
    abstract fun layoutId(): Int

    /**
     * Colour resource of the status bar. Screens drawing under a transparent bar return
     * android.R.color.transparent or R.color.tran.
     */
    @ColorRes
    open fun statusBarColorId(): Int = R.color.main_color

    /**
     * Called once from onCreate, after the content view and the status bar colour are set, so
     * views of the layout (and their synthetic accessors) can be used here.
     */
    abstract fun initView(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        setStatusBarColor(statusBarColorId())
        initView(savedInstanceState)
    }

    /**
     * The status bar colour can only be set from Lollipop on; older systems keep the theme's.
     */
    private fun setStatusBarColor(@ColorRes colorId: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, colorId)
        }
    }

    /**
     * Registers this activity with the default EventBus; a second call does nothing.
     */
    fun registEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Receives every EventBean posted on the default bus, on the main thread, once
     * registEventBus() has been called. Overrides switch on event.event; this default ignores all.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onCommonEvent(event: EventBean) {
    }

    /**
     * Hides the soft keyboard, whichever view holds it.
     */
    fun closeKeyBord() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        val view: View = currentFocus ?: window.decorView
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
