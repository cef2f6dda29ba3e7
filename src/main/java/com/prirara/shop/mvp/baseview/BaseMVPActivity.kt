/*
 * Base activity that implements the presenter's view contract by forwarding each state call to a
 * MultipleStatusView and a SmartRefreshLayout looked up in initView. Tapping the status view's
 * retry button calls netOverride so a subclass can repeat its request. A loading dialog is posted
 * with a delay on a main-looper handler, at most once until hideLoadingView cancels or dismisses
 * it and clears the flag.
 */
package com.prirara.shop.mvp.baseview

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import com.classic.common.MultipleStatusView
import com.dratetix.base.extends_.stopRefresh
import com.dratetix.base.mvp.BaseContract
import com.dratetix.base.ui.BaseActivity
import com.dratetix.base.ui.common.LoadingDialog
import com.dratetix.base.util.LoggerUtils
import com.prirara.shop.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import es.dmoral.toasty.Toasty

/**
 * activity功能处理类
 */
abstract class BaseMVPActivity : BaseActivity(), BaseContract.BaseView {

    private var mMultipleStatusView: MultipleStatusView? = null
    private var mSmartRefreshLayout: SmartRefreshLayout? = null

    protected abstract val mPresenter: BaseContract.BasePresenter

    abstract fun netOverride()

    protected fun refreshLayout(): SmartRefreshLayout? {
        return mSmartRefreshLayout
    }

    override fun initView(savedInstanceState: Bundle?) {
        // findViewById yields null when the layout lacks the id, so the nullable cast leaves the
        // field null and every forwarding method below quietly does nothing.
        mMultipleStatusView = findViewById(R.id.mMultipleStatusView) as MultipleStatusView?
        mSmartRefreshLayout = findViewById(R.id.mSmartRefreshLayout) as SmartRefreshLayout?
        mMultipleStatusView?.setOnRetryClickListener(mRetryClickListener)
    }

    override fun onError() {
        showNetWork()
    }

    override fun doPrompt(msg: String) {
        Toasty.error(this, msg, Toast.LENGTH_SHORT, true).show()
    }

    override fun showContent() {
        mMultipleStatusView?.showContent()
    }

    override fun showLoading() {
        mMultipleStatusView?.showLoading()
    }

    override fun shoError() {
        mMultipleStatusView?.showError()
        // Unlike onError, this also ends any running refresh, reporting it as failed and with no
        // more data.
        mSmartRefreshLayout?.stopRefresh(false, false)?:return
    }

    override fun showEmpty() {
        mMultipleStatusView?.showEmpty()
    }

    override fun showNetWork() {
        mMultipleStatusView?.showNoNetwork()
    }

    override fun stopRefresh(refreshSuccess: Boolean, hasMoreData: Boolean) {
        mSmartRefreshLayout?.stopRefresh(refreshSuccess,hasMoreData)?:return
    }

    override fun notLogged() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the presenter stops it from calling back into the destroyed activity, and a
        // loading dialog still waiting out its delay is dropped.
        mPresenter.detachView()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 点击页面重新加载按钮
     */
    private val mRetryClickListener = View.OnClickListener {
        // 点击网络加载
        netOverride()
    }


    /*********************** 显示Loading 框  */

    //判断是否已经有了请求框
    private var hasLoading = false

    /**
     * Bound to the main looper, so the delayed dialog is created and shown on the UI thread
     * whichever thread calls showLoadDialog.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private var loadDialog: LoadingDialog?=null

    override fun showLoadDialog(msg:String,delayMillis: Long) {

        synchronized(handler){
             // hasLoading stays true from the first call until hideLoadingView, so calls in
             // between, even with another message, post nothing; a request that is hidden within
             // delayMillis never shows the dialog at all.
             if(!hasLoading){
                 hasLoading = true
                 handler.postDelayed({
                     loadDialog = LoadingDialog(msg)
                     LoggerUtils.e("BaseMVPActivity","showLoadDialog")
                     loadDialog?.showThis(supportFragmentManager,LoadingDialog::class.java.simpleName)
                 },delayMillis)
             }
        }


    }

    override fun hideLoadingView() {
        // Cancelling the posted runnable before dismissing keeps a dialog still in its delay from
        // appearing after the hide.
        handler.removeCallbacksAndMessages(null)
        synchronized(handler){
            loadDialog?.dismiss()
            loadDialog = null
        }
        hasLoading = false
    }

}
