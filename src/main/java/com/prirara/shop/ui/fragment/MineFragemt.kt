/*
 * Shows the account tab: the user's nick and phone or a login prompt, badge counts for each order
 * state, and entry rows that open order web pages, favorites, addresses, a customer-service call,
 * settings and profile editing. Order counts are requested through the presenter's pCounts from
 * lazyLoad, from onResume and from EventBus events. vCounts, the MineContract view callback, turns
 * a CountsBeen into the five badges. The header is built once in initView and rebuilt only when a
 * login-success event arrives.
 */
package com.prirara.shop.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

import com.bumptech.glide.request.RequestOptions
import com.dratetix.base.entity.EventBean
import com.prirara.shop.R
import com.prirara.shop.entity.mine.CountsBeen
import com.prirara.shop.mvp.baseview.BaseMVPFragment
import com.prirara.shop.mvp.contract.MineContract
import com.prirara.shop.mvp.presenter.MinePresenterImpl
import com.prirara.shop.ui.activity.AddressListActivity
import com.prirara.shop.ui.activity.EditActivity
import com.prirara.shop.ui.activity.LoginActivity
import com.prirara.shop.ui.activity.SetActivity
import com.prirara.shop.ui.activity.WebX5Activity
import com.prirara.shop.ui.dialog.CustomPhoneDialog
import com.prirara.shop.util.AppUtil
import com.yanzhenjie.permission.AndPermission

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.fragment_mine.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragemt : BaseMVPFragment(), MineContract.View {

    /**
     * Built on first access with this fragment as its view, so the first pCounts call also creates
     * the presenter.
     */
    override val mPresenter by lazy { MinePresenterImpl(this) }
    private val options: RequestOptions by lazy { RequestOptions().error(R.mipmap.ic_dfault_head) }

    companion object {
        fun newInstance(): MineFragemt {
            return MineFragemt()
        }
    }

    /**
     * This is the first counts request; onResume and onCommonEvent send the same request again, so
     * counts can be fetched more than once in a row.
     */
    override fun lazyLoad() {
        mPresenter.pCounts()
    }

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initView(view: View) {
        super.initView(view)
        // a view made again keeps the one registration, which onDestroy ends
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        // Runs before any listener is attached, so the header matches the login state at the
        // moment the view is created.
        initUserInfo()
        //全部订单
        tvCheckAllOrder.setOnClickListener {
            // Login is checked when the row is tapped, not when the view is built, so a login made
            // later takes effect without rebuilding the view. Each row passes its own number, 1 to
            // 9, as the second argument to LoginActivity.startThis.
            if (AppUtil.isLogin()) {
                WebX5Activity.startThis(mContext, "shophttp://203.0.113.8:8088/shop/member/order/list")
            }else{
                LoginActivity.startThis(mContext, 1)
            }
        }
        //待付款
        clWaitPay.setOnClickListener {
            if (AppUtil.isLogin()) {
                WebX5Activity.startThis(mContext, "shophttp://203.0.113.8:8088/shop/member/order/list?status=PENDING_PAYMENT&hasExpired=false")
            }else{
                LoginActivity.startThis(mContext, 2)
            }
        }
        //待发货
        clWaitSend.setOnClickListener {
            if (AppUtil.isLogin()) {
                WebX5Activity.startThis(mContext, "shophttp://203.0.113.8:8088/shop/member/order/list?status=PENDING_SHIPMENT&hasExpired=false")
            }else{
                LoginActivity.startThis(mContext, 3)
            }
        }
        //待收货
        clWaitCollect.setOnClickListener {
            if (AppUtil.isLogin()) {
                WebX5Activity.startThis(mContext, "shophttp://203.0.113.8:8088/shop/member/order/list?status=SHIPPED")
            }else{
                LoginActivity.startThis(mContext, 4)
            }
        }
        //待评价
        clWaitEvaluate.setOnClickListener {
            if (AppUtil.isLogin()) {
                WebX5Activity.startThis(mContext, "shophttp://203.0.113.8:8088/shop/member/order/list?status=RECEIVED")
            } else {
                // From this row down to the address row, a logged-out tap also shows a "not logged
                // in" toast; the four order rows above open login without it.
                LoginActivity.startThis(mContext, 5)
                Toasty.info(mContext, "未登录").show()
            }
        }
        //退货售后
        clRefund.setOnClickListener {
            if (AppUtil.isLogin()) {
                WebX5Activity.startThis(mContext, "shophttp://203.0.113.8:8088/shop/member/aftersales/list")
            } else {
                LoginActivity.startThis(mContext, 6)
                Toasty.info(mContext, "未登录").show()
            }
        }
        //我的收藏
        llCollection.setOnClickListener {
            if (AppUtil.isLogin()) {
                WebX5Activity.startThis(mContext, "shophttp://203.0.113.8:8088/shop/member/product_favorite/list")
            } else {
                LoginActivity.startThis(mContext, 7)
                Toasty.info(mContext, "未登录").show()
            }
        }
        //地址管理
        llAddress.setOnClickListener {
            if (AppUtil.isLogin()) {
                AddressListActivity.startThis(mContext)
            } else {
                LoginActivity.startThis(mContext, 8)
                Toasty.info(mContext, "未登录").show()
            }
        }
        //联系客服
        llService.setOnClickListener {
            // This row and the settings and edit rows are not gated by login.
            showDialog()
        }
        //设置
        llSet.setOnClickListener {
            SetActivity.startThis(mContext)
        }
        //编辑
        ivEdit.setOnClickListener {
            EditActivity.startThis(mContext)
        }
        loginTv.setOnClickListener {
            // loginTv is visible only while logged out, because initUserInfo hides it after login.
            LoginActivity.startThis(context!!, 9)
        }
    }

    /**
     * The dialog is shown in the child fragment manager, tagged with its class's simple name, and
     * its confirm callback leads to onSureClic.
     */
    private fun showDialog() {
        val dialog = CustomPhoneDialog {
            onSureClic()
        }
        dialog.showThis(childFragmentManager, CustomPhoneDialog::class.java.simpleName)
    }

    /**
     * Asks for CALL_PHONE at runtime. If it is denied, an "authorization failed" toast is shown.
     * If it is granted, ACTION_DIAL opens the dialer with the number filled in, and the user still
     * places the call.
     */
    private fun onSureClic() {
        AndPermission.with(mContext)
                .runtime()
                .permission(Manifest.permission.CALL_PHONE)
                .onDenied {
                    Toasty.info(mContext, "授权失败！", Toast.LENGTH_SHORT).show()
                }
                .onGranted {
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data = Uri.parse("tel:000-12345678")
                    intent.data = data
                    startActivity(intent)
                }
                .start()
    }

    /**
     * When logged out, only the name and login views are swapped, so tvPhone keeps whatever text
     * it already had. When logged in, the mobile number goes through AppUtil.dealWithPnone before
     * it is shown.
     */
    private fun initUserInfo() {
        if (AppUtil.isLogin()) {
            tvName.visibility = View.VISIBLE
            loginTv.visibility = View.GONE
            tvName.text = AppUtil.getNick()
            tvPhone.text = AppUtil.dealWithPnone(AppUtil.getMobile())
        }else{
            tvName.visibility = View.GONE
            loginTv.visibility = View.VISIBLE
        }
    }

    /**
     * Each of the five counts drives one badge: pending payment to waitPatHintTv, pending shipment
     * to paidHintTv, shipped to waitSendHintTv, waiting for evaluation to sendHintTv, after-sales
     * to finishHintTv. INVISIBLE keeps the badge's layout space, unlike GONE.
     */
    @SuppressLint("SetTextI18n")
    override fun vCounts(countsBeen: CountsBeen) {
        val body = countsBeen.body
        // Only an exact zero hides a badge. For example, 3 shows as "3", and any other non-zero
        // value, negatives included, is shown as text.
        if (body.pendingPaymentOrderCount==0) {
            waitPatHintTv.visibility=View.INVISIBLE
        }else{
            waitPatHintTv.text= body.pendingPaymentOrderCount.toString()
            waitPatHintTv.visibility=View.VISIBLE
        }
        if (body.pendingShipmentOrderCount==0) {
            paidHintTv.visibility=View.INVISIBLE
        }else{
            paidHintTv.text= body.pendingShipmentOrderCount.toString()
            paidHintTv.visibility=View.VISIBLE
        }
        if (body.shippedOrderCount==0) {
            waitSendHintTv.visibility=View.INVISIBLE
        }else{
            waitSendHintTv.text= body.shippedOrderCount.toString()
            waitSendHintTv.visibility=View.VISIBLE
        }
        if (body.waitEvaluateCount==0) {
            sendHintTv.visibility=View.INVISIBLE
        }else{
            sendHintTv.text= body.waitEvaluateCount.toString()
            sendHintTv.visibility=View.VISIBLE
        }
        if (body.afterSalesCount==0) {
            finishHintTv.visibility=View.INVISIBLE
        }else{
            finishHintTv.text= body.afterSalesCount.toString()
            finishHintTv.visibility=View.VISIBLE
        }
    }

    /**
     * Runs on the main thread because it updates views. EVENT_LOGIN_SUC also refreshes the name and
     * phone rows; EVENT_PAY_SUC and EVENT_ORDER_BACK refresh only the order counts. Other event
     * codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommonEvent(event: EventBean) {
        when (event.event) {
            EventBean.EVENT_LOGIN_SUC -> {
                mPresenter.pCounts()
                initUserInfo()
            }
            EventBean.EVENT_PAY_SUC,
            EventBean.EVENT_ORDER_BACK -> {
                mPresenter.pCounts()
            }
        }
    }

    override fun netOverride() {

    }

    override fun onResume() {
        super.onResume()
        // Refreshes the badges every time the tab resumes, for example after returning from an
        // order page opened in WebX5Activity.
        mPresenter.pCounts()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the registration in initView. Both are tied to the fragment's own lifetime
        // rather than its view's, which is why initView checks isRegistered first.
        EventBus.getDefault().unregister(this)
    }
}
