/*
 * Wraps an EditText so that every edit passes through input filters set up at construction. The
 * constructor reads an optional maxLength attribute. It then installs a filter that rejects any
 * inserted text containing a character in the listed ranges, and adds a length cap if maxLength
 * was given.
 */
package com.dratetix.base.widget

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.widget.EditText
import android.widget.Toast
import com.dratetix.lib_base.R
import java.util.regex.Pattern

class ContainsEmojiEditText(context: Context, attrs: AttributeSet?, defStyleAttr: Int?) : EditText(context, attrs) {
    private val maxLength: Int
    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ContainsEmojiEditText)
        // -1 is the "not set" marker: initEditText only adds a length cap when the value is zero
        // or more.
        maxLength = array.getInt(R.styleable.ContainsEmojiEditText_maxLength, -1)
        array.recycle()
        initEditText(context, maxLength)
    }

    private fun initEditText(context: Context, maxLength: Int) {
        val emojiFilter = object : InputFilter {
            val pattern = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                Pattern.UNICODE_CASE
            )
            // The whole chunk being inserted is scanned, so a paste with one matching character
            // among plain text is dropped entirely. Returning "" replaces the insertion with
            // nothing, and returning source keeps it unchanged.
            override fun filter(
                source: CharSequence?, start: Int, end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
            ): CharSequence {
                val emojiMatcher = pattern.matcher(source)
                return if (emojiMatcher.find()) {
                    Toast.makeText(context, "不支持输入表情", Toast.LENGTH_SHORT).show()
                    ""
                } else source!!
            }
        }
        // The emoji filter comes first, so rejected text never reaches the length check.
        val filters = if (maxLength >= 0) arrayOf<InputFilter>(
            emojiFilter,
            InputFilter.LengthFilter(maxLength)
        ) else arrayOf<InputFilter>(
            emojiFilter
        )
        setFilters(filters)
    }

    constructor(context: Context) : this(context, null, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, null)
}
