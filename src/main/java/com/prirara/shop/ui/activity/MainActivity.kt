/*
 * Hosts a five-tab home screen: a pager that does not swipe holds a native category page, three
 * web pages and a profile page, and five tab views choose which page shows. Tab clicks and
 * event-bus events both go through select, which marks one tab and moves the pager to the same
 * index. A cart badge keeps a running count in quantity. vGetCurrent sets that count outright, and
 * cart events then add to it, subtract from it or clear it. The second tab opens only when vNMTime
 * reports a non-negative seconds value; otherwise a hint dialog shows instead.
 */
package com.prirara.shop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.dratetix.base.entity.EventBean
import com.github.ikidou.fragmentBackHandler.FragmentBackHandler
import com.prirara.shop.R
import com.prirara.shop.adapter.PagerAdapterHome
import com.prirara.shop.entity.CarStatusBeen
import com.prirara.shop.entity.CarStatusTwoBeen
import com.prirara.shop.entity.NMBeen
import com.prirara.shop.mvp.baseview.BaseMVPActivity
import com.prirara.shop.mvp.contract.MainContract
import com.prirara.shop.mvp.presenter.MainPresenterImpl
import com.prirara.shop.ui.dialog.NMHintDialog
import com.prirara.shop.ui.fragment.MineFragemt
import com.prirara.shop.ui.fragment.TypeFragment
import com.prirara.shop.ui.fragment.X5WebFragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseMVPActivity(), MainContract.View {

    companion object {
        fun startThis(context: Context) {
            // The Intent is built from the application context, so holding it does not keep the
            // caller alive. MainActivity is singleTask: a call brings the one MainActivity to the
            // front and closes the screens above it.
            context.startActivity(
                    Intent(context.applicationContext, MainActivity::class.java))
        }
    }

    // Created on first access, with this activity passed in as its view.
    override val mPresenter by lazy { MainPresenterImpl(this) }

    //fragment列表
    private val fragmentList by lazy {
        // The order of pages must match resIdArray, because select uses one index for both the tab
        // id and the pager page.
        ArrayList<Fragment>()
    }
    //两次返回时用
    private var lastBackPress: Long = 0
    // Badge count: for example 3, then a status-1 event with quntity 2 gives 5, and a status-2
    // event with quntity 5 gives 0 and hides the badge.
    private var quantity: Int = 0

    override fun layoutId(): Int = R.layout.activity_main

    override fun onCommonEvent(event: EventBean) {
        super.onCommonEvent(event)
        when (event.event) {
            EventBean.EVENT_TO_WALK -> select(0)
            EventBean.EVENT_TO_SHAOPCAR -> select(3)
            EventBean.EVENT_TO_HOME -> select(2)
            EventBean.EVENT_HOME_FINISH -> showGuide()
            // After login the cart count is fetched again, so the badge no longer shows the count
            // from before login.
            EventBean.EVENT_LOGIN_SUC -> mPresenter.pGetCurrent()
            EventBean.EVENT_CAR_NUM -> {
                val carStatusTwoBeen = event["carStatusTwoBeen"] as CarStatusTwoBeen
                when (carStatusTwoBeen.status) {
                    // Status 0 clears the badge, 1 adds the event's quntity and 2 subtracts it;
                    // any other status is ignored.
                    0 -> {
                        quantity = 0
                        carHintTv.visibility = View.INVISIBLE
                    }
                    1 -> {
                        quantity += carStatusTwoBeen.quntity
                        carHintTv.visibility = View.VISIBLE
                        carHintTv.text = quantity.toString()
                    }
                    2 -> {
                        quantity -= carStatusTwoBeen.quntity
                        // The badge hides only when the count is exactly zero.
                        carHintTv.visibility = if (quantity == 0) View.INVISIBLE else View.VISIBLE
                        carHintTv.text = quantity.toString()
                    }

                }
            }
            EventBean.EVENT_TO_NM -> {
                // Like a click on rb2, this goes through the opening-hours check rather than
                // calling select(1) directly.
                mPresenter.pNMTime()
            }
            EventBean.EVENT_HOME_FRUITS -> select(0)
        }
    }

    // Entry i is the tab for fragmentList[i]; select throws for any index outside 0..4.
    private val resIdArray by lazy {
        intArrayOf(R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5)
    }

    override fun statusBarColorId() = android.R.color.transparent

    override fun netOverride() {}

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Registration lets onCommonEvent receive the tab and cart events handled above.
        registEventBus()
        fragmentList.add(TypeFragment.newInstance())
        fragmentList.add(X5WebFragment.newInstance("shophttp://203.0.113.10:8088/shop/product/list/9952"))
        fragmentList.add(X5WebFragment.newInstance("shophttp://203.0.113.10:8088/shop/"))
        fragmentList.add(X5WebFragment.newInstance("shophttp://203.0.113.10:8088/shop/cart/list"))
        fragmentList.add(MineFragemt.newInstance())
        mUnScrollViewPager.adapter = PagerAdapterHome(supportFragmentManager, fragmentList)
        // A limit equal to the page count keeps all five pages alive, so the web pages keep their
        // state when the tab changes.
        mUnScrollViewPager.offscreenPageLimit = fragmentList.size
        // Starts on the middle tab, index 2, which is the third web page added above.
        select(2)
        rb1.setOnClickListener { select(0) }
        // The second tab is not selected here; vNMTime decides whether to open it or show the hint
        // dialog.
        rb2.setOnClickListener { mPresenter.pNMTime() }
        rb3.setOnClickListener {
            select(2)
        }
        rb4.setOnClickListener { select(3) }
        rb5.setOnClickListener { select(4) }
        mPresenter.pGetCurrent()
    }

    /**
     * 显示引导图
     */
    private fun showGuide() {
        NewbieGuide.with(this)//传入activity
                .setLabel("guide1")//设置引导层标示区分多个引导层
                .alwaysShow(false)//总是显示，调试时可以打开
                .addGuidePage(GuidePage.newInstance()
                        .setLayoutRes(R.layout.view_guide))
                .addGuidePage(GuidePage.newInstance()
                        .setLayoutRes(R.layout.view_guide2))
                .addGuidePage(GuidePage.newInstance()
                        .setLayoutRes(R.layout.view_guide3))
                .show()
    }

    // The chosen tab is marked first and every other tab is then cleared, so exactly one tab stays
    // selected.
    private fun select(index: Int) {
        (findViewById<TextView>(resIdArray[index])).isSelected = true
        mUnScrollViewPager.setCurrentItem(index, false)//参数2表示是否平滑切换tab
        for (i in 0 until resIdArray.size) {
            if (index != i) {
                (findViewById<TextView>(resIdArray[i])).isSelected = false
            }
        }
    }

    override fun onBackPressed() {
        // A web page that can still go back takes the press first.
        val page = fragmentList[mUnScrollViewPager.currentItem]
        if (page is FragmentBackHandler && page.onBackPressed()) return
        // A second press within 2000 ms exits. For example, a press at 0 ms shows the toast, one
        // at 1500 ms exits, and a first press at 2500 ms would only show the toast again.
        if (System.currentTimeMillis() - lastBackPress < 2000) {
            super.onBackPressed()
        } else {
            lastBackPress = System.currentTimeMillis()
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show()
        }
    }

    override fun vNMTime(nmBeen: NMBeen) {
        // Zero counts as open; only a negative value takes the branch that shows the dialog.
        if (nmBeen.body.seconds >= 0) {
            select(1)
        } else {
            //不在营业时间
            NMHintDialog(nmBeen.body.seconds, nmBeen.body.startTime, nmBeen.body.endTime)
                    .showThis(supportFragmentManager, NMHintDialog::class.java.simpleName)
        }
    }

    override fun vGetCurrent(carStatusBeen: CarStatusBeen) {
        quantity = carStatusBeen.body
        // The count is stored even when it is zero, so later cart events add to or subtract from
        // this value.
        if (carStatusBeen.body == 0) {
            carHintTv.visibility = View.INVISIBLE
        } else {
            carHintTv.visibility = View.VISIBLE
            carHintTv.text = carStatusBeen.body.toString()
        }
    }
}
