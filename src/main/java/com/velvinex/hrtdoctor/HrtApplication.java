/*
 * Runs once when the process starts. It stores the instance and screen width, sets up toasts and
 * update checks, and registers for push without waiting for the result. It then restores the
 * logged-in user from the local database, using the user id kept in preferences. Static getters
 * expose the instance and the user, and getToken works from that user. The push token comes in
 * later through a callback, which fires a broadcast, and DoUpdateDeviceToken can only send the
 * token once it has arrived.
 */
package com.velvinex.hrtdoctor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cretin.www.cretinautoupdatelibrary.model.TypeConfig;
import com.cretin.www.cretinautoupdatelibrary.model.UpdateConfig;
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils;
import com.hjq.toast.ToastUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.User;
import com.velvinex.hrtdoctor.utils.PreferencesManager;
import com.zhy.http.okhttp.callback.StringCallback;

import net.tsz.afinal.FinalDb;

import okhttp3.Call;

/**
 * Process-wide state: the logged-in user (restored from the "hrtdoctor" database at start), the
 * push device token, share texts and the flags of the institution picker.
 */
public class HrtApplication extends Application {
    /**
     * Set in onCreate, so getInstance and getContext only work after the application has been
     * created.
     */
    private static HrtApplication instance;
    /**
     * Static and null until onCreate finds a match or setUserinfo is called; getToken treats null
     * as logged out.
     */
    private static User userinfo;
    /**
     * Width in pixels, read once when the process starts.
     */
    public static int screenWidth;
    /**
     * The code of the last WeChat authorisation, set by the WeChat callback screen.
     */
    public static WeixinCode weixincode;
    public boolean has_show_yiliaogouselecter;
    public boolean can_show_yiliaogouselecter;
    public String shareTitle;
    public String shareContent;
    /**
     * Null until push registration succeeds; DoUpdateDeviceToken does nothing while it is null.
     */
    private String deviceToken;

    public static class WeixinCode {
        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        ToastUtils.init(this);
        // A new device token is sent for the logged-in user by MainActivity's receiver.
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String token) {
                deviceToken = token;
                // The broadcast carries no extras; it only signals that the token is now
                // available.
                sendBroadcast(new Intent("com.velvinex.hrtdoctor.action.UPDATE_STATUS"));
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
        AppUpdateUtils.init(this, new UpdateConfig()
                .setDataSourceType(TypeConfig.DATA_SOURCE_TYPE_URL)
                .setBaseUrl(System.getProperty("hrt.api.base", "https://api.service.example") + "/app/version"));
        // A stored id of 0 or less means nobody is logged in, and the database is not read at all.
        int userid = getUserid();
        if (userid > 0) {
            // Every stored user is scanned: if several share the id, the last one found wins, and
            // if none match, userinfo stays null.
            for (User user : FinalDb.create(this, "hrtdoctor", false).findAll(User.class)) {
                if (user.getUserid() == userid) {
                    userinfo = user;
                }
            }
        }
    }

    public static HrtApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Needs onCreate to have run, because instance is null before that.
        return instance.getApplicationContext();
    }

    public static User getUserinfo() {
        return userinfo;
    }

    public static void setUserinfo(User user) {
        userinfo = user;
    }

    public int getUserid() {
        return PreferencesManager.getInstance(this).getUserid();
    }

    /**
     * The session token of the logged-in user, "" when nobody is logged in.
     */
    public String getToken() {
        // A logged-in user whose token is null also gives "".
        return userinfo != null && userinfo.getToken() != null ? userinfo.getToken() : "";
    }

    /**
     * Tells the backend this device's push token; nothing is sent before push registration gave
     * one.
     */
    public void DoUpdateDeviceToken() {
        if (deviceToken == null) {
            return;
        }
        // Sends the platform as "android" along with the version code, turned into a string, and
        // the version name; the reply is ignored on success and on failure alike.
        NetworkController.DoUpdateDeviceToken(deviceToken, "android", String.valueOf(BuildConfig.VERSION_CODE),
                BuildConfig.VERSION_NAME, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                    }
                });
    }
}
