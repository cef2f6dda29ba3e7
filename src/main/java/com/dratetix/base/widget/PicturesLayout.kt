/*
 * Shows a list of image URLs as a grid of square thumbnails with a fixed number of cells. All
 * cells are created up front and hidden; notifyDataChanged only resizes, shows or hides and
 * positions them. setData stores the URLs, but layout waits for the first onSizeChanged, because
 * cell size is derived from the view's width. When there are more URLs than cells, a translucent
 * label reading "+ N" is laid over the last cell. Image loading and click handling are delegated
 * to an optional loader and callback.
 */
package com.dratetix.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dratetix.lib_base.R

class PicturesLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * One params object is shared by every visible cell and the overflow label, so all cells
     * always have the same size.
     */
    private val lpChildImage: LayoutParams = LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    private val iPictureList: MutableList<ImageView> by lazy { ArrayList<ImageView>() }
    private val mDataList: MutableList<String> by lazy { ArrayList<String>() }

    private val maxDisplayCount: Int
    private var column: Int
    private var maxRow: Int
    private val tOverflowCount: TextView
    private var mCallback: Callback? = null
    private var imageLoader: PicturesLayoutImageLoader? = null

    private val mSingleMaxSize: Int
    private val mSpace: Int

    interface Callback {
        fun onThumbPictureClick(
            i: ImageView,
            imageGroupList: List<ImageView>,
            urlList: List<String>
        )
    }

    constructor(context: Context) : this(context, null)

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    init {
        val dm = context.resources.displayMetrics
        // Converts dp to pixels, with +0.5 rounding to the nearest pixel before truncation.
        mSingleMaxSize = (TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 216f,
            dm
        ) + 0.5f).toInt()
        mSpace = (TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 2f,
            dm
        ) + 0.5f).toInt()

        val array = context.obtainStyledAttributes(attrs, R.styleable.PicturesLayout)
        column = array.getInt(R.styleable.PicturesLayout_column, 3)
        maxRow = array.getInt(R.styleable.PicturesLayout_maxRow, 3)
        array.recycle()
        // The cell count is fixed at construction; the defaults give 3 × 3 = 9 image views.
        maxDisplayCount = column * maxRow

        for (i in 0 until maxDisplayCount) {
            val iv = SquareImageView(context)

            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            iv.visibility = View.GONE
            // The callback receives the tapped view plus both full lists, so the receiver can find
            // the tapped position by looking it up in the view list.
            iv.setOnClickListener { v: View ->
                mCallback?.onThumbPictureClick(
                    iv,
                    iPictureList,
                    mDataList
                )
            }
            addView(iv)
            iPictureList.add(iv)
        }

        tOverflowCount = TextView(context)
        tOverflowCount.setTextColor(Color.WHITE)
        tOverflowCount.textSize = 24f
        tOverflowCount.gravity = Gravity.CENTER
        tOverflowCount.setBackgroundColor(0x66000000)
        tOverflowCount.visibility = View.GONE
        // This is added after the image views, so it draws above them in the FrameLayout.
        addView(tOverflowCount)
    }

    fun setData(urlList: List<String>) {
        mDataList.clear()
        mDataList.addAll(urlList)
        // Before the first size change, width is 0 and cells would get a non-positive size. The
        // data is therefore kept, and onSizeChanged lays it out later.
        if (isInit) notifyDataChanged()
    }

    private var isInit = false
    @SuppressLint("SetTextI18n")
    private fun notifyDataChanged() {
        // 显示数量
        val displayCount = mDataList.size

        // Subtracts the column gaps from the width and splits the rest evenly. A width of 298 with
        // 2px gaps and 3 columns gives (298 − 4) / 3 = 98.
        val singleSize = ((width * 1f - mSpace * (column - 1)) / column).toInt()
        // Rounds up, so 7 URLs in 3 columns need 3 rows; the result is then capped at maxRow.
        var row = if (displayCount % column == 0) displayCount / column else displayCount / column + 1
        if (row > maxRow) row = maxRow
        lpChildImage.width = singleSize
        lpChildImage.height = lpChildImage.width

        // 计算显示的数量
        tOverflowCount.visibility = if (displayCount > maxDisplayCount) View.VISIBLE else View.GONE
        // The text is set even when the label is hidden; 12 URLs with 9 cells gives "+ 3".
        tOverflowCount.text = "+ " + (displayCount - maxDisplayCount)
        tOverflowCount.layoutParams = lpChildImage
        val childrenSize = iPictureList.size

        for (i in 0 until childrenSize) {
            val iv: ImageView = iPictureList[i]

            if (i < displayCount) {
                iv.visibility = View.VISIBLE
                iv.layoutParams = lpChildImage
                // With no loader set, the cell is shown but no image is requested.
                imageLoader?.loadIamge(iv, mDataList[i])
                // All children sit at the FrameLayout origin and are moved by translation. Index 4
                // with 3 columns lands in column 1, row 1, so it is offset by 100px on each axis
                // for 98px cells with 2px gaps.
                iv.translationX = (i % column * (singleSize + mSpace)).toFloat()
                iv.translationY = (i / column * (singleSize + mSpace)).toFloat()
            } else {
                iv.visibility = View.GONE
            }

            // The label always tracks the position of the final cell, whether or not it is
            // visible.
            if (i == maxDisplayCount - 1) {
                tOverflowCount.translationX = (i % column * (singleSize + mSpace)).toFloat()
                tOverflowCount.translationY = (i / column * (singleSize + mSpace)).toFloat()
            }
        }

        // Height is the rows plus the gaps between them: 3 rows of 98px with 2px gaps gives 298; no
        // rows give 0.
        layoutParams.height = if (row == 0) 0 else row * singleSize + mSpace * (row - 1)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // From here on, each setData call lays out at once.
        isInit = true
        notifyDataChanged()
    }

    abstract class PicturesLayoutImageLoader {
        abstract fun loadIamge(iv: ImageView, path: String)
    }

    /**
     * Only stores the loader. Cells already shown are not reloaded until the next
     * notifyDataChanged.
     */
    fun loadImag(imageLoader: PicturesLayoutImageLoader) {
        this.imageLoader = imageLoader
    }
}
