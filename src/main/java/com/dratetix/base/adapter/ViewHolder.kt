/*
 * Row holder that caches child views by id in a SparseArray, so only the first request for an id
 * searches the row. Its setters return the holder, so calls can be chained. Image loading is
 * handed to a HolderImageLoader subclass that carries its own path.
 */
package com.dratetix.base.adapter

import android.annotation.SuppressLint
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mView: SparseArray<View> = SparseArray()

    fun <T : View> getView(@IdRes viewId: Int): T {
        // The first request for an id searches the item view with findViewById and stores the
        // result. Later requests reuse the stored view.
        var view: View? = mView.get(viewId)
        if (view == null) {
            view = itemView.findViewById<View>(viewId)
            mView.put(viewId, view)
        }
        return view as T
    }

    /**
     * Uses the same cached lookup as getView but is bound to ViewGroup types. Both methods share
     * one cache.
     */
    fun <T : ViewGroup> getViewGroup(@IdRes viewId: Int): T {
        var view: View? = mView.get(viewId)
        if (view == null) {
            view = itemView.findViewById<View>(viewId)
            mView.put(viewId, view)
        }
        return view as T
    }

    @SuppressLint("SetTextI18n")
    fun setText(@IdRes viewId: Int, text: CharSequence): ViewHolder {
        // Concatenating with an empty string turns the CharSequence into a plain String, which
        // drops any spans.
        getView<TextView>(viewId).text = "" + text
        return this
    }

    fun setHintText(@IdRes viewId: Int, text: CharSequence): ViewHolder {
        getView<TextView>(viewId).hint = "" + text
        return this
    }

    fun setImageResource(@IdRes viewId: Int, @DrawableRes resId: Int): ViewHolder {
        getView<ImageView>(viewId).setImageResource(resId)
        return this
    }

    fun setImagePath(@IdRes viewId: Int, imageLoader: HolderImageLoader): ViewHolder {
        // The loader receives both the ImageView found by id and the path it carries itself.
        imageLoader.loadIamge(getView(viewId), imageLoader.path)
        return this
    }

    fun setViewVisibility(@IdRes viewId: Int, visibility: Int): ViewHolder {
        getView<View>(viewId).visibility = visibility
        return this
    }

    fun setOnItemClickListener(listener: View.OnClickListener) {
        itemView.setOnClickListener(listener)
    }

    fun setOnItemLongClickListener(listener: View.OnLongClickListener) {
        itemView.setOnLongClickListener(listener)
    }

    abstract class HolderImageLoader(val path: String) {

        abstract fun loadIamge(iv: ImageView, path: String)
    }

}
