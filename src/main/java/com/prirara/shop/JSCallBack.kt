package com.prirara.shop

import com.prirara.shop.entity.CarStatusTwoBeen

/**
 * What the web pages can ask of the app, through NativeInterface ("AndroidNative" in the page).
 * NativeInterface calls these on the main thread.
 *
 * The calls every web screen answers have no body; the others default to doing nothing, so a
 * screen only implements what it supports.
 */
interface JSCallBack {

    /**
     * The logged-in user for the page: the body of the login answer as a JSON string, empty when
     * logged out.
     */
    fun getUserInfo(): String

    /**
     * Reload the page from scratch (e.g. after the login changed).
     */
    fun refreshWebView()

    /**
     * Go to the native shopping cart tab.
     */
    fun selectNativeShoppingCart()

    /**
     * Open the login screen.
     */
    fun showLogin()

    /**
     * Go to the native home tab.
     */
    fun selectHomePage()

    /**
     * Close the page.
     */
    fun goBack()

    /**
     * Back to the home screen, which reloads its pages; url is the page to return to.
     */
    fun goBack(url: String) {
    }

    /**
     * Pay with WeChat; params is the JSON of the payment order (appid, partnerid, prepayid,
     * package, noncestr, timestamp, sign).
     */
    fun weixinPayment(params: String) {
    }

    /**
     * Pay with Alipay; params is the signed order string.
     */
    fun alipayPayment(params: String) {
    }

    /**
     * The page took the result of an Alipay payment; code is its resultStatus.
     */
    fun transferAlipayPaymentJS(code: String) {
    }

    /**
     * Locate the device and hand the position back to the page (setDistance(longitude, latitude)).
     */
    fun getDistance() {
    }

    /**
     * Back to the root screen.
     */
    fun popToRootViewController() {
    }

    /**
     * Open the rubbish pick-up screen.
     */
    fun rubbishDelete() {
    }

    /**
     * Enter the night market.
     */
    fun nightMarket() {
    }

    /**
     * Whether the device's back key should return to the home screen (true) or just close the
     * page.
     */
    fun deviceBack(isBack: Boolean) {
    }

    /**
     * The cart changed; see CarStatusTwoBeen for status and quntity.
     */
    fun changeCartNumber(carStatusTwoBeen: CarStatusTwoBeen) {
    }

    /**
     * Show a category in the native category tab; parms is the index of the first-level category.
     */
    fun lookClassify(parms: String) {
    }
}
