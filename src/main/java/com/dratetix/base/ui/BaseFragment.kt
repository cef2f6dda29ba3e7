package com.dratetix.base.ui

import android.content.Context
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Base of the pages: onCreateView inflates getLayoutId(), and initView runs from onViewCreated,
 * when getView() already returns the inflated view, so synthetic view accessors work there.
 * Subclasses overriding onViewCreated call super first to keep that order.
 */
abstract class BaseFragment : Fragment() {

    /**
     * The host's context, set in onAttach. Reading it before the fragment is attached throws.
     */
    protected lateinit var mContext: Context

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Called once per created view, with that view.
     */
    abstract fun initView(view: View)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * The host activity, for its supportFragmentManager and the like. Throws when the fragment is
     * not attached.
     */
    fun hostActivity(): FragmentActivity = requireActivity()

    /**
     * The fragment's view (support Fragment 28 has no requireView of its own). Throws between
     * onDestroyView and the next onCreateView, when there is no view.
     */
    fun requireView(): View = view
            ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
}
