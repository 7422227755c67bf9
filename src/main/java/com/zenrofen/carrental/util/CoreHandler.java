/*
 * Keeps process-wide static state: the Application passed to init, a lifecycle-callback tracker of
 * open activities, and the signed-in user, cached in a field and backed by private preferences.
 * init must run before any user or preference access, because those calls read app. The sign-in
 * flows open LoginActivity and park one Runnable, which a login-type broadcast receiver runs once.
 * exitLogin clears the user and sends a sign-out notification. updateUserInfo sends the user to
 * the server and saves it locally only after a success code, and the progress HUD helpers post
 * their view work to the UI thread.
 */
package com.zenrofen.carrental.util;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.github.zlprogresshud.ZLProgressHUD;
import com.zenrofen.carrental.activity.LoginActivity;
import com.zenrofen.carrental.model.UserDTO;
import com.zenrofen.carrental.web.BaseResponse;
import com.zenrofen.carrental.web.TYBaseResponse;
import com.zenrofen.carrental.web.TYService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static app-wide state: the Application, the tracked activity stack and the signed-in user, which
 * is cached in memory and persisted as JSON under "zenrofen"/"userInfo".
 */
public class CoreHandler {
    static final String _Key_Zenrofen = "zenrofen";
    static final String _Key_UserInfo = "userInfo";
    /**
     * Set only by init. getUserInfo, setUserInfo, onTerminate and PreferenceManager dereference
     * it, so calling them before init throws a NullPointerException.
     */
    public static Application app;
    /**
     * Registered in init and removed in onTerminate. getBeforeActivity treats the last list entry
     * as the newest activity, and showProgress asks this tracker for the top one.
     */
    private static MyActivityLifecycleCallbacks activities = new MyActivityLifecycleCallbacks();

    public static void init(Application application) {
        app = application;
        app.registerActivityLifecycleCallbacks(activities);
    }

    // Collects the activities below the given one in the stack, stopping at the first of mainClass.
    public static <T> List<Activity> getBeforeActivity(Activity activity, Class<T> mainClass) {
        List<Activity> acts = new ArrayList<>();
        // Scans down from the newest entry for the same instance; if it is absent, index ends at
        // -1.
        int index = activities.getActivities().size() - 1;
        while (index >= 0) {
            if (activities.getActivities().get(index) == activity) break;
            index--;
        }
        // Index 0 (nothing below it) or -1 (not found) returns an empty list. Example: with stack
        // [Main, A, B, C], activity C and mainClass Main, the walk collects B, then A, and stops
        // at Main, giving [B, A]. With no Main entry it runs to the bottom of the stack.
        if (index > 0) {
            index = index - 1;
            while (index >= 0) {
                Activity a = activities.getActivities().get(index);
                // The class must match exactly, so an instance of a subclass of mainClass is
                // collected rather than stopping the walk.
                if (a.getClass() == mainClass) {
                    break;
                } else {
                    acts.add(a);
                    index--;
                }
            }
        }
        return acts;
    }

    /**
     * Finishes the activities from getBeforeActivity, nearest first, and leaves both the given
     * activity and the mainClass one open.
     */
    public static <T> void releaseBeforeActivity(Activity activity, Class<T> mainClass) {
        List<Activity> acts = getBeforeActivity(activity, mainClass);
        for (Activity a : acts) {
            a.finish();
        }
    }

