package com.prirara.shop.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.dratetix.base.adapter.CommonAdapter
import com.dratetix.base.adapter.ViewHolder
import com.prirara.shop.R
import com.prirara.shop.entity.address.AddressItem

/**
 * Receiving addresses.
 *
 * @param edit       the edit button was tapped, with the address
 * @param setDefault the default box was tapped on an address that is not the default yet
 * @param delete     the delete button was tapped, with the address id as a String
 * @param itemClick  the row itself was tapped, with the address
 */
class AddressAdapter(
        context: Context,
        dataList: MutableList<AddressItem>,
        private val edit: (AddressItem) -> Unit,
        private val setDefault: (AddressItem) -> Unit,
        private val delete: (String) -> Unit,
        private val itemClick: (AddressItem) -> Unit
) : CommonAdapter<AddressItem>(context, dataList, R.layout.item_address) {

    override fun bindData(holder: ViewHolder, position: Int) {
        val item = mData[position]

        holder.getView<TextView>(R.id.tvAddressConsignee).text = item.consignee
        holder.getView<TextView>(R.id.tvAddressPhone).text = item.phone
        // The label is optional; an address without one hides the tag.
        val labelTv = holder.getView<TextView>(R.id.tvAddressLabel)
        if (TextUtils.isEmpty(item.labelName)) {
            labelTv.visibility = View.GONE
        } else {
            labelTv.visibility = View.VISIBLE
            labelTv.text = item.labelName
        }
        // areaName is the province/city/district, address the street and house number.
        holder.getView<TextView>(R.id.tvAddressDetail).text = item.areaName + item.address

        val defaultCb = holder.getView<CheckBox>(R.id.cbAddressDefault)
        defaultCb.isChecked = item.isDefault
        defaultCb.text = if (item.isDefault) "默认地址" else "设为默认"
        // A click listener rather than a checked-change listener, so binding a recycled row does
        // not fire it. The tap itself doesn't change the box: it keeps showing the stored state
        // until the list is reloaded after the server made this address the default. Tapping the
        // default address does nothing, there is always one default.
        defaultCb.setOnClickListener {
            defaultCb.isChecked = item.isDefault
            if (!item.isDefault) {
                setDefault(item)
            }
        }

        holder.getView<TextView>(R.id.tvAddressEdit).setOnClickListener {
            edit(item)
        }
        holder.getView<TextView>(R.id.tvAddressDelete).setOnClickListener {
            delete(item.id.toString())
        }
        holder.itemView.setOnClickListener {
            itemClick(item)
        }
    }
}
