package com.prirara.shop.entity

/**
 * WeChat's answer to sns/userinfo. Unlike the shop's own answers it has no status/code/msg
 * wrapper; the fields are named as WeChat sends them.
 */
data class WXUserInfo(
    var openid: String = "",
    var nickname: String = "",
    /**
     * 1 male, 2 female, 0 unknown.
     */
    var sex: Int = 0,
    var province: String = "",
    var city: String = "",
    var country: String = "",
    /**
     * Avatar URL; empty when the user has none.
     */
    var headimgurl: String = "",
    /**
     * Privileges of the user, e.g. chinaunicom for a WoCard holder.
     */
    var privilege: List<String> = emptyList(),
    /**
     * Only present when the app is bound to a WeChat open platform account.
     */
    var unionid: String = ""
)
