package com.prirara.shop.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.prirara.shop.R
import com.prirara.shop.entity.TagBeen
import com.zhy.view.flowlayout.FlowLayout

/**
 * Address labels for the TagFlowLayout. The layout reads dataList each time it is notified, so
 * the caller refills that same list and calls notifyDataChanged().
 *
 * A selected tag looks different through the tag_bg selector (state_selected / state_checked).
 */
class TagAdapter(
        context: Context,
        dataList: List<TagBeen.Body>
) : com.zhy.view.flowlayout.TagAdapter<TagBeen.Body>(dataList) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(parent: FlowLayout, position: Int, t: TagBeen.Body): View {
        val tv = inflater.inflate(R.layout.item_tag, parent, false) as TextView
        tv.text = t.labelName
        return tv
    }
}
