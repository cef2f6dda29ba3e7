/*
 * Base RecyclerView adapter over a mutable list. Subclasses fill each row in bindData, while this
 * class inflates rows, attaches optional click and long-click listeners, and can play an entry
 * animation. A row uses either one fixed layout id or, when a MultipleType is given, the layout id
 * it returns for each item. That id also serves as the view type, so onCreateViewHolder can
 * inflate it directly. clearData empties the list and resets the animation mark.
 */
package com.dratetix.base.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.dratetix.base.adapter.anim.AlphaInAnimation
import com.dratetix.base.adapter.anim.BaseAnimation

abstract class CommonAdapter<T> : RecyclerView.Adapter<ViewHolder> {
    private val TAG = javaClass.simpleName
    private var mInflater: LayoutInflater? = null
    var mContext: Context
    var mData: MutableList<T>
    private var mLayoutId: Int
    private var mTypeSupport: MultipleType<in T>? = null
    private var itemClickListener: OnItenClickListener? = null
    private var itemLongClickListener: OnItemLongClickListener? = null
    /**
     * Set once in the primary constructor, with a default of 20. This class never reads it itself.
     */
    val pageCount: Int
    private var hasNext: Boolean = true

    // 加载动画
    private var mCustomAnimation: BaseAnimation? = null

    // 动画时长
    private var mDuration = 300

    // 最后一个的位置
    private var mLastPosition: Int = -1

    // 动画插值器
    private val mInterpolator = LinearInterpolator()

    constructor(mContext: Context, mData: MutableList<T>, mLayoutId: Int, pageCount: Int = 20) {
        this.mContext = mContext
        this.mData = mData
        this.mLayoutId = mLayoutId
        this.pageCount = pageCount
        mInflater = LayoutInflater.from(this.mContext)
    }

    /**
     * Passes -1 as the fixed layout id. When a MultipleType is set, onCreateViewHolder replaces
     * that id with the view type before inflating.
     */
    constructor(mContext: Context, mData: ArrayList<T>, mTypeSupport: MultipleType<in T>) : this(mContext, mData, -1) {
        this.mTypeSupport = mTypeSupport
    }

    /**
     * 设置点击事件监听器
     */
    fun setItemClickListener(itemClickListener: OnItenClickListener) {
        this.itemClickListener = itemClickListener
    }

    /**
     * 设置长按监听器
     */
    fun setItemLongClickListener(itemLongClickListener: OnItemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener
    }

    fun clearData() {
        mData.clear()
        hasNext = true
        mLastPosition = -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (mTypeSupport != null) {
            // Here the view type is the layout id that getItemViewType obtained from
            // MultipleType.getLayoutId.
            mLayoutId = viewType
        }
        return ViewHolder(mInflater!!.inflate(mLayoutId, parent, false))
    }

    override fun getItemViewType(position: Int): Int {
        return if (mTypeSupport != null) {
            // The layout id itself is returned as the view type, so items that share a layout also
            // share recycled holders.
            mTypeSupport!!.getLayoutId(mData[position], position)
        } else super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Listeners are set again on every bind, so a holder reused for another row gets handlers
        // for that row's position and item.
        itemClickListener?.let { l -> holder.setOnItemClickListener(View.OnClickListener { l.onItemClick(mData[position], position) }) }
        itemLongClickListener?.let { l -> holder.setOnItemLongClickListener(View.OnLongClickListener { l.onItemLongClick(mData[position], position) }) }
        bindData(holder, position)
    }

    /**
     * 绑定数据
     */
    abstract fun bindData(holder: ViewHolder, position: Int)

    /**
     * 获取条目数量
     */
    override fun getItemCount(): Int {
        return mData.size
    }

    //打开加载动画
    fun openLoadAnimation(animation: BaseAnimation = AlphaInAnimation()) {
        this.mCustomAnimation = animation
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        mCustomAnimation?.let {
            val layoutPosition = holder.layoutPosition
            // Only rows beyond the highest position animated so far play the animation. For
            // example, after rows 0 to 5 have animated the mark is 5: scrolling back shows row 3
            // without animation, while row 6 animates and raises the mark to 6.
            if (layoutPosition > mLastPosition) {
                for (animator in it.getAnimators(holder.itemView)) {
                    animator.setDuration(mDuration.toLong()).start()
                    animator.interpolator = mInterpolator
                }
                mLastPosition = holder.layoutPosition
            }
        }
    }
}
