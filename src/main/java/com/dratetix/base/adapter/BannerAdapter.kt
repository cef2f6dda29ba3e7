/*
 * Fills a pager with one page per list entry. Each page shows the entry's banner image and hands
 * the entry to the supplied callback when tapped. The image path is used as given when the banner
 * is marked local, and is otherwise appended to ImgRtMannager's base URL. Pages are added to the
 * container when created and removed when destroyed.
 */
package com.dratetix.base.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dratetix.base.entity.BaseBnnerable
import com.dratetix.base.extends_.loadUrl
import com.dratetix.base.net.ImgRtMannager
import com.dratetix.lib_base.R

class BannerAdapter<T : BaseBnnerable>(mContext: Context,
                                       private val dataList: List<T>,
                                       private val bannerItemClick: ((T) -> Unit),
                                       private val layoutId: Int = R.layout.item_banner
) : PagerAdapter() {
    private var mInflter: LayoutInflater = LayoutInflater.from(mContext)

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so comparing the view with that
        // key by equality tells the pager which view belongs to which page.
        return view == `object`
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = mInflter.inflate(layoutId, container, false)
        val bean = dataList[position]
        val bannerBeen = bean.getBannerBeen()
        // For a remote image, the stored path is only the part after the base URL. A local path is
        // passed to loadUrl unchanged.
        if (bannerBeen.isLocal) {
            view.findViewById<ImageView>(R.id.mImageView)?.loadUrl(bannerBeen.imgPath)
        } else {
            view.findViewById<ImageView>(R.id.mImageView)?.loadUrl(ImgRtMannager.baseUrl() + bannerBeen.imgPath)
        }
        container.addView(view)
        view.setOnClickListener {
            bannerItemClick(bean)
        }
        return view
    }

}
