// Stand-in for the newbie-guide library's page model (com.app.hubert.guide.model.GuidePage): one guide page,
// given as a layout resource that NewbieGuide inflates over the activity.
package com.app.hubert.guide.model

class GuidePage {

    companion object {
        @JvmStatic
        fun newInstance(): GuidePage = GuidePage()
    }

    /** The page's layout resource; 0 until set. */
    var layoutResId: Int = 0
        private set

    fun setLayoutRes(resId: Int): GuidePage = apply { layoutResId = resId }
}
