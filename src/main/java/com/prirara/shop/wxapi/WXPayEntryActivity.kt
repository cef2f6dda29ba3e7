package com.prirara.shop.wxapi

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.dratetix.base.entity.EventBean
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

/**
 * WeChat hands the answer of a payment (sent by WebX5Activity.weixinPayment) to this screen. A paid
 * order posts EVENT_PAY_WX_SUC, on which the payment page tells the web page; either way the
 * screen closes at once. It shows nothing, so it has no layout.
 */
class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private val api: IWXAPI by lazy { WXAPIFactory.createWXAPI(this, WXEntryActivity.APP_ID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // errCode 0 paid; -1 failed, -2 cancelled: the web page keeps the order unpaid.
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX &&
                resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(EventBean(EventBean.EVENT_PAY_WX_SUC))
        }
        finish()
    }
}
