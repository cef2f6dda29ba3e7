/*
 * Shows a two-level category browser above a paged goods list. The presenter's root call ends in
 * vRoot, which selects a first-level entry and fills its second-level entries into a horizontal
 * row and a grid popup. It then requests page 1 of goods for the selected second-level id, and
 * vList fills or extends the list. Level clicks, refresh, load-more and retry all reset or reuse
 * the shared twoTypeId and pageNumber before calling pList. EventBus events can jump to a
 * first-level index or redraw the second-level views, and a successful add-to-cart is broadcast on
 * EventBus.
 */
package com.prirara.shop.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast

import com.dratetix.base.entity.EventBean
import com.dratetix.base.extends_.stopRefresh
import com.dratetix.base.util.LoggerUtils
import com.dratetix.base.util.SelectHelper
import com.prirara.shop.R
import com.prirara.shop.adapter.GoodsAdapter
import com.prirara.shop.adapter.TypeOneAdapter
import com.prirara.shop.adapter.TypeTwoAdapter
import com.prirara.shop.adapter.TypeTwoAdapter2
import com.prirara.shop.entity.CarStatusTwoBeen
import com.prirara.shop.entity.type.TypeBeen
import com.prirara.shop.entity.type.TypeGoodsBeen
import com.prirara.shop.entity.type.TypeOne
import com.prirara.shop.entity.type.TypeTwo
import com.prirara.shop.mvp.baseview.BaseMVPFragment
import com.prirara.shop.mvp.contract.TypeContract
import com.prirara.shop.mvp.presenter.TypePresenterImpl
import com.prirara.shop.ui.activity.LoginActivity
import com.prirara.shop.ui.activity.WebX5Activity
import com.menglevip.mengle.utils.StatusBarUtil

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.fragment_type.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TypeFragment : BaseMVPFragment(), TypeContract.View {

    override val mPresenter: TypePresenterImpl by lazy { TypePresenterImpl(this) }

    override fun getLayoutId(): Int = R.layout.fragment_type

    override fun lazyLoad() {
        mPresenter.pRoot()
    }

    override fun netOverride() {
        // Retry reloads page 1 of the current second-level type; with no second-level id set it
        // does nothing.
        twoTypeId?.let { pageNumber = 1;mPresenter.pList(it, pageNumber);showLoading() }
    }

    /**
     * Holds the next page to request. New selections and refresh reset it to 1, and vList advances
     * it after each page arrives.
     */
    private var pageNumber = 1

    private val oneDataList by lazy { ArrayList<TypeOne>() }

    private val oneAdapter by lazy { TypeOneAdapter(mContext, oneDataList, ::oneIntemClikc) }

    /**
     * twoAdapter and twoAdapter2 are both built on this one list, so every change to it is
     * followed by notifying both adapters.
     */
    private val twoDataList by lazy { ArrayList<TypeTwo>() }

    private val twoAdapter by lazy { TypeTwoAdapter(mContext, twoDataList, ::twoItemClick) }

    private val twoAdapter2 by lazy {
        TypeTwoAdapter2(mContext, twoDataList, ::twoItemClick)
    }

    private val goodsDateList by lazy { ArrayList<TypeGoodsBeen.Body>() }

    private val goodsAdapter by lazy {
        GoodsAdapter(mContext, goodsDateList, ::itemClick, ::addCar)
    }

    override fun initView(view: View) {
        super.initView(view)
        // Paired with unregister in onDestroy; a view made again keeps the one registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        StatusBarUtil.setHeight(mContext, view.findViewById(R.id.mineStatusBar));

        rcyOneType.layoutManager = LinearLayoutManager(mContext)
        rcyOneType.adapter = oneAdapter
        recTwoType.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        recTwoType.adapter = twoAdapter

        recGoods.layoutManager = LinearLayoutManager(mContext)
        recGoods.adapter = goodsAdapter

        // Without a second-level id there is nothing to load, so the refresh is finished at once
        // rather than left spinning.
        refreshLayout()?.setOnRefreshListener {
            LoggerUtils.e("TypeFragment", "mSmartRefreshLayout")
            twoTypeId?.let { id ->
                pageNumber = 1
                mPresenter.pList(id, pageNumber)
            } ?: it.finishRefresh()
        }
        refreshLayout()?.setOnLoadMoreListener {
            // Uses pageNumber as it stands, which vList has already moved past the last page
            // received.
            twoTypeId?.let { id ->
                mPresenter.pList(id, pageNumber)
            } ?: it.finishLoadMore()
        }

        // A missing popup is built and shown, and a showing one is dismissed and dropped. One
        // closed by an outside touch still exists but is not showing, so a new one is built and
        // shown.
        arrowIv.setOnClickListener {
            if (popupWindow == null) {
                showPopWindow(shadowView)
            } else {
                if (popupWindow!!.isShowing) {
                    popupWindow?.dismiss()
                    popupWindow = null
                } else {
                    showPopWindow(shadowView)

                }
            }
        }
        // Stays in the loading state until vList calls showContent or showEmpty.
        showLoading()
    }

    /**
     * Assigned only in vRoot; oneIntemClikc reads it to look up the second-level entries of a
     * clicked first-level id.
     */
    private lateinit var typeBeen: TypeBeen
    private var parmsPosition = 0
    private var popupWindow: PopupWindow? = null

    @SuppressLint("InflateParams")
    private fun showPopWindow(shadowView: View) {
        // Throws if the fragment is no longer attached to a context.
        val layoutInflater = context!!
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = layoutInflater.inflate(R.layout.popup_view, null, false)

        val recyclerView = popupView.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.adapter = twoAdapter2
        // The MATCH_PARENT width is replaced on the next line by the anchor's width, so the grid
        // lines up under shadowView.
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        popupWindow?.width = shadowView.width;
        // Outside touches close the popup without clearing popupWindow, a case the arrow handler
        // covers.
        popupWindow?.isOutsideTouchable = true
        popupWindow?.showAsDropDown(shadowView)
    }


    override fun vRoot(typeBeen: TypeBeen) {
        this.typeBeen = typeBeen
        oneDataList.clear()
        oneDataList.addAll(typeBeen.getTypeOne())
        SelectHelper.selectAllSelectBeans(oneDataList, false)
        // parmsPosition defaults to 0 and keeps the index from the last position event, so a
        // reload reselects the same first-level entry; one past the list falls back to 0.
        if (parmsPosition !in oneDataList.indices) parmsPosition = 0
        oneDataList[parmsPosition].isSelect = true
        oneAdapter.notifyDataSetChanged()
        // The popup opens by itself only when the selected first-level entry has second-level
        // entries.
        SelectHelper.getSelectBean(oneAdapter.mData)?.id?.let { id ->
            typeBeen.getTypeTwo(id)?.let {
                twoDataList.addAll(it)
                twoAdapter.notifyDataSetChanged()
                twoAdapter2.notifyDataSetChanged()
                showPopWindow(requireView().findViewById(R.id.shadowView))
            }
        }
        // If SelectHelper reports no selected second-level entry, no goods request is made and the
        // loading state remains.
        twoTypeId = SelectHelper.getSelectBean(twoAdapter.mData)?.id
        twoTypeId?.let {
            mPresenter.pList(it, pageNumber) }
    }

    override fun vList(typeGoodsBeen: TypeGoodsBeen) {
        showContent()
        // Page 1 replaces the list and later pages append. For example, a refresh sends page 1,
        // this clears and fills the list and moves pageNumber to 2, and the next load-more asks
        // for page 2.
        if (pageNumber == 1){
            goodsDateList.clear()
        }
        pageNumber++
        goodsDateList.addAll(typeGoodsBeen.body)
        goodsAdapter.notifyDataSetChanged()
        // Finish refreshing; a full page holds 6 items
        refreshLayout()?.stopRefresh(true, typeGoodsBeen.body.size == 6)

        // Checks the total item count, so an empty later page keeps the items already shown.
        if (goodsAdapter.itemCount == 0) {
            showEmpty()
        } else {
            showContent()
        }
    }

    /**
     * Handles a first-level click and also serves showPosition.
     */
    private fun oneIntemClikc(oneTypeId: Int) {
        // Cleared and notified even when the id has no second-level types, so stale entries never
        // stay listed, and no old second-level id is loaded again.
        twoDataList.clear()
        pageNumber = 1
        twoTypeId = null

        typeBeen.getTypeTwo(oneTypeId)?.let {
            twoDataList.addAll(it)
            // Goods load only when the new second-level list has a selected entry; otherwise
            // twoTypeId stays null and refresh or load-more finish at once.
            twoTypeId = SelectHelper.getSelectBean(twoAdapter.mData)?.id
            twoTypeId?.let {
                mPresenter.pList(it, pageNumber)
                showLoading()
            }
        }
        twoAdapter.notifyDataSetChanged()
        twoAdapter2.notifyDataSetChanged()
    }

    private var twoTypeId: Int? = null

    /**
     * The parameter shadows the field, hence this.twoTypeId for the assignment.
     */
    private fun twoItemClick(twoTypeId: Int) {
        this.twoTypeId = twoTypeId
        pageNumber = 1
        mPresenter.pList(twoTypeId, pageNumber)
        showLoading()
         }

    private fun itemClick(goodsId: Int) {
        WebX5Activity.startThis(mContext, "shophttp://203.0.113.10:8088/shop/product/detail/${goodsId}")

    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the guarded register in initView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommonEvent(event: EventBean) {
        when (event.event) {
            EventBean.EVENT_HOME_FRUITS -> {
                // The payload under "parms" is taken as the text of a first-level index.
                showPosition(event.get("parms") as String)
            }
            EventBean.EVENT_TYPE_REFINSH -> {
                twoAdapter2.notifyDataSetChanged()
                twoAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun showPosition(parms: String) {
        LoggerUtils.e("LLLSSQQQ", "PARMS->$parms")
        try {
            // A non-numeric string or an out-of-range index throws and is only logged below.
            // parmsPosition is stored before the index is used, and vRoot falls back to 0 if it is
            // out of range.
            val position = Integer.parseInt(parms)
            parmsPosition = position
            SelectHelper.selectAllSelectBeans(oneDataList, false)
            oneDataList[position].isSelect = true
            oneAdapter.notifyDataSetChanged()
            oneIntemClikc(oneDataList[position].id)
        } catch (e: Exception) {
            e.printStackTrace()
            LoggerUtils.e("LLLSSQQQ", "异常->" + e.message)
        }
    }

    override fun vAddCar() {
        val bean = CarStatusTwoBeen(1, 1)
        // Posts a cart event carrying a CarStatusTwoBeen so other screens can update their cart
        // state.
        EventBus.getDefault().post(EventBean(EventBean.EVENT_CAR_NUM).apply {
            put("carStatusTwoBeen", bean)
        })
        // context!! throws if the fragment has been detached before the result arrives.
        Toasty.success(context!!, "添加成功", Toast.LENGTH_SHORT).show();
    }

    private fun addCar(productId: String) {
        mPresenter.pAddCar(productId)
    }

    override fun notLogged() {
        LoginActivity.startThis(mContext, 12)
    }

    override fun onPause() {
        super.onPause()
        // Dismissed and dropped on pause, so the next arrow tap builds a fresh popup against the
        // current layout.
        if (popupWindow != null) {
            popupWindow?.dismiss()
            popupWindow = null
        }
    }

    companion object {
        fun newInstance() = TypeFragment()
    }


}
