// Stand-in for the picker-view library's options builder (com.bigkoo.pickerview.builder.OptionsPickerBuilder):
// keeps the settings the app sets and builds an OptionsPickerView with them.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.graphics.Color
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(val context: Context, val listener: OnOptionsSelectListener) {

    var titleText: String = ""
        private set
    var dividerColor: Int = Color.LTGRAY
        private set
    var textColorCenter: Int = Color.BLACK
        private set
    /** In sp. */
    var contentTextSize: Int = 18
        private set

    fun setTitleText(text: String): OptionsPickerBuilder = apply { titleText = text }

    fun setDividerColor(color: Int): OptionsPickerBuilder = apply { dividerColor = color }

    fun setTextColorCenter(color: Int): OptionsPickerBuilder = apply { textColorCenter = color }

    fun setContentTextSize(sizeSp: Int): OptionsPickerBuilder = apply { contentTextSize = sizeSp }

    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(this)
}
