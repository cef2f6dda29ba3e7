/*
 * Shows TypeOne items as a single-choice list. Each row's title colour and background come from
 * the item's isSelect flag. A tap moves the selection to that row, repaints every row and passes
 * the item's id to the callback given at construction.
 */
package com.prirara.shop.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.dratetix.base.adapter.CommonAdapter
import com.dratetix.base.adapter.ViewHolder
import com.dratetix.base.util.SelectHelper
import com.prirara.shop.R
import com.prirara.shop.entity.type.TypeOne

//type adapter
class TypeOneAdapter(
        context: Context, dataList: MutableList<TypeOne>, private val oneIntemClikc: (Int) -> Unit) : CommonAdapter<TypeOne>(context, dataList, R.layout.item_type_one) {
    override fun bindData(holder: ViewHolder, position: Int) {
        var item = mData[position]
        if (item.isSelect) {
            holder.getView<TextView>(R.id.tvTitle).setTextColor(Color.parseColor("#007eff"))
            holder.getView<TextView>(R.id.tvTitle).setBackgroundResource(R.drawable.type_one_tv_bg)
        } else {
            holder.getView<TextView>(R.id.tvTitle).setTextColor(Color.parseColor("#323232"))
            holder.getView<TextView>(R.id.tvTitle).setBackgroundResource(R.drawable.type_one_tv__normal_bg)
        }
        holder.getView<TextView>(R.id.tvTitle).text = item.name
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Runs over the whole list before the tapped item is marked, so the previous
                // choice is cleared rather than kept alongside the new one.
                SelectHelper.selectAllSelectBeans(mData,false)
                item.isSelect = true
                // Rebinds every row, not just this one, because the previously selected row must
                // also drop its highlight.
                notifyItemRangeChanged(0,itemCount)
                oneIntemClikc(item.id)
            }
        })
    }
}
