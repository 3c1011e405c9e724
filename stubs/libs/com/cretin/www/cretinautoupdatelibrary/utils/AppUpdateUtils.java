// Stand-in for cretin auto-update's AppUpdateUtils: GETs the configured URL (URL data source) with OkHttp,
// compares its "versionCode" with the installed one and tells the listeners (main thread) whether it is the latest.
// A newer version is offered in a dialog over the resumed screen; its update button hands the answer's
// "downloadUrl" to the system (downloading and installing are the system's).
package com.cretin.www.cretinautoupdatelibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cretin.www.cretinautoupdatelibrary.interfaces.AppUpdateInfoListener;
import com.cretin.www.cretinautoupdatelibrary.model.TypeConfig;
import com.cretin.www.cretinautoupdatelibrary.model.UpdateConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppUpdateUtils {
    private static final AppUpdateUtils INSTANCE = new AppUpdateUtils();
    private static Context sContext;
    private static UpdateConfig sConfig;
    private static Activity sResumed;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AppUpdateInfoListener> listeners = new ArrayList<>();

    public static void init(Context context, UpdateConfig config) {
        sContext = context.getApplicationContext();
        sConfig = config;
        ((Application) sContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) { sResumed = activity; }
            public void onActivityPaused(Activity activity) { if (sResumed == activity) sResumed = null; }
            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static AppUpdateUtils getInstance() {
        return INSTANCE;
    }

    public AppUpdateUtils addAppUpdateInfoListener(AppUpdateInfoListener listener) {
        listeners.add(listener);
        return this;
    }

    public void checkUpdate() {
        // Any data source type but URL makes this return without checking, while the library also
        // reads update data that the app supplies directly.
        if (sConfig == null || sConfig.getDataSourceType() != TypeConfig.DATA_SOURCE_TYPE_URL || sConfig.getBaseUrl() == null) {
            return;
        }
        final Context context = sContext;
        client.newCall(new Request.Builder().url(sConfig.getBaseUrl()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject answer = new JSONObject(response.body().string());
                    int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    final boolean isLatest = answer.getInt("versionCode") <= installed;
                    main.post(() -> {
                        for (AppUpdateInfoListener listener : new ArrayList<>(listeners)) {
                            listener.isLatestVersion(isLatest);
                        }
                        if (!isLatest && sResumed != null) {
                            offer(sResumed, answer.optString("versionName"), answer.optString("downloadUrl"));
                        }
                    });
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    // An unreadable answer is treated like no answer.
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * A plain system dialog with fixed Chinese texts stands in for the library's configurable
     * update screens.
     */
    private static void offer(Activity activity, String versionName, String downloadUrl) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("新版本 " + versionName + " 已发布，是否更新？")
                .setPositiveButton("立即更新", (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))))
                .setNegativeButton("以后再说", null)
                .show();
    }
}
