/*
 * Exercises two widgets. ContainsEmojiEditText refuses input that contains emoji and shows a
 * toast. PicturesLayout places thumbnails in a grid capped at column × maxRow cells, with a "+ N"
 * label for the rest. It loads images through a supplied loader and reports taps through a
 * callback.
 */
package com.dratetix.base

import android.view.*
import android.widget.*
import com.dratetix.base.widget.*
import com.dratetix.lib_base.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun containsEmojiEditTextRefusesEmojiAndKeepsMaxLength() {
        // The register screen's phone field comes with the layout's length limit of 11 characters;
        // the field built in code has no limit.
        val shop = com.prirara.shop.R.layout.activity_register
        val phone = LayoutInflater.from(ContextThemeWrapper(app, com.prirara.shop.R.style.AppTheme)).inflate(shop, null)
                .findViewById<ContainsEmojiEditText>(com.prirara.shop.R.id.cedtPhone)
        val coded = ContainsEmojiEditText(app)
        // Each append that contains an emoji is dropped whole, including the plain 'a' before it.
        // So the inflated field keeps its first 11 digits, the code-built one keeps all 15, and
        // "☀b" is refused too.
        for (e in listOf(phone, coded)) e.setText("138001380001234").also { e.text.append("a\uD83D\uDE00") }
        coded.text.append("☀b")
        assertEquals(listOf("13800138000", "138001380001234", "不支持输入表情"),
                listOf(phone.text.toString(), coded.text.toString(), ShadowToast.getTextOfLatestToast()))
    }

    @Test
    fun picturesLayoutShowsColumnTimesMaxRowWithPlusNAndReportsTaps() {
        // 4 columns × 2 rows show 8 of the 10 urls; the ninth child is the "+ N" TextView.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.column, "4").addAttribute(R.attr.maxRow, "2").build()
        val pictures = PicturesLayout(app, attrs).apply { layoutParams = FrameLayout.LayoutParams(300, -2) }
        val seen = ArrayList<Any>()
        pictures.loadImag(object : PicturesLayout.PicturesLayoutImageLoader() {
            override fun loadIamge(iv: ImageView, path: String) = seen.add(path).let {}
        })
        pictures.setCallback(object : PicturesLayout.Callback {
            override fun onThumbPictureClick(i: ImageView, imageGroupList: List<ImageView>, urlList: List<String>) =
                    seen.addAll(listOf(imageGroupList.indexOf(i), urlList.size)).let {}
        })
        val urls = List(10) { "u$it" }
        pictures.setData(urls)
        pictures.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0)
        pictures.layout(0, 0, 300, 300)
        val cells = (0..7).map { pictures.getChildAt(it) as ImageView }
        val plus = pictures.getChildAt(8) as TextView
        cells[6].performClick()
        // The loader runs once per visible cell, in order, and tapping cell 6 reports index 6 and
        // all 10 urls. Cell 5 sits at column 1, row 1, offset 73 + 2 = 75 on both axes. The label
        // covers cell 7 at x = 3 × 75 = 225. The height is 2 × 73 + 2 = 148, and 10 − 8 gives "+
        // 2".
        assertEquals(urls.take(8) + listOf(6, 10), seen)
        // cells of (300 - 3 gaps of 2) / 4 = 73 px, "+ N" over the last one
        assertEquals(listOf(73, 75f, 75f, 225f, 75f, 148, "+ 2", View.VISIBLE), listOf(cells[5].layoutParams.width, cells[5].translationX,
                cells[5].translationY, plus.translationX, plus.translationY, pictures.layoutParams.height, plus.text.toString(), plus.visibility))
        // With fewer urls than cells, the spare cells and the "+ N" label are hidden; three cells
        // fit in one row, so the height drops to 73.
        pictures.setData(urls.take(3))
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, 73), listOf(cells[2].visibility, cells[3].visibility, plus.visibility, pictures.layoutParams.height))
    }
}
