package com.prirara.shop.util

import android.text.TextUtils

import com.dratetix.base.entity.UserInfoBeen
import com.dratetix.base.util.SharedPrefUtil

/**
 * The logged-in user as stored by the login, register and WeChat presenters, plus small helpers of
 * the screens.
 *
 * Login stores three entries in the SharedPrefUtil.NAME preferences: "userInfo" (the whole
 * UserInfoBeen answer, serialized), "token" (body.token) and "jsUserInfo" (the raw JSON of the
 * answer's body, handed to the web pages).
 */
object AppUtil {

    private const val KEY_USER_INFO = "userInfo"
    private const val KEY_TOKEN = "token"
    private const val KEY_JS_USER_INFO = "jsUserInfo"

    private const val SHOP_SCHEME = "shophttp://"
    private const val HTTP_SCHEME = "http://"

    private fun prefs(): SharedPrefUtil = SharedPrefUtil.open(SharedPrefUtil.NAME)

    /**
     * Logged in while a token is stored; signOut removes it.
     */
    fun isLogin(): Boolean = !TextUtils.isEmpty(getToken())

    /**
     * The session token of the login, empty when logged out.
     */
    fun getToken(): String = prefs().getString(KEY_TOKEN)

    /**
     * The stored login answer; an empty UserInfoBeen (all defaults) when there is none or it can't
     * be read back, so callers can read body fields without null checks.
     */
    fun getUserInfoBeen(): UserInfoBeen =
            prefs().getEntity(KEY_USER_INFO) as? UserInfoBeen ?: UserInfoBeen()

    /**
     * The body of the login answer as the JSON string the server sent, for the web pages; empty
     * when logged out.
     */
    fun getUserInfo(): String = prefs().getString(KEY_JS_USER_INFO)

    /**
     * The name to show for the user: the name set on the account, or else the user name (the
     * phone number the account was registered with), or else the mobile number.
     */
    fun getNick(): String {
        val userInfo = getUserInfoBeen().body.userInfo
        val name = userInfo.name
        if (name is String && name.isNotBlank()) return name
        if (userInfo.username.isNotBlank()) return userInfo.username
        return getMobile()
    }

    /**
     * The user's mobile number, empty when logged out.
     */
    fun getMobile(): String {
        val userInfo = getUserInfoBeen().body.userInfo
        return if (userInfo.mobile.isNotEmpty()) userInfo.mobile else userInfo.phone
    }

    /**
     * The phone number with its middle four digits hidden: 13800138000 -> 138****8000 (the
     * characters at positions 3 to 6 become ****). A number shorter than 7 characters is returned
     * as it is; null gives "".
     */
    fun dealWithPnone(phone: String?): String {
        if (phone == null) return ""
        if (phone.length < 7) return phone
        return phone.substring(0, 3) + "****" + phone.substring(7)
    }

    /**
     * Forgets the login: removes the stored answer, the token and the web pages' copy.
     */
    fun signOut() {
        val prefs = prefs()
        prefs.remove(KEY_USER_INFO)
        prefs.remove(KEY_TOKEN)
        prefs.remove(KEY_JS_USER_INFO)
    }

    /**
     * Checks the address form, field by field in parameter order. Returns the message for the first
     * missing or wrong field, or null when everything is filled in correctly.
     *
     * @param consignee name of the receiver
     * @param phone     the receiver's mobile number, checked with UserInfoUtils.isPhoneNumber
     * @param address   street and house number
     * @param areaId    id of the chosen district, set once an area is picked
     */
    fun addAddressJudge(consignee: String?, phone: String?, address: String?, areaId: String?): String? {
        if (consignee.isNullOrBlank()) return "请输入收货人姓名"
        if (phone.isNullOrBlank()) return "请输入手机号码"
        if (!UserInfoUtils.isPhoneNumber(phone)) return "请输入正确的手机号码"
        if (address.isNullOrBlank()) return "请输入详细地址"
        if (areaId.isNullOrBlank()) return "请选择所在地区"
        return null
    }

    /**
     * The URL to load for a link of the shop: "shophttp://host/path" gives "http://host/path".
     * Any other URL (http, https, tel:, null...) gives null, meaning it is not a shop page.
     */
    fun dealWithUrl(url: String?): String? {
        if (url == null || !url.startsWith(SHOP_SCHEME)) return null
        return HTTP_SCHEME + url.substring(SHOP_SCHEME.length)
    }
}
