/*
 * Base fragment that implements the presenter's view contract like the activity base, forwarding
 * state calls to optional status and refresh views found in initView and sending retry taps to
 * netOverride. It adds lazy loading: lazyLoad runs a single time, once the view is created and the
 * fragment is reported visible. Its delayed loading dialog is shown on the host activity's
 * fragment manager and removed by hideLoadingView.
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
import com.dratetix.base.ui.BaseFragment
import com.dratetix.base.ui.common.LoadingDialog
import com.dratetix.base.util.LoggerUtils
import com.prirara.shop.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import es.dmoral.toasty.Toasty

abstract class BaseMVPFragment : BaseFragment(), BaseContract.BaseView {

    protected abstract val mPresenter: BaseContract.BasePresenter

    abstract fun netOverride()

    /**
     * 第一次加载
     */
    abstract fun lazyLoad()

    private var mMultipleStatusView: MultipleStatusView? = null
    private var mSmartRefreshLayout: SmartRefreshLayout? = null

    protected fun refreshLayout(): SmartRefreshLayout? {
        return mSmartRefreshLayout
    }
    /**
     * Set once lazyLoad has run and never cleared in this class, so later visibility changes or a
     * recreated view do not load again.
     */
    private var hasLoadData = false
    private var isViewPrepar = false // 标志位，标志已经初始化完成。
    /**
     * Counts visible reports so that only return visits, not the first, replay onResume.
     */
    private var visibleCount = 0



    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            /**
             * 当前用户可见　并且不是第一次看到div
             */
            if (visibleCount !=0) {
                // Example: the first visible report finds visibleCount 0, skips this and raises it
                // to 1; the second finds 1 and calls onResume directly.
                onResume()
            }

            visibleCount++

            /**
             * 懒加载
             */
            lazyLoadDataIfPrepared()

        }

    }


    override fun initView(view: View) {
        mMultipleStatusView = view.findViewById(R.id.mMultipleStatusView) as MultipleStatusView?
        mSmartRefreshLayout = view.findViewById(R.id.mSmartRefreshLayout) as SmartRefreshLayout?
        mMultipleStatusView?.setOnRetryClickListener(mRetryClickListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isViewPrepar = true
        lazyLoadDataIfPrepared()
    }

    private fun lazyLoadDataIfPrepared() {
        // Visibility and view creation can arrive in either order, so both call this and whichever
        // comes last passes the check; if the view is not yet prepared when the fragment becomes
        // visible, onViewCreated triggers the load.
        if (userVisibleHint && isViewPrepar && !hasLoadData) {
            lazyLoad()
            hasLoadData = true
        }
    }

    override fun onError() {
        // Unlike the activity's onError, a running refresh is ended as failed here, while shoError
        // only changes the status view.
        mSmartRefreshLayout?.stopRefresh(false,false)
        showNetWork()
    }

    override fun doPrompt(msg: String) {
        Toasty.error(mContext, msg, Toast.LENGTH_SHORT, true).show()
    }

    override fun showContent() {
        mMultipleStatusView?.showContent()
    }

    override fun showLoading() {
        mMultipleStatusView?.showLoading()
    }

    override fun shoError() {
        mMultipleStatusView?.showError()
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

    /**
     * 不需要登录就访问的
     */
    override fun notLogged() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the presenter stops callbacks into the destroyed fragment, and a loading
        // dialog still waiting out its delay is dropped.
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
     * Main-looper handler, so the delayed dialog is built and shown on the UI thread.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private var loadDialog: LoadingDialog?=null

    override fun showLoadDialog(msg:String,delayMillis: Long) {

        synchronized(handler){
             // Ignored until hideLoadingView clears hasLoading, so overlapping requests share one
             // dialog, and one hidden before delayMillis never shows it.
             if(!hasLoading){
                 hasLoading = true
                 handler.postDelayed({
                     loadDialog = LoadingDialog(msg)
                     LoggerUtils.e("BaseMVPActivity","showLoadDialog")
                     // The dialog goes on the fragment manager of hostActivity(), not on this
                     // fragment's own manager.
                     loadDialog?.showThis(hostActivity().supportFragmentManager,LoadingDialog::class.java.simpleName)
                 },delayMillis)
             }
        }


    }

    override fun hideLoadingView() {
        // Cancel the pending post first so a dialog still waiting out its delay cannot appear
        // after this hide.
        handler.removeCallbacksAndMessages(null)
        synchronized(handler){
            loadDialog?.dismiss()
            loadDialog = null
        }
        hasLoading = false
    }


}
