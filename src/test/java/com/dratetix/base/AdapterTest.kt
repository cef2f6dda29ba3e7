/*
 * Robolectric tests of the base adapters: CommonAdapter binding and click callbacks, per-item
 * layouts through MultipleType, the chained ViewHolder setters, the once-per-position load
 * animation and BannerAdapter's image sources and taps. Each test builds views in a bare activity
 * and lets show() put them on screen and drain the main looper. Callbacks write into the shared
 * seen list, whose order the assertions check.
 */
package com.dratetix.base

import android.animation.*
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.*
import android.view.View
import android.widget.*
import com.dratetix.base.adapter.*
import com.dratetix.base.adapter.anim.BaseAnimation
import com.dratetix.base.entity.*
import com.prirara.shop.ShopMockServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/**
 * A one-line text adapter. The two-argument form inflates simple_list_item_1 for every row, and
 * the three-argument form lets the MultipleType pick each row's layout; both write the item into
 * text1.
 */
open class TextAdapter : CommonAdapter<String> {
    constructor(c: Context, d: ArrayList<String>) : super(c, d, android.R.layout.simple_list_item_1)
    constructor(c: Context, d: ArrayList<String>, t: MultipleType<String>) : super(c, d, t)
    override fun bindData(holder: ViewHolder, position: Int) {
        holder.setText(android.R.id.text1, mData[position])
    }
}

/**
 * A banner item whose local flag decides whether BannerAdapter loads the path as it stands or
 * resolves it against the shop server.
 */
class Banner(val path: String, private val local: Boolean) : BaseBnnerable {
    override fun getBannerBeen() = BaseBannerBeen(path, local)
}

/**
 * Reads the field named field, by reflection, from the object the image loader left as the view's
 * tag; with the default name it gives the address the image was loaded from.
 */
fun glide(iv: ImageView, field: String = "model"): Any? = iv.tag.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(iv.tag)

@RunWith(RobolectricTestRunner::class)
class AdapterTest {
    private val act = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val seen = ArrayList<Any?>()

    // Idling the main looper runs layout and posted work, so rows and pages exist when the caller
    // reads them.
    private fun <T : View> show(v: T) = v.also { act.setContentView(it); shadowOf(Looper.getMainLooper()).idle() }

    private fun list(adapter: TextAdapter) = show(RecyclerView(act).also { it.layoutManager = LinearLayoutManager(act); it.adapter = adapter })

    @Test
    fun commonAdapterBindsRowsAndReportsClicks() {
        val adapter = TextAdapter(act, arrayListOf("a", "b"))
        adapter.setItemClickListener(object : OnItenClickListener {
            override fun onItemClick(obj: Any?, position: Int) = seen.add("click $obj $position").let {}
        })
        adapter.setItemLongClickListener(object : OnItemLongClickListener {
            override fun onItemLongClick(obj: Any?, position: Int) = seen.add("long $obj $position")
        })
        val row = list(adapter).getChildAt(1) as TextView
        row.performClick()
        // performLongClick runs before seen is appended, so by then seen holds the click and the
        // long press, in that order.
        assertEquals(listOf("b", true, "click b 1", "long b 1"), listOf(row.text.toString(), row.performLongClick()) + seen)
    }

    @Test
    fun multipleTypeInflatesEachItemsLayoutAndViewHolderHelpersChain() {
        // Only "two" gets activity_list_item, which has an icon view; row 0's simple_list_item_1
        // has none, so its findViewById gives null.
        val rv = list(TextAdapter(act, arrayListOf("one", "two"), object : MultipleType<String> {
            override fun getLayoutId(item: String, position: Int) =
                    if (item == "two") android.R.layout.activity_list_item else android.R.layout.simple_list_item_1
        }))
        val h = rv.getChildViewHolder(rv.getChildAt(1)) as ViewHolder
        val text = h.getView<TextView>(android.R.id.text1)
        val icon = android.R.id.icon
        seen.addAll(listOf(rv.getChildAt(0).findViewById<View?>(icon), text.text.toString()))
        // Each setter returns the holder so they chain, and setImagePath hands the holder's path
        // "p" to loadIamge, which records it.
        h.setText(android.R.id.text1, "t").setHintText(android.R.id.text1, "h").setViewVisibility(icon, View.GONE)
                .setImagePath(icon, object : ViewHolder.HolderImageLoader("p") {
                    override fun loadIamge(iv: ImageView, path: String) = seen.add(path).let {}
                })
        assertEquals(listOf(null, "two", "p", "t", "h", View.GONE), seen + listOf(text.text.toString(), text.hint.toString(), h.getView<View>(icon).visibility))
    }

    @Test
    fun loadAnimationPlaysOncePerNewPosition() {
        val adapter = TextAdapter(act, arrayListOf("a", "b", "c"))
        adapter.openLoadAnimation(object : BaseAnimation {
            override fun getAnimators(view: View) = arrayOf<Animator>(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
                    .also { seen.add((view as TextView).text.toString()); seen.add(it) })
        })
        // Binding and attaching positions 0, 1, 0, 2, 1 repeats 0 and 1, and only first attaches
        // may animate: the result is a, b, c and three started 300 ms animators.
        for (position in listOf(0, 1, 0, 2, 1)) {
            val holder = adapter.createViewHolder(FrameLayout(act), 0)
            adapter.bindViewHolder(holder, position)
            adapter.onViewAttachedToWindow(holder)
        }
        assertEquals(listOf("a", "b", "c"), seen.filterIsInstance<String>())
        assertEquals(List(3) { true to 300L }, seen.filterIsInstance<Animator>().map { it.isStarted to it.duration })
    }

    @Test
    fun bannerLoadsLocalOrServerImageAndReportsTaps() {
        val server = ShopMockServer()
        val items = listOf(Banner("/sdcard/a.png", true), Banner("upload/b.png", false))
        val pager = show(ViewPager(act).apply { adapter = BannerAdapter(act, items, { seen.add(it) }) })
        val pages = (0..1).map { pager.getChildAt(it) as ImageView }
        // The local path is kept as given, while the server path is joined to the server's address
        // after a slash.
        assertEquals(listOf("/sdcard/a.png", server.server.url("/upload/b.png").toString()), pages.map { glide(it) })
        pages[1].performClick()
        assertEquals(listOf(items[1]), seen)
        server.shutdown()
    }
}
