/*
 * Tests the category tab of MainActivity (TypeFragment) on a 400×1400 dp screen with
 * ShopMockServer. First-level types fill a side list. The selected type's children fill a chip
 * strip and a matching popup, each led by "全部". The chosen type or chip loads products six per
 * page, starting at page 1. Loading is asynchronous, so checks go through until(), which idles the
 * main looper and lays the window out again between polls. The tests also cover product taps,
 * adding to the cart with and without a token, the web bridge's lookClassify and repointing hosts
 * through DomainLauncher.
 */
package com.prirara.shop

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dratetix.base.adapter.CommonAdapter
import com.dratetix.base.entity.BaseSelectBean
import com.dratetix.base.util.SharedPrefUtil
import com.ins.domain.launcher.DomainLauncher
import com.prirara.shop.ShopMockServer.Companion.ok
import com.prirara.shop.ui.activity.LoginActivity
import com.prirara.shop.ui.activity.MainActivity
import com.prirara.shop.ui.activity.WebX5Activity
import com.prirara.shop.ui.fragment.TypeFragment
import com.prirara.shop.ui.fragment.X5WebFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class CategoryTest {
    private val server = ShopMockServer()
    /**
     * One controller per test. main is created on first use, so each test can set server answers
     * first; tearDown destroys it.
     */
    private val ctl = Robolectric.buildActivity(MainActivity::class.java)
    private val main: MainActivity by lazy { ctl.setup().get() }
    /**
     * The fragment's view, found by type among MainActivity's fragments.
     */
    private val page: View by lazy { main.supportFragmentManager.fragments.first { it is TypeFragment }.view!! }
    private val refresh by lazy { page.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout) }

    @After
    fun tearDown() {
        ctl.pause().stop().destroy()
        server.shutdown()
    }

    /**
     * JSON for one category; kids are already-built category strings.
     */
    private fun cat(id: Int, name: String, vararg kids: String) =
            """{"id":$id,"name":"$name","children":[${kids.joinToString(",")}]}"""

    /**
     * One product per id, each with a thumbnail path under upload/image.
     */
    private fun goods(vararg ids: Int) = ok(ids.joinToString(",", "[", "]") {
        """{"id":$it,"name":"商品$it","price":2.5,"unit":"斤","productImages":[{"thumbnail":"upload/image/p$it.png"}]}"""
    })

    private fun answerRoot() {
        // Two first-level types: 水果 with children 11 and 12, and 蔬菜 with child 21. Only type 1's
        // products are answered.
        server.answers["product_category/root"] =
                ok("[${cat(1, "水果", cat(11, "苹果"), cat(12, "柑橘"))},${cat(2, "蔬菜", cat(21, "叶菜"))}]")
        server.answers["product/list/1"] = goods(1, 2, 3, 4, 5, 6)
    }

    /** Opens the category tab: two first-level types, six products of the first. */
    private fun open() {
        answerRoot()
        main.findViewById<View>(R.id.rb1).performClick()
        until { names(R.id.recGoods).size == 6 }
    }

    /** Runs the looper (time goes on, views are laid out) until [done]. */
    private fun until(done: () -> Boolean) = assertTrue(waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        lay(main.window.decorView)
        done()
    })

    /**
     * Forces measure and layout at a fixed 400×1400 px so the RecyclerViews bind their rows for
     * the reads below.
     */
    private fun lay(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 400, 1400)
    }

    /**
     * Only positions with a bound view holder are listed; unbound ones are skipped rather than
     * failing.
     */
    private fun rows(id: Int, root: View = page): List<View> = root.findViewById<RecyclerView>(id).let { rv ->
        (0 until rv.adapter!!.itemCount).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /**
     * Product rows show tvGoodsName; type rows and chips show tvTitle.
     */
    private fun names(id: Int, root: View = page) = rows(id, root).map {
        (it.findViewById<TextView>(R.id.tvTitle) ?: it.findViewById(R.id.tvGoodsName)).text.toString()
    }

    private fun firstSelected() = rows(R.id.rcyOneType).map {
        // Selection shows only as text colour, so it is read back that way.
        it.findViewById<TextView>(R.id.tvTitle).currentTextColor == Color.parseColor("#007eff")
    }

    /**
     * Reads the chip adapter's data instead of views, so chips outside the visible area are
     * included too.
     */
    private fun chipsSelected() = (page.findViewById<RecyclerView>(R.id.recTwoType).adapter as CommonAdapter<*>)
            .mData.map { (it as BaseSelectBean).isSelect }

    /**
     * The web fragment's JavaScript interface named "AndroidNative", called directly as a page
     * would call it.
     */
    private fun bridge() = shadowOf(main.supportFragmentManager.fragments.first { it is X5WebFragment }.web())
            .getJavascriptInterface("AndroidNative") as NativeInterface

    private fun asked(path: String, param: String) = server.request(path).requestUrl.queryParameter(param)

    @Test
    fun firstTypeLoadsPageOne_loadMoreStopsUnderSix_refreshReloadsPageOne() {
        open()
        assertEquals(listOf("水果", "蔬菜"), names(R.id.rcyOneType))
        assertEquals(listOf(true, false), firstSelected())
        assertEquals(listOf("全部", "苹果", "柑橘"), names(R.id.recTwoType))
        assertEquals(listOf(true, false, false), chipsSelected())
        assertEquals((1..6).map { "商品$it" }, names(R.id.recGoods))
        // The first request asks for page 1, size 6.
        assertEquals(listOf("1", "6"), listOf(asked("product/list/1", "pageNumber"), asked("product/list/1", "pageSize")))

        server.answers["product/list/1"] = goods(7, 8)
        // A full page of six allows more. Two items arrive as page 2, and fewer than six ends
        // loading, so the next autoLoadMore is refused.
        assertTrue(refresh.autoLoadMore(0))
        until { names(R.id.recGoods).size == 8 && refresh.state == RefreshState.None }
        assertEquals("2", asked("product/list/1", "pageNumber"))
        assertFalse(refresh.autoLoadMore(0))

        server.answers["product/list/1"] = goods(1, 2, 3, 4, 5, 6)
        // Refresh goes back to page 1 and replaces the eight items with six.
        assertTrue(refresh.autoRefresh(0))
        until { names(R.id.recGoods).size == 6 && refresh.state == RefreshState.None }
        assertEquals("1", asked("product/list/1", "pageNumber"))
    }

    @Test
    fun pickingChipPopupOrFirstTypeLoadsItsPageOne_emptyViewWhenNone() {
        open()
        // Opening the tab also shows the chip popup, listing the same entries as the strip.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        lay(popup.contentView)
        assertEquals(listOf("全部", "苹果", "柑橘"), names(R.id.mRecyclerView, popup.contentView))
        server.answers["product/list/11"] = ok("[]")
        // Picking 苹果 (id 11) in the popup loads its page 1. The empty answer shows the empty view
        // and moves the chip selection.
        rows(R.id.mRecyclerView, popup.contentView)[1].performClick()
        fun empty() = page.findViewWithTag<View>("MultipleStatusView.empty")?.visibility
        until { empty() == View.VISIBLE }
        assertEquals("1", asked("product/list/11", "pageNumber"))
        assertEquals(listOf(false, true, false), chipsSelected())

        server.answers["product/list/12"] = goods(9)
        // The strip's third chip is 柑橘 (id 12); its product hides the empty view again.
        rows(R.id.recTwoType)[2].performClick()
        until { names(R.id.recGoods) == listOf("商品9") && empty() == View.GONE }
        assertEquals(listOf(false, false, true), chipsSelected())

        // The arrow closes the popup; a second tap builds a new window rather than reusing the old
        // one.
        page.findViewById<View>(R.id.arrowIv).performClick()
        assertFalse(popup.isShowing)
        page.findViewById<View>(R.id.arrowIv).performClick()
        val again = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertNotSame(popup, again)
        assertTrue(again.isShowing)
        lay(again.contentView)

        server.answers["product/list/2"] = goods(21)
        // Changing the first-level type reloads its products and resets the chips to "全部", in the
        // strip and in the reopened popup alike.
        rows(R.id.rcyOneType)[1].performClick()
        until { names(R.id.recGoods) == listOf("商品21") }
        assertEquals(listOf(false, true), firstSelected())
        assertEquals(listOf("全部", "叶菜"), names(R.id.recTwoType))
        assertEquals(listOf(true, false), chipsSelected())
        lay(again.contentView)
        assertEquals(listOf("全部", "叶菜"), names(R.id.mRecyclerView, again.contentView))
    }

    @Test
    fun productOpensDetail_addToCartRaisesBadge_notLoggedInOpensLogin() {
        server.answers["cart/get_current"] = ok("2")
        open()
        val badge = main.findViewById<TextView>(R.id.carHintTv)
        until { badge.text.toString() == "2" }
        val row = rows(R.id.recGoods)[2]
        row.performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(WebX5Activity::class.java.name, detail.component!!.className)
        // Tapping a product opens the web detail page for its id, 3 for the third row.
        assertTrue(detail.getStringExtra("url")!!.matches(Regex("shophttp://.+/shop/product/detail/3")))

        // Code 1010 sends the user to login and leaves the badge at 2.
        server.answers["member/cart/add"] = ShopMockServer.fail(1010, "未登录")
        row.findViewById<View>(R.id.tvGoodsAddCar).performClick()
        var login: Intent? = null
        assertTrue(waitFor { login = shadowOf(main).nextStartedActivity; login != null })
        assertEquals(LoginActivity::class.java.name, login!!.component!!.className)
        assertEquals("3", asked("member/cart/add", "proId"))
        assertEquals("2", badge.text.toString())

        // With a token stored, the same add succeeds and the badge becomes 3. The token is sent as
        // a SESSION cookie.
        SharedPrefUtil.open(SharedPrefUtil.NAME).putString("token", "tk1")
        server.answers["member/cart/add"] = ok("null")
        row.findViewById<View>(R.id.tvGoodsAddCar).performClick()
        until { badge.text.toString() == "3" }
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        assertEquals("SESSION=tk1", server.request("member/cart/add").getHeader("Cookie"))
    }

    @Test
    fun webLookClassifySelectsThatFirstLevelType() {
        answerRoot()
        server.answers["product/list/2"] = goods(21)
        val bridge = bridge()
        // lookClassify takes a position in the first-level list. "1" switches the pager to item 0,
        // selects rb1 and picks 蔬菜; "0" goes back to 水果.
        bridge.lookClassify("1")
        until { names(R.id.recGoods) == listOf("商品21") }
        assertEquals(0, main.findViewById<ViewPager>(R.id.mUnScrollViewPager).currentItem)
        assertTrue(main.findViewById<View>(R.id.rb1).isSelected)
        assertEquals(listOf(false, true), firstSelected())
        assertEquals(listOf("全部", "叶菜"), names(R.id.recTwoType))

        bridge.lookClassify("0")
        until { names(R.id.recGoods).size == 6 }
        assertEquals(listOf(true, false), firstSelected())
        assertEquals(listOf("全部", "苹果", "柑橘"), names(R.id.recTwoType))
    }

    @Test
    fun positionPastTheListSelectsTheFirstType_typeWithoutChipsRefreshesNothing() {
        answerRoot()
        // Replaces the root answer: 粮油 (id 3) has no children.
        server.answers["product_category/root"] = ok("[${cat(1, "水果", cat(11, "苹果"))},${cat(3, "粮油")}]")
        // Position 5 is past the two types, so the first type is chosen.
        bridge().lookClassify("5")
        until { names(R.id.recGoods).size == 6 }
        assertEquals(listOf(true, false), firstSelected())

        // After a tap on the childless type, a refresh does not load type 1's new answer, so 商品7
        // never shows.
        rows(R.id.rcyOneType)[1].performClick()
        server.answers["product/list/1"] = goods(7)
        assertTrue(refresh.autoRefresh(0))
        until { refresh.state == RefreshState.None }
        assertFalse("商品7" in names(R.id.recGoods))
    }

    @Test
    fun domainChosenThroughLauncherRepointsApiAndImageRequests() {
        val old = ShopMockServer()
        try {
            // choose points API requests at server. Image loads must still reach the separate old
            // server, and no other request may reach it.
            DomainLauncher.getInstance().choose("127.0.0.1:${server.server.port}")
            open()
            assertTrue("product/list/1" in server.paths())
            until { old.paths().any { "upload/image/p" in it } }
            assertTrue(old.paths().all { "upload/image/p" in it })

            // chooseRes then moves image requests to server as well.
            DomainLauncher.getInstance().chooseRes("127.0.0.1:${server.server.port}")
            assertTrue(refresh.autoRefresh(0))
            until { server.paths().any { "upload/image/p" in it } }
        } finally {
            old.shutdown()
        }
    }
}
