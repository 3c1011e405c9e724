/*
 * Builds the settings screen. Each row opens another screen, opens the shared web view screen with
 * a title and page address, or acts in place. Clearing the cache and checking for updates happen
 * in place. Logging out asks for confirmation and sends a logout request; only when the server
 * reports success does it wipe the stored user and restart from the splash screen. The cache size
 * label is filled once when the screen opens and again after each clear, and it is hidden whenever
 * computing the size throws.
 */
package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils;
import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.User;
import com.velvinex.hrtdoctor.utils.CleanMessageUtil;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.velvinex.hrtdoctor.utils.PreferencesManager;
import com.zhy.http.okhttp.callback.StringCallback;

import net.tsz.afinal.FinalDb;

import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * Settings screen that relies on inherited helpers for the top bar, toasts and the progress dialog
 * used by the logout flow.
 */
public class ShezhiActivity extends BaseNewActivity {

    /**
     * Kept as a field rather than a local because the clear-cache listener updates it long after
     * onCreate has returned.
     */
    private TextView huancunsize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("设置");
        setContentView(R.layout.shezhi);

        TextView changePassword = findViewById(R.id.xiugaimima);
        TextView about = findViewById(R.id.guanyuxitong);
        TextView editInfo = findViewById(R.id.xiugaiziliao);
        TextView userAgreement = findViewById(R.id.yonghuxieyi);
        TextView privacyPolicy = findViewById(R.id.yinsizhence);
        Button logoutButton = findViewById(R.id.tuichu);
        RelativeLayout clearCache = findViewById(R.id.qinglihuancun);
        huancunsize = findViewById(R.id.huancunsize);
        TextView checkUpdate = findViewById(R.id.jiancegengxin);
        TextView editAvatar = findViewById(R.id.xiugaitouxiang);

        changePassword.setOnClickListener(
                (View view) -> startActivity(new Intent(ShezhiActivity.this, EditpassActivity.class))
        );
        findViewById(R.id.zhifumima).setOnClickListener((View view) -> startActivity(new Intent(ShezhiActivity.this, PaypasswordActivity.class)));
        findViewById(R.id.shoujidenglu).setOnClickListener((View view) -> startActivity(new Intent(ShezhiActivity.this, MobileLoginActivity.class)));
        // Edit info, user agreement and privacy policy all open the web view with sharing turned
        // off through the canshare extra; only the title and page address differ.
        editInfo.setOnClickListener(
                (View view) -> {
                    Intent intent = new Intent(ShezhiActivity.this, WebviewActivity.class);
                    intent.putExtra("title", "修改资料");
                    intent.putExtra("url", "https://portal.example/wap/index/userinfo");
                    intent.putExtra("canshare", false);
                    startActivity(intent);
                }
        );

        userAgreement.setOnClickListener(
                (View view) -> {
                    Intent intent = new Intent(ShezhiActivity.this, WebviewActivity.class);
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("url", "https://portal.example/portal/page/index/id/63");
                    intent.putExtra("canshare", false);
                    startActivity(intent);
                }
        );
        privacyPolicy.setOnClickListener(
                (View view) -> {
                    Intent intent = new Intent(ShezhiActivity.this, WebviewActivity.class);
                    intent.putExtra("title", "隐私政策");
                    intent.putExtra("url", "https://portal.example/portal/page/index/id/71");
                    intent.putExtra("canshare", false);
                    startActivity(intent);
                }
        );

