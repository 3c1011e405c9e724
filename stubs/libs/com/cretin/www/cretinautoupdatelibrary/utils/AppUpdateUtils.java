// Stand-in for cretin auto-update's AppUpdateUtils: GETs the configured URL (URL data source) with OkHttp,
// compares its "versionCode" with the installed one and tells the listeners (main thread) whether it is the latest.
package com.cretin.www.cretinautoupdatelibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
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
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AppUpdateInfoListener> listeners = new ArrayList<>();

    public static void init(Context context, UpdateConfig config) {
        sContext = context.getApplicationContext();
        sConfig = config;
    }

    public static AppUpdateUtils getInstance() {
        return INSTANCE;
    }

    public AppUpdateUtils addAppUpdateInfoListener(AppUpdateInfoListener listener) {
        listeners.add(listener);
        return this;
    }

    public void checkUpdate() {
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
                    int latest = new JSONObject(response.body().string()).getInt("versionCode");
                    int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    final boolean isLatest = latest <= installed;
                    main.post(() -> {
                        for (AppUpdateInfoListener listener : new ArrayList<>(listeners)) {
                            listener.isLatestVersion(isLatest);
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
}
