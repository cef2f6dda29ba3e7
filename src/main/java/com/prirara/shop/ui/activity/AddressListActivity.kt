/*
 * Shows the user's addresses in a paged list and lets them add, edit, delete or set a default
 * address. Pages are requested through mPresenter.pAddress(pageNumber), and the presenter answers
 * in vAddress, which fills the shared list and advances the page. Deleting or setting a default
 * also goes through the presenter, whose vDelete and vDefault callbacks reload the list from the
 * first page. When the activity is opened with a nonzero flag, tapping a row posts that address on
 * EventBus and closes the screen.
 */
package com.prirara.shop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView

import com.dratetix.base.entity.EventBean
import com.dratetix.base.extends_.stopRefresh
import com.prirara.shop.R
import com.prirara.shop.adapter.AddressAdapter
import com.prirara.shop.entity.address.AddressBeen
import com.prirara.shop.entity.address.AddressItem
import com.prirara.shop.extends_.init
import com.prirara.shop.mvp.baseview.BaseMVPActivity
import com.prirara.shop.mvp.contract.AddressListContract
import com.prirara.shop.mvp.presenter.AddressListPresenterImpl
import com.prirara.shop.ui.dialog.AddressDeleteHintDialog

import org.greenrobot.eventbus.EventBus

class AddressListActivity : BaseMVPActivity(), AddressListContract.View {
    private var addressDeleteHintDialog: AddressDeleteHintDialog? = null

    /**
     * Read from the "flag" extra in initView; startThis passes 0 unless told otherwise, so taps
     * only pick an address when a caller asks for it.
     */
    private var flag=0

    /**
     * Index of the next page to request: it is reset to 0 on refresh and incremented only after a
     * full page of 20 arrives.
     */
    private var pageNumber = 0

    override val mPresenter by lazy { AddressListPresenterImpl(this) }

    private val addressList by lazy { mutableListOf<AddressItem>() }

    /**
     * The adapter holds the same addressList, so changing that list and calling
     * notifyDataSetChanged updates the rows. The callbacks are, in order, edit, set default,
     * delete and row click.
     */
    private val adapter by lazy {
        AddressAdapter(this, addressList,
                {
                    edtClick(it)
                }, {
            setDefult(it)
        }, {
            delete(it)
        },{
            onItemClick(it)
        })
    }

    override fun layoutId(): Int = R.layout.activity_address

    override fun statusBarColorId(): Int = R.color.main_color

    override fun netOverride() {
        refreshLayout()?.autoRefresh()
    }

    private fun onItemClick(item: AddressItem) {
       if (flag!=0){
           // Hands the chosen address back to the caller
           val eventBean = EventBean(EventBean.EVENT_CHOOSE_ADDRESS)
           eventBean.put("addressBeenbody", item)
           EventBus.getDefault().post(eventBean)
           this.finish()
       }
    }

    override fun onCommonEvent(event: EventBean) {
        when (event.event) {
            // Address list changed elsewhere
            EventBean.EVENT_ADDRESS_ADD -> {
                refreshLayout()?.autoRefresh()
            }
        }
    }

    companion object {
        fun startThis(context: Context, flag:Int = 0) {
            val intent = Intent(context.applicationContext, AddressListActivity::class.java)
            intent.putExtra("flag",flag)
            context.startActivity(intent)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
       // Registers with EventBus so that onCommonEvent receives EVENT_ADDRESS_ADD.
       registEventBus()
        super.initView(savedInstanceState)
        val toolbar = findViewById<Toolbar>(R.id.titleTb)
        toolbar.init(this)
         flag=intent.getIntExtra("flag",0)

        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter

        showLoading()
        // The first load uses page 0, so vAddress treats its result as the first page.
        mPresenter.pAddress(pageNumber)

        refreshLayout()?.apply {
            setOnRefreshListener {
                pageNumber = 0
                mPresenter.pAddress(pageNumber)
            }
            setOnLoadMoreListener {
                // Uses the pageNumber that vAddress already advanced after the previous full page.
                mPresenter.pAddress(pageNumber)
            }
        }

        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            ManageAddressActivity.startThis(this, null)
        }
    }

    override fun vAddress(addressBeen: AddressBeen) {
        // Captured before the increment below, which would otherwise hide that this was page 0.
        val isFirstPage = pageNumber == 0
        // For example, 20 items on page 0 set pageNumber to 1 and pass true for load-more, while 7
        // items leave it unchanged and pass false.
        if (addressBeen.body.size < 20) {
            refreshLayout()?.stopRefresh(true, false)
        } else {
            ++pageNumber
            refreshLayout()?.stopRefresh(true, true)
        }

        // The empty view appears only for an empty first page; an empty later page keeps the rows
        // already shown.
        if (addressBeen.body.isEmpty() && isFirstPage) {
            showEmpty()

        } else {
            if (isFirstPage) {
                // A refresh replaces the rows instead of appending to them, which avoids
                // duplicates.
                addressList.clear()
            }
            addressList.addAll(addressBeen.body)
            adapter.notifyDataSetChanged()
            showContent()
        }
    }

    override fun vDefault() {
        // autoRefresh runs the refresh listener, so the list reloads from page 0 with the new
        // default.
        refreshLayout()?.autoRefresh()
    }

    private fun edtClick(item: AddressItem) {
        ManageAddressActivity.startThis(this, item)
    }

    override fun vDelete() {
        refreshLayout()?.autoRefresh()
    }

    private fun setDefult(item: AddressItem) {
        mPresenter.pDefault(item.id.toString())
    }

    private fun delete(str: String) {
        // Nothing is deleted until the dialog is confirmed; sureDelete then passes the same string
        // to pDelete.
        addressDeleteHintDialog = AddressDeleteHintDialog(str, {
            sureDelete(it)
        })
        addressDeleteHintDialog?.showThis(supportFragmentManager, AddressDeleteHintDialog::class.java.simpleName)
    }

    private fun sureDelete(str: String) {
        mPresenter.pDelete(str)
    }

}
