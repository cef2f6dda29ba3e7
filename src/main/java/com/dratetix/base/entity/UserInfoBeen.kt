/*
 * Models a response holding a status flag, code and message around a body with a user record,
 * token and opendId. Every property has a default, so each class can be built without arguments.
 */
package com.dratetix.base.entity

import java.io.Serializable

data class UserInfoBeen(
    var status: Boolean = false,
    var code: Int = 0,
    var msg: String = "",
    var body: Body = Body()
) : Serializable {
    /**
     * Body and UserInfo are Serializable too, so Java serialization can write the whole nested
     * tree.
     */
    data class Body(
        var userInfo: UserInfo = UserInfo(),
        var token: String = "",
        var opendId: String = ""
    ) : Serializable {
        /**
         * The Any? fields accept any value, but serialization fails at runtime if one holds a
         * non-Serializable object.
         */
        data class UserInfo(
            var id: Int = 0,
            var isEnabled: Boolean = false,
            var isLocked: Boolean = false,
            var lockDate: Any? = null,
            var lastLoginIp: String = "",
            var lastLoginDate: Long = 0,
            var username: String = "",
            var email: String = "",
            var mobile: String = "",
            var point: Int = 0,
            var balance: Double = 0.0,
            var frozenAmount: Int = 0,
            var amount: Double = 0.0,
            var name: Any? = null,
            var gender: Any? = null,
            var birth: Any? = null,
            var address: Any? = null,
            var zipCode: Any? = null,
            var phone: String = "",
            var header: String? = ""
        ) : Serializable
    }
}