        editAvatar.setOnClickListener(
                (View view) -> startActivity(new Intent(ShezhiActivity.this, EditAvatarActivity.class))
        );
        // Unlike the other web pages, the about page passes no canshare extra at all.
        about.setOnClickListener(
                (View view) -> {
                    Intent intent = new Intent(ShezhiActivity.this, WebviewActivity.class);
                    intent.putExtra("title", "关于");
                    intent.putExtra("url", "https://portal.example/portal/page/index/id/64");
                    startActivity(intent);
                }
        );
        clearCache.setOnClickListener(
                (View view) -> {
                    // The size is recomputed right after clearing rather than set to zero, so the
                    // label shows whatever the utility still counts. If reading it throws, the
                    // label is hidden instead of keeping the old value.
                    CleanMessageUtil.clearAllCache(ShezhiActivity.this);
                    showToast("清理成功");
                    try {
                        String size = CleanMessageUtil.getTotalCacheSize(ShezhiActivity.this);
                        huancunsize.setText(size);
                        huancunsize.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        huancunsize.setVisibility(View.GONE);
                    }
                }
        );

        logoutButton.setOnClickListener(
                (View view) -> {
                    // Because canceledOnTouchOutside is false, a tap outside does not close the
                    // dialog, so the choice is made through its buttons.
                    new MaterialDialog.Builder(this)
                            .title("提示信息")
                            .content("确定退出当前登录账号？")
                            .canceledOnTouchOutside(false)
                            .positiveText("确定")
                            .negativeText("取消")
                            .onPositive(
                                    (MaterialDialog dialog, DialogAction which) -> {
                                        // Both callbacks dismiss the progress dialog first, so it
                                        // does not stay up once the request has ended, whether it
                                        // failed or succeeded.
                                        showProgressDialog(getString(R.string.submitting));
                                        NetworkController.Logout(
                                                new StringCallback() {
                                                    @Override
                                                    public void onError(Call call, Exception e, int id) {
                                                        dismissProgressDialog();
                                                        showToast(getString(R.string.networkerror));
                                                    }

                                                    @Override
                                                    public void onResponse(String response, int id) {
                                                        dismissProgressDialog();
                                                        Type type = new TypeToken<BaseResponse<String>>() {
                                                        }
                                                                .getType();
                                                        // The body is parsed as a BaseResponse with a String
                                                        // payload; only its result flag and message are used
                                                        // here.
                                                        BaseResponse<String> baseResponse = JsonUtils.fromJson(response, type);
                                                        if (baseResponse.isResult()) {
                                                            // Local login state is cleared in three places
                                                            // before any screen closes: the in-memory user, the
                                                            // stored user id (set to 0) and every User row in
                                                            // the hrtdoctor database.
                                                            HrtApplication.setUserinfo(null);

                                                            PreferencesManager.getInstance(ShezhiActivity.this).setUserid(0);


                                                            FinalDb db = FinalDb.create(ShezhiActivity.this, "hrtdoctor", false);
                                                            db.deleteAll(User.class);

                                                            // The main screen is finished through its static
                                                            // instance and this screen finishes too. The splash
                                                            // screen then starts and picks login or main from
                                                            // the user id it reads.
                                                            MainActivity.getInstance().finish();
                                                            finish();
                                                            Intent intent = new Intent(ShezhiActivity.this, SplashActivity.class);
                                                            startActivity(intent);
                                                        } else {
                                                            // On failure nothing is cleared, the user stays
                                                            // logged in, and the server's message is shown.
                                                            showToast(baseResponse.getMessage());
                                                        }
                                                    }
                                                }
                                        );
                                    }
                            )
                            .onNegative(
                                    (MaterialDialog dialog, DialogAction which) -> dialog.dismiss()
                            )
                            .show();
                }
        );

        // The listener reacts only when the library reports the app is already current; nothing
        // here handles the other case.
        checkUpdate.setOnClickListener(
                (View view) -> AppUpdateUtils
                        .getInstance()
                        .addAppUpdateInfoListener(
                                (boolean isLatestVersion) -> {
                                    if (isLatestVersion) {
                                        showToast("已经是最新版了");
                                    }
                                }
                        )
                        .checkUpdate()
        );

        // Initial fill of the cache label under the same rule as after a clear: show the size, or
        // hide the label if computing it throws.
        try {
            String size = CleanMessageUtil.getTotalCacheSize(this);
            huancunsize.setText(size);
            huancunsize.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            huancunsize.setVisibility(View.GONE);
        }

    }
}
