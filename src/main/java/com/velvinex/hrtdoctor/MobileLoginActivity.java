/*
 * Signs the current user in with their phone number and a one-time code sent to it. The number
 * field is locked and filled from the stored user info. GetCode asks the server to send a code,
 * and on success it starts a 60-second countdown. A Timer thread decrements time each second and
 * posts to a Handler, which redraws the get-code button on the activity's thread. A successful
 * login saves the returned User to the local database, preferences and application state, updates
 * the device token, and opens MainActivity.
 */
package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.User;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.velvinex.hrtdoctor.utils.PreferencesManager;
import com.zhy.http.okhttp.callback.StringCallback;

import net.tsz.afinal.FinalDb;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class MobileLoginActivity extends BaseNewActivity {

    /**
     * Sent as the message's what value. The handler callback redraws the button without checking
     * it.
     */
    private static final int HANDLER_TIMER = 100;
    private static final int MAX_RESEND_TIME = 60;
    private TextView getcode;
    private EditText mobile, code;
    private Timer timer;
    private MyTask timerTask = null;
    /**
     * Written on the UI thread when a countdown starts, and on the timer thread at each tick.
     */
    private volatile int time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("手机登录");
        setContentView(R.layout.activity_mobilelogin);
        getcode = findViewById(R.id.getcode);
        mobile = findViewById(R.id.mobile);
        code = findViewById(R.id.code);
        Button submit = findViewById(R.id.submit);

        mobile.setFocusable(false);
        mobile.setClickable(false);
        mobile.setFocusableInTouchMode(false);
        // The number cannot be edited here, so codes and login always use the stored user's
        // mobile.
        mobile.setText(HrtApplication.getUserinfo().getMobile());

        getcode.setOnClickListener(view -> GetCode());

        submit.setOnClickListener(view -> {
            HideKeyboard(mobile);
            HideKeyboard(code);
            if (TextUtils.isEmpty(mobile.getText())) {
                showToast("请填写手机号码");
                return;
            }
            if (TextUtils.isEmpty(code.getText())) {
                showToast("请填写验证码");
                return;
            }

            showProgressDialog(getString(R.string.submitting));
            NetworkController.MobileLogin(mobile.getText().toString(), code.getText().toString(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    dismissProgressDialog();
                    showToast(getString(R.string.networkerror));
                }

                @Override
                public void onResponse(String s, int i) {
                    dismissProgressDialog();
                    BaseResponse<User> response = JsonUtils.fromJson(s, new TypeToken<BaseResponse<User>>() {
                    }.getType());
                    if (response.isResult()) {
                        User user = response.getData();
                        // Saves the returned user into the local "hrtdoctor" database before the
                        // id goes to preferences and the user goes into application state.
                        FinalDb mDb = FinalDb.create(MobileLoginActivity.this, "hrtdoctor", false); // 是否调试模式
                        mDb.save(user);

                        PreferencesManager.getInstance(MobileLoginActivity.this).setUserid(user.getUserid());
                        HrtApplication.setUserinfo(user);
                        HrtApplication.getInstance().DoUpdateDeviceToken();

                        Intent intent = new Intent(MobileLoginActivity.this, MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP returns to a MainActivity already in the task
                        // instead of stacking a new one on the login screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(response.getMessage());
                    }
                }
            });

        });


    }

    /**
     * Built as a field, so it is bound to the looper of the thread creating the activity. The
     * button changes made here therefore run off the timer thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Example: time=60 gives a first tick showing "59 秒", and ticks continue down to "1
            // 秒". The tick that makes time 0 re-enables the button, and the next tick takes time
            // to -1 and cancels the task.
            if (time < 1) {
                getcode.setEnabled(true);
                getcode.setText("获取验证码");
                getcode.setTextColor(Color.parseColor("#333333"));
            } else {
                getcode.setText(String.format("%d 秒", time));
                getcode.setEnabled(false);
                getcode.setTextColor(Color.parseColor("#999999"));
            }
            return true;
        }
    });

    private void GetCode() {
        HideKeyboard(mobile);
        HideKeyboard(code);
        String phonenum = mobile.getText().toString();
        if (phonenum.length() == 0) {
            showToast("请填写手机号码");
            return;
        }

        showProgressDialog(getString(R.string.getcoding));
        NetworkController.getCode(phonenum, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                dismissProgressDialog();
                showToast(getString(R.string.networkerror));
            }

            @Override
            public void onResponse(String s, int i) {
                dismissProgressDialog();
                BaseResponse<String> response = JsonUtils.fromJson(s, new TypeToken<BaseResponse<String>>() {
                }.getType());
                if (response.isResult()) {
                    showToast(response.getMessage());
                    time = MAX_RESEND_TIME;
                    timerTask = new MyTask();
                    // A second successful request cancels the old timer, so only one task
                    // decrements time and the count still falls by one per second.
                    if (timer != null) timer.cancel();
                    // A daemon Timer, so its thread does not keep the process alive. The first
                    // tick runs at once, then one runs every 1000 ms.
                    timer = new Timer(true);
                    timer.schedule(timerTask, 0, 1 * 1000);  //每隔1秒刷新一次
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    class MyTask extends TimerTask {
        @Override
        public void run()   //定时器线程 run 方法
        {
            time--;
            if (time < 0) {
                this.cancel();  //时间到，定时器线程退出
            } else {
                handler.sendEmptyMessage(HANDLER_TIMER); //刷新界面
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        if (timer != null) timer.cancel();
    }
}
