/*
 * Tests the address list and edit screens against ShopMockServer with a stored token. The list is
 * paged twenty at a time, can set a default or delete after a confirm dialog, and is fetched again
 * after any change. Each test therefore swaps server.answers for the next list before acting.
 * ManageAddressActivity collects name, phone, detail, an area from a three-level picker, a single
 * label and a default flag. It validates them in a fixed order and posts a form to save or update.
 */
package com.prirara.shop

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dratetix.base.util.SharedPrefUtil
import com.prirara.shop.ShopMockServer.Companion.ok
import com.prirara.shop.ui.activity.AddressListActivity
import com.prirara.shop.ui.activity.ManageAddressActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddressTest {
    private val server = ShopMockServer()

    /**
     * Stores a token before each test, so requests go out as logged in.
     */
    @Before
    fun logIn() = SharedPrefUtil.open(SharedPrefUtil.NAME).putString("token", "tk1")

    @After
    fun tearDown() = server.shutdown()

    /**
     * Builds a list answer with one address per id; only id 1 is the default, and all share area
     * 330106.
     */
    private fun page(ids: IntRange) = ok(ids.joinToString(",", "[", "]") {
        """{"id":$it,"consignee":"收$it","areaName":"浙江省杭州市西湖区","address":"路$it","phone":"13800138000",
           "isDefault":${it == 1},"labelId":1,"labelName":"家","areaId":"330106"}"""
    })

    /**
     * Two seconds of looper time let posted work, animations and dialogs finish.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Lays the RecyclerView out on a very tall area so every row has a child view to tap or read.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.mRecyclerView).apply { measure(0, 0); layout(0, 0, 1080, 20000) }

    private fun Activity.put(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun count(a: Activity) = rows(a).adapter!!.itemCount

    private fun tapRow(a: Activity, row: Int, id: Int) = rows(a).getChildAt(row).findViewById<View>(id).performClick()

    /**
     * Request paths with the API prefix, query included, in the order sent.
     */
    private fun sent(path: String) = server.requests.map { it.path }.filter { it.startsWith("/shop/api/$path") }

    /**
     * A missing row gives "null" instead of failing.
     */
    private fun rowText(a: Activity, row: Int) = rows(a).getChildAt(row)?.findViewById<TextView>(R.id.tvAddressConsignee)?.text.toString()

    private fun deleteDialog(a: AddressListActivity, button: Int) {
        settle()
        a.supportFragmentManager.findFragmentByTag("AddressDeleteHintDialog")!!.view!!.findViewById<View>(button).performClick()
        settle()
    }

    /**
     * Form bodies are URL-encoded; decoding makes the Chinese text and spaces comparable.
     */
    private fun body(path: String) = URLDecoder.decode(server.request(path).body.readUtf8(), "UTF-8")

    private fun openList(): AddressListActivity {
        val list = Robolectric.buildActivity(AddressListActivity::class.java).setup().get()
        // Waits for the first page to show, then settles so later taps hit laid-out rows.
        assertTrue(waitFor { rows(list).childCount > 0 })
        settle()
        return list
    }

    @Test
    fun listPagesByTwentyFromPageZeroAndShowsEmpty() {
        server.answers["member/receiver/list"] = page(1..20)
        val list = openList()
        assertEquals(20, count(list))
        // The first request asks for page 0 with size 20.
        assertEquals("/shop/api/member/receiver/list?pageNumber=0&pageSize=20", server.request("receiver/list").path)
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
        server.answers["member/receiver/list"] = page(21..23)
        // Loading more asks for pageNumber=1. Three items, fewer than 20, mark the last page.
        assertTrue(refresh.autoLoadMore())
        assertTrue(waitFor { count(list) == 23 })
        assertTrue(server.request("receiver/list").path.endsWith("pageNumber=1&pageSize=20"))
        settle()
        assertFalse(refresh.autoLoadMore())   // a short page was the last

        // Refresh returns to page 0; an empty answer shows the MultipleStatusView empty state.
        server.answers["member/receiver/list"] = ok("[]")
        refresh.autoRefresh()
        assertTrue(waitFor { list.window.decorView.findViewWithTag<View>("MultipleStatusView.empty")?.visibility == View.VISIBLE })
        assertTrue(server.request("receiver/list").path.endsWith("pageNumber=0&pageSize=20"))
    }

    @Test
    fun setsDefaultAndDeletesAfterConfirm() {
        server.answers["member/receiver/list"] = page(1..2)
        val list = openList()
        // The next answer is set before tapping, since setting a default fetches the list again.
        server.answers["member/receiver/list"] = page(2..3)
        tapRow(list, 0, R.id.cbAddressDefault)   // already the default: nothing to do
        tapRow(list, 1, R.id.cbAddressDefault)
        assertTrue(waitFor { rowText(list, 0) == "收2" })   // the list is fetched again
        // Row 0 sent nothing, so only one default request exists, for id 2.
        assertEquals(listOf("/shop/api/member/receiver/default?id=2"), sent("member/receiver/default"))

        server.answers["member/receiver/list"] = page(2..2)
        settle()
        // Row 1 is id 3. A cancelled dialog sends nothing, so a single delete request with body
        // id=3 shows that only the confirm went through.
        tapRow(list, 1, R.id.tvAddressDelete)
        deleteDialog(list, R.id.tvCancel)
        tapRow(list, 1, R.id.tvAddressDelete)
        deleteDialog(list, R.id.tvDelete)
        assertTrue(waitFor { count(list) == 1 })
        assertEquals(1, sent("member/receiver/delete").size)
        assertEquals("id=3", body("receiver/delete"))

        rows(list).getChildAt(0).performClick()   // browse mode: a tap picks nothing
        assertFalse(list.isFinishing)
    }

    @Test
    fun addsAndUpdatesWithAreaLabelAndDefaultThenTheListRefreshes() {
        server.answers["member/receiver/list"] = page(1..1)
        // Three labels give three chips.
        server.answers["member/receiver/getAllLabel"] = ok("""[{"id":1,"labelName":"家"},{"id":2,"labelName":"公司"},{"id":3,"labelName":"学校"}]""")
        val list = openList()
        list.tap(R.id.tvAdd)
        val add = startedBy(list, ManageAddressActivity::class.java)
        val tags = add.findViewById<TagFlowLayout>(R.id.mTagFlowLayout)
        assertTrue(waitFor { tags.childCount == 3 })
        add.put(R.id.cedtName, "李四")
        add.put(R.id.cedtPhone, "13911112222")
        add.put(R.id.cedtDetailsAddress, "中山路 1 号")
        add.tap(R.id.llAddress)
        // The picker is reached through its getter by reflection. Selection (1, 0, 1) must give
        // this province, city and district text and areaId 330106.
        val picker = add.javaClass.getDeclaredMethod("getPvOptions").apply { isAccessible = true }.invoke(add) as OptionsPickerView<*>
        assertTrue(picker.isShowing)
        picker.select(1, 0, 1)
        picker.confirmButton!!.performClick()
        assertEquals("浙江省杭州市西湖区", add.findViewById<TextView>(R.id.tvAddress).text.toString())
        // A second chip tap replaces the first. Index 1 is label id 2, "公司", which the save sends.
        tags.getChildAt(0).performClick()
        tags.getChildAt(1).performClick()
        assertEquals(setOf(1), tags.selectedList)   // one label at a time
        add.tap(R.id.cbDefault)
        server.answers["member/receiver/list"] = page(1..2)
        add.tap(R.id.rtvAdd)
        // Saving finishes the screen and the list is fetched again, now with two rows.
        assertTrue(waitFor { add.isFinishing && count(list) == 2 })
        assertEquals("consignee=李四&phone=13911112222&address=中山路 1 号&areaId=330106&isDefault=true&labelName=公司&labelId=2",
                body("member/receiver/save"))

        settle()
        // Editing row 0 (id 1) fills area and detail from the list item. The update body starts
        // with the id and repeats the unchanged phone, address, areaId and isDefault.
        tapRow(list, 0, R.id.tvAddressEdit)
        val edit = startedBy(list, ManageAddressActivity::class.java)
        assertEquals("浙江省杭州市西湖区", edit.findViewById<TextView>(R.id.tvAddress).text.toString())
        assertEquals("路1", edit.findViewById<EditText>(R.id.cedtDetailsAddress).text.toString())
        edit.put(R.id.cedtName, "王五")
        server.answers["member/receiver/list"] = page(2..2)
        edit.tap(R.id.rtvAdd)
        assertTrue(waitFor { edit.isFinishing && rowText(list, 0) == "收2" })
        assertEquals("id=1&consignee=王五&phone=13800138000&address=路1&areaId=330106&isDefault=true",
                body("member/receiver/update"))
    }

    @Test
    fun eachMissingOrWrongFieldToastsItsMessage() {
        val m = Robolectric.buildActivity(ManageAddressActivity::class.java).setup().get()
        // Each save tap must toast the first missing or wrong field; filling fields one by one
        // moves the message on to the next check.
        fun saveToasts(msg: String) {
            m.tap(R.id.rtvAdd)
            assertEquals(msg, ShadowToast.getTextOfLatestToast())
        }
        saveToasts("请输入收货人姓名")
        m.put(R.id.cedtName, "李四")
        saveToasts("请输入手机号码")
        // A number starting with 12 is refused as a phone.
        m.put(R.id.cedtPhone, "12800138000")
        saveToasts("请输入正确的手机号码")
        m.put(R.id.cedtPhone, "13911112222")
        saveToasts("请输入详细地址")
        m.put(R.id.cedtDetailsAddress, "中山路 1 号")
        saveToasts("请选择所在地区")
        waitFor { true }
        // No failed validation may reach the server.
        assertEquals(emptyList<String>(), sent("member/receiver/save"))
    }
}
