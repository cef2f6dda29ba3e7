// Stand-in for the picker-view library's three-level options picker (com.bigkoo.pickerview.view.OptionsPickerView):
// show() opens an android.app.Dialog with three linked NumberPicker columns (changing column 1 resets 2 and 3,
// changing column 2 resets 3) and a confirm button that reports the indexes to the listener and dismisses.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.contrarywind.interfaces.IPickerViewData

class OptionsPickerView<T>(private val builder: OptionsPickerBuilder) {

    private var items1: List<T> = emptyList()
    private var items2: List<List<T>>? = null
    private var items3: List<List<List<T>>>? = null

    /** The dialog, made on the first show(). */
    var dialog: Dialog? = null
        private set
    /** The three columns (index 0..2), made on the first show(). */
    val columns: MutableList<NumberPicker> = mutableListOf()
    var confirmButton: Button? = null
        private set
    var cancelButton: Button? = null
        private set
    var titleView: TextView? = null
        private set

    val isShowing: Boolean get() = dialog?.isShowing == true

    fun setPicker(options1Items: List<T>, options2Items: List<List<T>>?, options3Items: List<List<List<T>>>?) {
        items1 = options1Items
        items2 = options2Items
        items3 = options3Items
        if (dialog != null) select(0, 0, 0)
    }

    fun show() {
        val d = dialog ?: createDialog()
        d.show()
        d.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        d.window?.setGravity(Gravity.BOTTOM)
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    /** Selects the three indexes as a user would (each column's list follows the one before it). */
    fun select(option1: Int, option2: Int, option3: Int) {
        if (columns.isEmpty()) createDialog()
        fill(columns[0], items1, option1)
        val o1 = columns[0].value
        fill(columns[1], level2(o1), option2)
        fill(columns[2], level3(o1, columns[1].value), option3)
    }

    /** The indexes now shown, each clamped to its list. */
    fun currentOptions(): IntArray {
        if (columns.isEmpty()) return intArrayOf(0, 0, 0)
        val o1 = clamp(columns[0].value, items1.size)
        val o2 = clamp(columns[1].value, level2(o1).size)
        val o3 = clamp(columns[2].value, level3(o1, o2).size)
        return intArrayOf(o1, o2, o3)
    }

    private fun level2(o1: Int): List<T> = items2?.getOrNull(o1) ?: emptyList()

    private fun level3(o1: Int, o2: Int): List<T> = items3?.getOrNull(o1)?.getOrNull(o2) ?: emptyList()

    private fun clamp(i: Int, size: Int) = if (size <= 0) 0 else i.coerceIn(0, size - 1)

    private fun textOf(item: T): String =
            if (item is IPickerViewData) item.getPickerViewText() else item.toString()

    private fun fill(picker: NumberPicker, items: List<T>, selected: Int) {
        picker.displayedValues = null
        picker.minValue = 0
        if (items.isEmpty()) {
            picker.maxValue = 0
            picker.displayedValues = arrayOf("")
            picker.visibility = View.INVISIBLE
        } else {
            picker.maxValue = items.size - 1
            picker.displayedValues = items.map { textOf(it) }.toTypedArray()
            picker.visibility = View.VISIBLE
        }
        picker.value = clamp(selected, items.size)
    }

    private fun createDialog(): Dialog {
        val context = builder.context
        val d = Dialog(context)
        d.setCanceledOnTouchOutside(true)

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL

        val bar = LinearLayout(context)
        bar.orientation = LinearLayout.HORIZONTAL
        bar.gravity = Gravity.CENTER_VERTICAL
        val cancel = Button(context)
        cancel.text = "取消"
        cancel.setOnClickListener { d.dismiss() }
        val title = TextView(context)
        title.text = builder.titleText
        title.gravity = Gravity.CENTER
        val confirm = Button(context)
        confirm.text = "确定"
        confirm.setOnClickListener { v ->
            val o = currentOptions()
            builder.listener.onOptionsSelect(o[0], o[1], o[2], v)
            d.dismiss()
        }
        bar.addView(cancel, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(confirm, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        columns.clear()
        for (i in 0 until 3) {
            val picker = NumberPicker(context)
            picker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            picker.wrapSelectorWheel = false
            // Text colour and size reach the columns only from API 29, where NumberPicker gained
            // setTextColor and setTextSize; below that the columns keep the platform's
            // NumberPicker look. The builder's divider colour is never applied at all, whereas the
            // picker-view library's wheels draw their divider lines in that colour and take the
            // text colour and size on every API level.
            if (Build.VERSION.SDK_INT >= 29) {
                picker.textColor = builder.textColorCenter
                picker.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        builder.contentTextSize.toFloat(), context.resources.displayMetrics)
            }
            columns.add(picker)
            row.addView(picker, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        columns[0].setOnValueChangedListener { _, _, newVal ->
            fill(columns[1], level2(newVal), 0)
            fill(columns[2], level3(newVal, 0), 0)
        }
        columns[1].setOnValueChangedListener { _, _, newVal ->
            fill(columns[2], level3(columns[0].value, newVal), 0)
        }
        root.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        d.setContentView(root)
        dialog = d
        confirmButton = confirm
        cancelButton = cancel
        titleView = title
        select(0, 0, 0)
        return d
    }
}
