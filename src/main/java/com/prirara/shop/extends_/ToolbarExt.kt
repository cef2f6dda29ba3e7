/*
 * Makes the Toolbar the activity's support action bar with an empty title and a home-as-up icon
 * that, unless isListener is false, finishes the activity when tapped.
 */
package com.prirara.shop.extends_

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import com.prirara.shop.R

fun Toolbar.init(activity: AppCompatActivity, iconResId: Int = R.mipmap.ic_back, isListener: Boolean = true) {
    title = ""
    activity.setSupportActionBar(this)
    activity.supportActionBar?.apply {
        setHomeButtonEnabled(true)
        setDisplayHomeAsUpEnabled(true)
        setHomeAsUpIndicator(iconResId)
    }

    if (isListener)
        setNavigationOnClickListener {
            activity.finish()
        }
}
