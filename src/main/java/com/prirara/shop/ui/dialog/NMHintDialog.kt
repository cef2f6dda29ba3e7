/*
 * Centered dialog announcing a timed opening window and counting down the seconds until it begins.
 * It closes on tvSure, when the countdown ends, or after tvWalk posts EVENT_TO_WALK on the default
 * EventBus.
 */
package com.prirara.shop.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import cn.iwgang.countdownview.CountdownView
import com.dratetix.base.entity.EventBean
import com.dratetix.base.ui.common.BaseCenterDialog
import com.prirara.shop.R
import org.greenrobot.eventbus.EventBus

/**
 * 夜市营业倒计时
 */
@SuppressLint("ValidFragment")
class NMHintDialog(
    private val seconds:Long,
    private  val startTime:String,
    private  val endTime:String,

) : BaseCenterDialog() {
    override fun setViewId(): Int = R.layout.dialog_nm

    override fun initBundle(bundle: Bundle) {
    }

    override fun initView(view: View) {
        // The times are spliced verbatim into a colored font tag for Html.fromHtml; the countdown
        // then runs on the absolute value of seconds in milliseconds, so -90 and 90 both give
        // 90000 ms.
        val sp="夜市将在<font color='#FF611b'>$startTime-$endTime</font>限时开放哦，距离夜市开放还有"
        view.findViewById<TextView>(R.id.tvContent).text=Html.fromHtml(sp)
        (view.findViewById<CountdownView>(R.id.mCountdownView)).start(Math.abs(seconds)*1000)
    }

    override fun initEvent(view: View) {
        view.findViewById<TextView>(R.id.tvSure).setOnClickListener {
            dismissThis(isResumed)
        }

        view.findViewById<CountdownView>(R.id.mCountdownView).setOnCountdownEndListener {
            dismissThis(isResumed)
        }
        view.findViewById<TextView>(R.id.tvWalk).setOnClickListener {
            EventBus.getDefault().post(EventBean(EventBean.EVENT_TO_WALK))
            dismissThis(isResumed)
        }

    }
}
