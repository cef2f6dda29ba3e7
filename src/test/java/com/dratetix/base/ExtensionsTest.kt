/*
 * Robolectric tests of the base extension functions: Glide options added by loadUrl, the
 * double-click guard and dp margins, RecyclerView filter text, ending a SmartRefreshLayout
 * refresh, WebView settings, number formatting and the toolbar back button. Hidden state is
 * reached by reflection through glide() or through the Refresh subclass.
 */
package com.dratetix.base

import android.app.Activity
import android.os.Looper
import android.support.v7.app.ActionBar
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.*
import android.webkit.*
import android.widget.*
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.BaseRequestOptions
import com.dratetix.base.extends_.*
import com.dratetix.base.util.DensityUtil
import com.dratetix.lib_base.R
import com.prirara.shop.ShopMockServer
import com.prirara.shop.ui.activity.AboutActivity
import com.prirara.shop.waitFor
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Exposes the layout's protected state change and its no-more-data flag to the test.
 */
class Refresh(a: Activity) : SmartRefreshLayout(a) {
    fun refreshing() = notifyStateChanged(RefreshState.Refreshing)
    val noMoreData get() = mFooterNoMoreData
}

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {
    private val act = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Gives the placeholder, the error drawable, the disk cache strategy and whether a
     * GlideCircleTransform is among the transformations of the request on the view.
     */
    private fun options(iv: ImageView) = (glide(iv, "requestOptions") as BaseRequestOptions<*>)
            .let { listOf(it.placeholderId, it.errorId, it.diskCacheStrategy, it.transformations.values.any { t -> t is GlideCircleTransform }) }

    @Test
    fun loadUrlAddsPlaceholderAndCircleOptions() {
        val server = ShopMockServer()
        val url = server.server.url("/upload/a.png").toString()
        val (plain, circle) = List(2) { ImageView(act) }
        plain.loadUrl(url)
        circle.loadUrl(url, isCircle = true, resId = R.drawable.loading_anim)
        assertEquals(url, glide(plain))
        val load = R.drawable.loading_anim
        // By default both placeholder and error are shape_defult_load. Passing resId replaces
        // both, and isCircle adds the circle transform.
        assertEquals(listOf(R.drawable.shape_defult_load, R.drawable.shape_defult_load, DiskCacheStrategy.ALL, false), options(plain))
        assertEquals(listOf(load, load, DiskCacheStrategy.ALL, true), options(circle))
        server.shutdown()
    }

    @Test
    fun viewExtensionsGuardClicksAndSetMargins() {
        val (a, b) = List(2) { View(act).apply { layoutParams = LinearLayout.LayoutParams(1, 1) } }
        // The guard is kept per view: a second click on a right away is refused, while b, never
        // clicked, passes.
        assertEquals(listOf(true, false, true), listOf(a.canClick(), a.canClick(), b.canClick()))
        // Backdating a's stamp by 1001 ms lets the next click through.
        a.setTag(R.id.tag_double_click, System.currentTimeMillis() - 1001)
        assertTrue(a.canClick())
        // Margins are given in dp and stored in pixels.
        a.setMargin(act, 1, 2, 3, 4)
        val p = a.layoutParams as LinearLayout.LayoutParams
        assertEquals(listOf(1, 2, 3, 4).map { DensityUtil.dp2px(it) }, listOf(p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin))
    }

    @Test
    fun recyclerRefreshWebAndNumberExtensions() {
        val filtered = ArrayList<CharSequence?>()
        // Set before any adapter exists, "x" reaches no filter; the later check that only "ab" was
        // filtered shows it was dropped.
        val rv = RecyclerView(act).apply { setFilterText("x") }
        rv.adapter = object : TextAdapter(act, arrayListOf()), Filterable {
            override fun getFilter() = object : Filter() {
                override fun performFiltering(s: CharSequence?) = FilterResults().also { filtered.add(s) }
                override fun publishResults(s: CharSequence?, r: FilterResults?) {}
            }
        }
        rv.setFilterText("ab")
        // performFiltering runs off the main thread, so the result is polled for rather than read
        // at once.
        assertTrue(waitFor { filtered == listOf<CharSequence>("ab") })

        val srl = Refresh(act).apply { setRefreshHeader(ClassicsHeader(act)); setRefreshFooter(ClassicsFooter(act)); addView(View(act)) }
        act.setContentView(srl)
        val looper = shadowOf(Looper.getMainLooper()).apply { idle() }
        srl.refreshing()
        // A successful refresh ended with no more data must return the state to None and mark the
        // footer as out of data; the two-second idle gives the layout's delayed work time to run.
        srl.stopRefresh(true, false)
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(listOf<Any?>(RefreshState.None, true), listOf(srl.state, srl.noMoreData))
        // stopRefresh(false) clears the no-more-data mark again.
        srl.stopRefresh(false)
        looper.idleFor(Duration.ofSeconds(2))
        assertFalse(srl.noMoreData)

        val s = WebView(act).apply { initWebSetting() }.settings
        assertEquals(listOf(true, true, false, false, WebSettings.LayoutAlgorithm.SINGLE_COLUMN), listOf(s.javaScriptEnabled,
                s.domStorageEnabled, s.allowFileAccessFromFileURLs, s.allowUniversalAccessFromFileURLs, s.layoutAlgorithm))
        // toStr keeps two decimals by default, padding 2.0 to "2.00"; a pattern such as "#,##0.0"
        // adds grouping and keeps one decimal.
        assertEquals(listOf("3.14", "2.00", "1,234.6"), listOf(3.14159.toStr(), 2.0.toStr(), 1234.56.toStr("#,##0.0")))
    }

    @Test
    fun toolbarInitShowsABackButtonThatFinishes() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val bar = about.findViewById<Toolbar>(com.prirara.shop.R.id.titleTb)
        // The toolbar shows no title and a home-as-up arrow, and clicking its ImageButton, the
        // arrow, must finish the activity.
        assertEquals("" to ActionBar.DISPLAY_HOME_AS_UP, bar.title.toString() to (about.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP))
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(about.isFinishing)
    }
}
