/*
 * Loads an image URL into an ImageView through Glide with a cross-fade. By default it uses one
 * drawable as both placeholder and error image and caches on disk with DiskCacheStrategy.ALL. It
 * can also add a circle transform.
 */
package com.dratetix.base.extends_

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.dratetix.lib_base.R

fun ImageView.loadUrl(imageUrl: String, options: RequestOptions = RequestOptions(),
                      isDefaultOptions: Boolean = true, isCircle: Boolean = false,
                      resId: Int = R.drawable.shape_defult_load) {
    // The same resId is used both while loading and when loading fails.
    if (isDefaultOptions) {
        options.error(resId)
                .placeholder(resId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    // The circle transform is applied on top of whatever options were already set.
    if (isCircle) {
        options.transform(GlideCircleTransform())
    }

    Glide.with(this).load(imageUrl).apply(options)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(this)
}
