/*
 * Robolectric tests of the shared dialogs. They check that HintDialog, HintDialog2 and
 * LoadingDialog show the texts their callers set, and how the bottom and centre dialogs size,
 * place and animate their windows.
 */
package com.dratetix.base

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.*
import android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND
import android.widget.TextView
import com.dratetix.base.ui.BaseDialog
import com.dratetix.base.ui.common.*
import com.dratetix.lib_base.R
import com.prirara.shop.ui.dialog.AddressDeleteHintDialog
import com.ruffian.library.RTextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogTest {
    private val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Idling the main looper lets the fragment transaction commit, so the dialog's view and window
     * exist before they are read.
     */
    private fun <T : BaseDialog> show(d: T): T {
        d.showThis(act.supportFragmentManager, d.javaClass.simpleName)
        shadowOf(Looper.getMainLooper()).idle()
        return d
    }

    /**
     * Joins the texts of the given views with spaces; view!! fails if the dialog was never shown.
     */
    private fun texts(d: BaseDialog, vararg ids: Int) = ids.joinToString(" ") { d.view!!.findViewById<TextView>(it).text }

    @Test
    fun hintAndLoadingDialogsShowTheTextsTheirCallerSets() {
        val hint = show(HintDialog().apply {
            setInit(object : HintDialog.HintDialogInit() {
                override fun initView(contentTv: TextView, leftTv: RTextView, rightTv: RTextView) {
                    contentTv.text = "删除?"; leftTv.text = "否"; rightTv.text = "是"
                }
            })
        })
        assertEquals("删除? 否 是", texts(hint, R.id.contentTv, R.id.cancelRtv, R.id.sureRtv))
        val two = show(HintDialog2(object : HintDialog2.HintDialogInit() {
            override fun initView(titleTv: TextView, contentTv: TextView, leftTv: TextView, rightTv: TextView) {
                titleTv.text = "T"; contentTv.text = "C"; leftTv.text = "L"; rightTv.text = "R"
            }
        }))
        assertEquals("T C L R", texts(two, R.id.titleTv, R.id.contentTv, R.id.cancelTv, R.id.okTv))
        val loading = show(LoadingDialog("上传中"))
        assertEquals("上传中", texts(loading, R.id.tvHint))
    }

    @Test
    fun bottomAndCenterDialogsPlaceTheirWindows() {
        val width = act.resources.displayMetrics.widthPixels
        // The bottom dialog takes 90% of the screen width and the centre one 70%, so a 1000 px
        // wide screen gives 900 and 700.
        for ((d, expected) in listOf(AddressDeleteHintDialog("1") {} to listOf(Gravity.BOTTOM, R.style.popwin_anim_style_bottom, (width * 0.9f).toInt()),
                HintDialog() to listOf(Gravity.CENTER, android.R.style.Animation_Dialog, (width * 0.7f).toInt()))) {
            val p = show(d).dialog!!.window!!.attributes
            // Appending FLAG_DIM_BEHIND to the expected values and masking the flags to that bit
            // checks that both dialogs dim what lies behind, whatever other flags are set.
            assertEquals(expected + FLAG_DIM_BEHIND, listOf(p.gravity, p.windowAnimations, p.width, p.flags and FLAG_DIM_BEHIND))
        }
    }
}
