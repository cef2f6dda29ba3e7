/*
 * Success screen after a waste pickup request: every way out, whether the toolbar navigation icon,
 * the text view or the back key, opens the main screen.
 */
package com.prirara.shop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dratetix.base.ui.BaseActivity
import com.prirara.shop.R
import com.prirara.shop.extends_.init
import kotlinx.android.synthetic.main.activity_garbage_syc.*

/**
 *      desc:   垃圾成功页面
 */
class GarbageSucAcativity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_garbage_syc

    override fun statusBarColorId(): Int = R.color.main_color

    override fun initView(savedInstanceState: Bundle?) {
        titleTb.init(this)
        titleTb.setNavigationOnClickListener {
            MainActivity.startThis(this)
        }
        mTextView.setOnClickListener {
            MainActivity.startThis(this)
        }
    }

    override fun onBackPressed() {
        // super runs the default back handling before the main screen is started.
        super.onBackPressed()
        MainActivity.startThis(this)
    }

    companion object {
        fun startThis(context: Context) {
            val intent = Intent(context.applicationContext, GarbageSucAcativity::class.java)
            context.startActivity(intent)
        }
    }
}
