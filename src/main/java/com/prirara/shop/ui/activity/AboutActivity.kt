/*
 * Shows a static about screen whose only setup is initialising its toolbar; other screens open it
 * through startThis.
 */
package com.prirara.shop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.dratetix.base.ui.BaseActivity
import com.prirara.shop.R
import com.prirara.shop.extends_.init

class AboutActivity : BaseActivity() {

    companion object {
        fun startThis(context: Context) {
            // The application context only names the target class; startActivity runs on the
            // caller's context.
            var intent = Intent(context.applicationContext, AboutActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun layoutId() = R.layout.activity_about

    override fun statusBarColorId() = R.color.main_color

    override fun initView(savedInstanceState: Bundle?) {
        // titleTb must exist in activity_about, or init is called on a missing view.
        findViewById<Toolbar>(R.id.titleTb).init(this)
    }

}
