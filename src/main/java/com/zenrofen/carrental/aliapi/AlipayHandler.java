/*
 * Runs an Alipay order on a background thread and turns the SDK's result map into an app
 * broadcast. payV2 starts a new thread that calls the blocking PayTask, then posts the result map
 * to a shared static Handler. That Handler reads the status and sends the success or failure
 * notice.
 */
package com.zenrofen.carrental.aliapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.zenrofen.carrental.util.BroadcastHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs an Alipay payment on a worker thread and reports the result as a "com.zenrofen.type.Payment"
 * broadcast with "success" or "fail".
 */
public class AlipayHandler {
    /**
     * Message codes for mHandler; payV2 sends only SDK_PAY_FLAG.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private static Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked") PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getMemo();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    HashMap<String, String> hashMap = new HashMap<>();
                    // TextUtils.equals accepts null, so a missing status counts as failure. A
                    // failure carries the memo text as its "message" entry, while success carries
                    // no extra data.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        BroadcastHandler.sendNotify("com.zenrofen.type.Payment", "success", null);
                    } else {
                        hashMap.put("message", resultInfo);
                        BroadcastHandler.sendNotify("com.zenrofen.type.Payment", "fail", hashMap);
                    }
                    break;
                }
                // This branch reads the authorization status but sends no broadcast.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultInfo = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        TextUtils.equals(authResult.getResultCode(), "200");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付业务
     */
    public static void payV2(Activity activity, String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask blocks until the payment flow ends, which is why it runs on this worker
                // thread; true asks the SDK to show its loading indicator.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map goes back through mHandler, so the broadcast is sent from the
                // handler's thread rather than from this worker.
                mHandler.sendMessage(msg);
            }
        };

        // Each call starts its own thread, and no reference to it is kept.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
