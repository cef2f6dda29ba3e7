/*
 * Shows the splash layout for one second, then opens MainActivity and closes itself.
 */
package com.prirara.shop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.dratetix.base.ui.BaseActivity
import com.prirara.shop.R

class SplashActivity : BaseActivity() {

    /**
     * Created along with the activity. Because onDestroy clears it, leaving within that second
     * cancels the jump to MainActivity.
     */
    private val handler = Handler()

    companion object {
        fun startThis(context: Context) {
            context.startActivity(Intent(context.applicationContext, SplashActivity::class.java))
        }
    }

    override fun layoutId(): Int = R.layout.activity_splash

    override fun statusBarColorId(): Int = R.color.main_color

    override fun initView(savedInstanceState: Bundle?) {
        handler.postDelayed({
            MainActivity.startThis(this)
            finish()
        }, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
