// Stand-in for the fragment back-handler library's interface
// (com.github.ikidou.fragmentBackHandler.FragmentBackHandler), implemented by the app's web fragments.
package com.github.ikidou.fragmentBackHandler

interface FragmentBackHandler {
    /** @return true when the fragment handled the back press itself, false to let the host handle it. */
    fun onBackPressed(): Boolean
}
