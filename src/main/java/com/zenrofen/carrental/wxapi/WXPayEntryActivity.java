/*
 * Shows a blank, title-less window while the WeChat SDK delivers a payment callback, then closes
 * it and relays the outcome as a "com.zenrofen.type.Payment" notification marked "success" or
 * "fail". Both onCreate and onNewIntent pass the incoming intent to the SDK, which then calls
 * onResp. It depends on WxpayHandler.payV2 having stored the app id beforehand.
 */
package com.zenrofen.carrental.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenrofen.carrental.util.BroadcastHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives WeChat Pay results and broadcasts them to the payment page.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new LinearLayout(this));

        // APP_ID is static and set by WxpayHandler.payV2; if that has not run in this process it
        // is still the empty string.
        api = WXAPIFactory.createWXAPI(this, WxpayHandler.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the newest callback when this
        // activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this); // 必须调用此句话
    }

    @Override
    public void onReq(BaseReq req) {
    }

    // 授权回调,交易回调
    @Override
    public void onResp(BaseResp resp) {
        // finish only schedules closing, so the broadcast below still runs.
        finish();
        // 返回给对应页面
        Map<String, String> resultMap = new HashMap<>();
        // An errCode of 0 counts as success and is sent with an empty map; any other code adds a
        // "message" entry.
        if (0 == resp.errCode) {
            BroadcastHandler.sendNotify("com.zenrofen.type.Payment", "success",
                    resultMap);
        } else {
            // getErrName ignores the code, so every failure carries the same text.
            resultMap.put("message", getErrName(resp.errCode));
            BroadcastHandler.sendNotify("com.zenrofen.type.Payment", "fail", resultMap);
        }
    }

    /**
     * Returns the message shown for a failed payment; the code is not distinguished.
     */
    public String getErrName(int code) {
        String errname = "支付错误!";
        return errname;
    }
}
