// Stand-in for the newbie-guide library's entry point (com.app.hubert.guide.NewbieGuide): shows the pages' layouts
// one after another over the activity (a full-size overlay in android.R.id.content; a tap shows the next page,
// after the last the overlay is removed), once per label unless alwaysShow(true). Shown labels are kept in the
// app's SharedPreferences named "NewbieGuide".
package com.app.hubert.guide

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.app.hubert.guide.model.GuidePage

object NewbieGuide {

    const val PREFS_NAME = "NewbieGuide"
    /** The overlay's tag is this prefix plus the label. */
    const val OVERLAY_TAG_PREFIX = "NewbieGuide:"

    @JvmStatic
    fun with(activity: Activity): Builder = Builder(activity)

    /** Whether the guide with this label has been shown already. */
    @JvmStatic
    fun hasShown(context: Context, label: String): Boolean =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(label, false)

    class Builder(private val activity: Activity) {
        private var label: String = ""
        private var alwaysShow = false
        private val pages = mutableListOf<GuidePage>()

        fun setLabel(label: String): Builder = apply { this.label = label }

        fun alwaysShow(always: Boolean): Builder = apply { alwaysShow = always }

        fun addGuidePage(page: GuidePage): Builder = apply { pages.add(page) }

        /** Shows the first page now; does nothing if there are no pages or the label was shown before. */
        fun show() {
            if (pages.isEmpty() || activity.isFinishing) return
            if (!alwaysShow && hasShown(activity, label)) return
            activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().putBoolean(label, true).apply()

            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
            val overlay = FrameLayout(activity)
            overlay.tag = OVERLAY_TAG_PREFIX + label
            overlay.isClickable = true
            var index = 0
            fun showPage() {
                overlay.removeAllViews()
                LayoutInflater.from(activity).inflate(pages[index].layoutResId, overlay, true)
            }
            overlay.setOnClickListener {
                index++
                if (index < pages.size) showPage() else content.removeView(overlay)
            }
            showPage()
            content.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }
}