    /**
     * One pending callback shared by loginRunner and relogin. A later call replaces an earlier
     * one, and the receiver is created and registered only once.
     */
    static Runnable loginHandler = null;
    static BroadcastReceiver loginReceiver = null;
    /**
     * Runs handler at once when signed in. Otherwise it stores the handler and opens
     * LoginActivity, and the handler runs on the next "com.zenrofen.type.login" broadcast.
     */
    public static void loginRunner(Context context, Runnable handler) {
        if (!isLoginIn()) {
            loginHandler = handler;
            if (loginReceiver == null) {
                loginReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The intent's action is ignored, so the first login-type broadcast after
                        // parking runs the handler. Clearing it afterwards makes each parked
                        // handler run at most once.
                        if (loginHandler != null) {
                            loginHandler.run();
                            loginHandler = null;
                        }
                    }
                };
                BroadcastHandler.registerReceiver(BroadcastHandler._Type_Login, loginReceiver);
            }
            Intent i = new Intent(context, LoginActivity.class);
            context.startActivity(i);
        } else if (handler != null) {
            handler.run();
        }
    }

    /**
     * Parks the handler and sets up the receiver as loginRunner does, but opens LoginActivity even
     * when a user is already signed in.
     */
    public static void relogin(Context context, Runnable handler) {
        loginHandler = handler;
        if (loginReceiver == null) {
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (loginHandler != null) {
                        loginHandler.run();
                        loginHandler = null;
                    }
                }
            };
            BroadcastHandler.registerReceiver(BroadcastHandler._Type_Login, loginReceiver);
        }
        Intent i = new Intent(context, LoginActivity.class);
        context.startActivity(i);
    }

    public static void toLoginActivity(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public static void exitLogin(Context context) {
        // Clears the cache and preferences before notifying, so receivers that call isLoginIn see
        // the signed-out state.
        setUserInfo(null);
        BroadcastHandler.sendNotify(BroadcastHandler._Type_Login, ZenrofenConsts._Action_Signout, null);
    }

    /**
     * Null means either not loaded yet or signed out; while it is null, every getUserInfo call
     * reads preferences again.
     */
    static UserDTO userInfo = null;
    public static UserDTO getUserInfo() {
        if (userInfo == null) {
            SharedPreferences preference = app.getSharedPreferences(_Key_Zenrofen, Context.MODE_PRIVATE);
            String json = preference.getString(_Key_UserInfo, "");
            // A missing key yields the empty default and leaves the cache null. A stored user
            // whose userid is empty is discarded, so callers get null.
            if (!StringUtils.isEmpty(json)) {
                userInfo = JSON.parseObject(json, UserDTO.class);
                if (userInfo != null && com.blankj.utilcode.util.StringUtils.isEmpty(userInfo.getUserid()))
                    userInfo = null;
            }
        }
        return userInfo;
    }

    public static void setUserInfo(UserDTO user) {
        SharedPreferences preference = app.getSharedPreferences(_Key_Zenrofen, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // The cache is updated before the write. commit writes synchronously, and its boolean
        // result is ignored.
        userInfo = user;
        if (user == null) {
            editor.remove(_Key_UserInfo);
        }
        else {
            editor.putString(_Key_UserInfo, JSON.toJSONString(user));
        }
        editor.commit();
    }

    public static void updateUserInfo(UserDTO user, Runnable handler) {
        // Sends and then persists the given user; persisting and the handler happen only when
        // resultCode is the string "0".
        TYService.updateUser(user, new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse body = response.body();
                // Parses the body's data field as a TYBaseResponse; a null body passes null.
                TYBaseResponse tyResponse = JSON.parseObject(body != null ? body.getData() : null, new TypeReference<TYBaseResponse>(){});
                if (tyResponse != null && Objects.equals(tyResponse.getResultCode(), "0")) {
                    setUserInfo(user);
                    if (handler != null)
                        handler.run();
                } else {
                    // Shows the server's result message, or the fixed fallback text when that
                    // message is empty or nothing parsed. The stored user is left unchanged.
                    ToastUtils.showLong(tyResponse != null && !com.blankj.utilcode.util.StringUtils.isEmpty(tyResponse.getResultMsg())?tyResponse.getResultMsg():"未知错误");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // On a transport failure the same fallback text is used when the throwable has no
                // message, and no local state changes.
                ToastUtils.showLong(t.getLocalizedMessage() != null?t.getLocalizedMessage():"未知错误");
            }
        });
    }

    public static boolean isLoginIn() {
        UserDTO user = getUserInfo();
        // getUserInfo already drops users with an empty userid; this check repeats that test on
        // the returned object.
        return (user != null) && !StringUtils.isEmpty(user.getUserid());
    }

    public static void onTerminate() {
        app.unregisterActivityLifecycleCallbacks(activities);
    }

    public static ZLProgressHUD showProgress(final String msg) {
        // Returns null when no activity is tracked. The HUD is built on the calling thread but
        // shown on the UI thread, so the returned object may not be visible yet.
        Activity activity = activities.getTopActivity();
        if (activity != null) {
            final ZLProgressHUD hud = new ZLProgressHUD(activity);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hud.showWithStatus(msg);
                }
            });
            return hud;
        } else {
            return null;
        }
    }

    public static void hideProgress(final ZLProgressHUD hud) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Accepts null, so the result of showProgress can be passed straight in.
                if (hud != null)
                    hud.dismiss();
            }
        });
    }

    public static void toast(String msg) {
        // A null or empty message shows the fallback text instead.
        if (com.blankj.utilcode.util.StringUtils.isEmpty(msg))
            ToastUtils.showLong("未知错误");
        else
            ToastUtils.showLong(msg);
    }
}
