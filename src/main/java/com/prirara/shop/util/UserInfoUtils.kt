package com.prirara.shop.util

/**
 * Checks on what the user types into the account forms.
 */
object UserInfoUtils {

    /**
     * A mainland mobile number: 11 digits, starting with 1 and then 3 to 9.
     */
    private val PHONE_REGEX = Regex("^1[3-9]\\d{9}$")

    /**
     * True only for a mainland mobile number with nothing around it, so "13800138000" passes and
     * " 13800138000", "+8613800138000" or "12800138000" do not. Null and empty are false.
     */
    @JvmStatic
    fun isPhoneNumber(phone: String?): Boolean {
        if (phone.isNullOrEmpty()) return false
        return PHONE_REGEX.matches(phone)
    }
}
