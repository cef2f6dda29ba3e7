package com.prirara.shop.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dratetix.base.adapter.CommonAdapter
import com.dratetix.base.adapter.ViewHolder
import com.dratetix.base.extends_.loadUrl
import com.dratetix.base.net.ImgRtMannager
import com.prirara.shop.R
import com.prirara.shop.entity.type.TypeGoodsBeen

import java.util.Locale

/**
 * Products of the chosen category.
 *
 * @param itemClick the row was tapped, with the product id
 * @param addCar    the add-to-cart button was tapped, with the product id as a String
 */
class GoodsAdapter(
        context: Context,
        dataList: MutableList<TypeGoodsBeen.Body>,
        private val itemClick: (Int) -> Unit,
        private val addCar: (String) -> Unit
) : CommonAdapter<TypeGoodsBeen.Body>(context, dataList, R.layout.item_goods) {

    override fun bindData(holder: ViewHolder, position: Int) {
        val item = mData[position]

        holder.getView<ImageView>(R.id.ivGoods).loadUrl(imageUrl(item))
        holder.getView<TextView>(R.id.tvGoodsName).text = item.name

        val captionTv = holder.getView<TextView>(R.id.tvGoodsCaption)
        if (TextUtils.isEmpty(item.caption)) {
            captionTv.visibility = View.GONE
        } else {
            captionTv.visibility = View.VISIBLE
            captionTv.text = item.caption
        }

        // Two decimals, with the unit when there is one: ¥12.80/斤
        val price = "¥" + String.format(Locale.US, "%.2f", item.price)
        holder.getView<TextView>(R.id.tvGoodsPrice).text =
                if (TextUtils.isEmpty(item.unit)) price else "$price/${item.unit}"

        holder.getView<View>(R.id.tvGoodsAddCar).setOnClickListener {
            addCar(item.id.toString())
        }
        holder.itemView.setOnClickListener {
            itemClick(item.id)
        }
    }

    /**
     * The first image of the product, the smallest size it has. The server gives paths relative
     * to the image server ("upload/image/..."), which are put on the image server's current base
     * URL; absolute URLs are used as they are.
     */
    private fun imageUrl(item: TypeGoodsBeen.Body): String {
        val image = item.productImages.firstOrNull() ?: return ""
        val path = listOf(image.thumbnail, image.medium, image.large, image.source)
                .firstOrNull { !TextUtils.isEmpty(it) } ?: return ""
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path
        }
        val base = ImgRtMannager.baseUrl() ?: return path
        return base + path.trimStart('/')
    }
}
