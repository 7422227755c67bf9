/*
 * Sends and receives broadcasts limited to this app, using the type constants below as intent
 * actions. sendNotify stores the action string under the extra key "action", copies each attach
 * entry as a string extra, and restricts delivery to the app's own package. registerReceiver
 * listens for one type on the application context and marks the receiver as not exported on
 * Android 13 and later. The receiver it returns is the one removeReceiver later needs.
 */
package com.zenrofen.carrental.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.Map;
import java.util.Set;

public class BroadcastHandler {
    public static final String _Type_Login = "com.zenrofen.type.login";
    public static final String _Type_Location = "com.zenrofen.type.place";
    public static final String _Type_Recomm = "com.zenrofen.type.recomm";
    public static final String _Type_order = "com.zenrofen.type.order";
    public static final String _Type_ShortMore = "com.zenrofen.type.shortmore";
    public static final String _Type_FreeMore = "com.zenrofen.type.freemore";
    public static final String _Type_Permission = "com.zenrofen.type.Permission";
    public static final String _Type_Payment = "com.zenrofen.type.Payment";

    public static void sendNotify(String type, String action, Map<String, String> attach) {
        Intent intent = new Intent(type);
        intent.setPackage(CoreHandler.app.getPackageName());
        intent.putExtra("action", action);
        if (attach != null) {
            Set<Map.Entry<String, String>> entries = attach.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // Entries are added after the "action" extra, so an attach key named action
                // replaces it.
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        CoreHandler.app.sendBroadcast(intent);
    }

    public static BroadcastReceiver registerReceiver(String type, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CoreHandler.app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            CoreHandler.app.registerReceiver(receiver, filter);
        }
        return receiver;
    }

    public static void removeReceiver(BroadcastReceiver receiver) {
        // Must be given a receiver that was registered through registerReceiver; Android throws
        // IllegalArgumentException for a receiver that is not registered.
        CoreHandler.app.unregisterReceiver(receiver);
    }
}
