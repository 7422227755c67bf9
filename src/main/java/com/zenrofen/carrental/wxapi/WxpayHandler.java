/*
 * Starts a WeChat Pay request from a JSON payload. It parses the payload into a PayReq, registers
 * the payload's appId, stores that id in APP_ID for WXPayEntryActivity, and checks that the
 * installed WeChat supports payment. It then sends the request, showing a toast if the check or
 * the send fails.
 */
package com.zenrofen.carrental.wxapi;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenrofen.carrental.activity.PaymentActivity;

public class WxpayHandler {

    public static String APP_ID = "";

    static final String TAG = "WxpayHandler";

    public static void payV2(final PaymentActivity activity, String param) {
        // Fields in param are filled into PayReq by matching names.
        PayReq obj = JSON.parseObject(param, PayReq.class);
        // No app id here; the payload's appId is registered next and kept for WXPayEntryActivity.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
        msgApi.registerApp(obj.appId);
        // Overwritten on every call; WXPayEntryActivity reads it when it is created.
        APP_ID = obj.appId;

        // minimum WeChat API level that supports payment
        boolean isPaySupported = msgApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        if (!isPaySupported) {
            Toast.makeText(activity, "请更新微信客户端", Toast.LENGTH_SHORT).show();
            // Returning here sends nothing, so no payment callback follows.
            return;
        }

        // The payment result arrives later through WXPayEntryActivity.onResp; this return value
        // only reports whether the request was handed off.
        boolean isOk = msgApi.sendReq(obj);// 调用微信支付
        if (!isOk) {
            Toast.makeText(activity, "支付失败，请查看是否重复支付",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
