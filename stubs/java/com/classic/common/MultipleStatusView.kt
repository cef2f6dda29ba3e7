// Stand-in for the multiple-status layout library (com.classic.common.MultipleStatusView): a FrameLayout whose
// XML children are the content; show* switches between the content and plain status views made in code.
package com.classic.common

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

open class MultipleStatusView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val STATUS_CONTENT = 0x00
        const val STATUS_LOADING = 0x01
        const val STATUS_EMPTY = 0x02
        const val STATUS_ERROR = 0x03
        const val STATUS_NO_NETWORK = 0x04

        const val TEXT_LOADING = "加载中…"
        const val TEXT_EMPTY = "暂无数据"
        const val TEXT_ERROR = "加载失败，点击重试"
        const val TEXT_NO_NETWORK = "网络异常，点击重试"
    }

    /** Which of the STATUS_* views is shown; the content until a show* call says otherwise. */
    var viewStatus: Int = STATUS_CONTENT
        private set

    private var retryListener: View.OnClickListener? = null
    private val statusViews = HashSet<View>()
    private val savedVisibility = HashMap<View, Int>()

    /** The status views, made (hidden) on first use; each tagged "MultipleStatusView.<status>". */
    val loadingView: TextView by lazy { makeStatusView(TEXT_LOADING, "loading", false) }
    val emptyView: TextView by lazy { makeStatusView(TEXT_EMPTY, "empty", false) }
    val errorView: TextView by lazy { makeStatusView(TEXT_ERROR, "error", true) }
    val noNetworkView: TextView by lazy { makeStatusView(TEXT_NO_NETWORK, "noNetwork", true) }

    /** The listener runs when the error or no-network view is tapped. */
    fun setOnRetryClickListener(listener: View.OnClickListener?) {
        retryListener = listener
    }

    fun showContent() = switchTo(STATUS_CONTENT, null)

    fun showLoading() = switchTo(STATUS_LOADING, loadingView)

    fun showEmpty() = switchTo(STATUS_EMPTY, emptyView)

    fun showError() = switchTo(STATUS_ERROR, errorView)

    fun showNoNetwork() = switchTo(STATUS_NO_NETWORK, noNetworkView)

    private fun switchTo(status: Int, shown: View?) {
        if (viewStatus == STATUS_CONTENT && shown != null) {
            // Remember how the content children stood, so showContent brings back the same.
            savedVisibility.clear()
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child !in statusViews) savedVisibility[child] = child.visibility
            }
        }
        viewStatus = status
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = when {
                child in statusViews -> if (child === shown) View.VISIBLE else View.GONE
                shown == null -> savedVisibility[child] ?: View.VISIBLE
                else -> View.GONE
            }
        }
    }

    private fun makeStatusView(text: String, name: String, retry: Boolean): TextView {
        val tv = TextView(context)
        tv.text = text
        tv.tag = "MultipleStatusView.$name"
        tv.gravity = Gravity.CENTER
        tv.setTextColor(Color.GRAY)
        tv.textSize = 14f
        tv.visibility = View.GONE
        if (retry) {
            tv.setOnClickListener { v -> retryListener?.onClick(v) }
        }
        statusViews.add(tv)
        addView(tv, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return tv
    }
}
