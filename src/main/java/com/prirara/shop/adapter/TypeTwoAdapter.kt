/*
 * Shows TypeTwo items with a selected or normal title background chosen by each item's isSelect
 * flag, and logs the flag on every bind. A tap marks the tapped item, posts a refresh event on the
 * default EventBus, then passes the item's id to the callback.
 */
package com.prirara.shop.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dratetix.base.adapter.CommonAdapter
import com.dratetix.base.adapter.ViewHolder
import com.dratetix.base.entity.EventBean
import com.dratetix.base.util.LoggerUtils
import com.dratetix.base.util.SelectHelper
import com.prirara.shop.R
import com.prirara.shop.entity.type.TypeTwo

import org.greenrobot.eventbus.EventBus

//type two adapter
class TypeTwoAdapter(
        context: Context, dataList: MutableList<TypeTwo>, private var twoItemClick: (Int) -> Unit
) : CommonAdapter<TypeTwo>(context, dataList, R.layout.item_type_two) {

    override fun bindData(holder: ViewHolder, position: Int) {
        var item = mData[position]
        LoggerUtils.e("TypeTwoAdapter","isSelect->"+item.isSelect)
        if(item.isSelect){
            holder.getView<TextView>(R.id.tvTitle).setBackgroundResource(R.drawable.type_two_tv_select_bg)
        }else{
            holder.getView<TextView>(R.id.tvTitle).setBackgroundResource(R.drawable.type_two_tv_normal_bg)
        }
        holder.getView<TextView>(R.id.tvTitle).text = item.name
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                SelectHelper.selectAllSelectBeans(mData,false)
                item.isSelect = true
                // No notify call is made here, so the changed backgrounds appear only once the
                // rows are bound again; the posted event and the callback are how other code
                // learns of the change.
                EventBus.getDefault().post(EventBean(EventBean.EVENT_TYPE_REFINSH))
                twoItemClick(item.id)
            }

        })
    }

}
