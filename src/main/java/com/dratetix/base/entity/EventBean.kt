/*
 * Event message holding an integer event code plus a mutable key-value payload. put returns the
 * same instance so calls can be chained, and the index operator reads values back.
 */
package com.dratetix.base.entity

data class EventBean(var event:Int) {
    /**
     * Declared in the body, so the generated equals, hashCode and copy use event only and ignore
     * this map.
     */
    var map: MutableMap<String, Any> = hashMapOf()
        private set

    companion object{
        const val EVENT_ADDRESS_ADD = 0xFFA100 //添加收货地址
        const val EVENT_TO_HOME = 0xFFA102 //去往首页
        const val EVENT_TO_SHAOPCAR = 0xFFA101 //去购物车
        const val EVENT_LOGIN_SUC = 0xFFA104 //登录成功通知
        const val EVENT_TO_NM = 0xFFA105 //马上逛逛
        const val EVENT_PAY_SUC = 0xFFA106 //支付完成
        const val EVENT_ORDER_BACK = 0xFFA107 //退货成功 通知订单页面
        const val EVENT_CHOOSE_ADDRESS = 0xFFA108 //选择收货地址
        const val EVENT_TO_WALK = 0xFFA109 //去遛狗

        const val EVENT_TYPE_REFINSH = 0xFFA112 //刷新数据
        const val EVENT_CAR_NUM = 0xFFA103 //更新购物车数量
        const val EVENT_HOME_FINISH = 0xFFA110 //关闭首页
        const val EVENT_HOME_FRUITS = 0xFFA111 //去逛逛
        const val EVENT_PAY_WX_SUC = 0xFFA113 //微信支付完成

    }

    /**
     * A duplicate key replaces the earlier value.
     */
    fun put(key: String, value: Any):EventBean {
        map.put(key,value)
        return this
    }

    /**
     * Returns null when the key was never put.
     */
    operator fun get(key: String) = map.get(key)
}
