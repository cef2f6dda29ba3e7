/*
 * Launch entry that at once opens SplashActivity and finishes itself, leaving the splash screen in
 * its place.
 */
package com.prirara.shop.ui.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * 启动页
 */
class FirstActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SplashActivity.startThis(this)
        finish()
    }
}
