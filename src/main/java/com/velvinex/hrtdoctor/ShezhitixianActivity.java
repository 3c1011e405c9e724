/*
 * Collects a withdrawal account's verification code, real name and ID number, and submits them
 * together with the logged-in user's mobile number and an openid passed in by the caller. Getting
 * a code sends a request for the displayed number. On success it starts a one-second timer on a
 * background thread; each tick decrements the shared countdown and posts to a main-thread handler,
 * which turns the code button into a disabled countdown label or re-enables it. Submitting checks
 * the three fields and closes the screen only when the server reports success.
 */
package com.velvinex.hrtdoctor;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class ShezhitixianActivity extends BaseNewActivity {
    private TextView mobile;
    private EditText xingming;
    private EditText shenfenzheng;
    private EditText code;
    private TextView getcode;
    private Timer timer;
    private MyTask timerTask;
    /**
     * Runs on the main thread, so it is where the button changes. It reads time and shows the
     * remaining seconds with the button disabled and grey, or the original label with the button
     * enabled and dark once time drops below 1.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (time < 1) {
                getcode.setEnabled(true);
                getcode.setText("获取验证码");
                getcode.setTextColor(Color.parseColor("#333333"));
            } else {
                getcode.setText(String.format("%d秒", time));
                getcode.setEnabled(false);
                getcode.setTextColor(Color.parseColor("#999999"));
            }
            return true;
        }
    });

    private static final int HANDLER_TIMER = 100;
    private static final int MAX_RESEND_TIME = 60;
    /**
     * Written by the timer thread and read by the handler on the main thread, hence volatile.
     */
    private volatile int time;
    private String openid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("提现账户信息");
        setContentView(R.layout.activity_shezhitixian);
        // Passed unchanged to the submit request; getStringExtra yields null when the caller
        // supplied no such extra.
        openid = getIntent().getStringExtra("openid");
        mobile = findViewById(R.id.mobile);
        xingming = findViewById(R.id.xingming);
        shenfenzheng = findViewById(R.id.shenfenzheng);
        code = findViewById(R.id.code);
        getcode = findViewById(R.id.getcode);

        getcode.setOnClickListener(
                (View view) -> GetCode()
        );

        // The mobile field is filled from the cached user rather than typed. Both the code request
        // and the submit read the number back from this view.
        mobile.setText(HrtApplication.getUserinfo().getMobile());
        TextView submit = findViewById(R.id.submit);
        submit.setOnClickListener(
                (View view) -> {
                    HideKeyboard(code);
                    HideKeyboard(xingming);
                    HideKeyboard(shenfenzheng);

                    final String codeText = code.getText().toString();
                    final String xingmingText = xingming.getText().toString();
                    final String shenfenzhengText = shenfenzheng.getText().toString();

                    // The checks run in this order and stop at the first empty field, so each tap
                    // shows at most one prompt and sends no request.
                    if (TextUtils.isEmpty(code.getText())) {
                        showToast("请填写验证码");
                        return;
                    }
                    if (TextUtils.isEmpty(xingming.getText())) {
                        showToast("请填写真实姓名");
                        return;
                    }
                    if (TextUtils.isEmpty(shenfenzheng.getText())) {
                        showToast("请填写身份证号码");
                        return;
                    }

                    showProgressDialog(getString(R.string.submitting));
                    NetworkController.AddBankAccount(
                            mobile.getText().toString(), codeText, xingmingText, shenfenzhengText, openid,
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
                                    BaseResponse<String> baseResponse = JsonUtils.fromJson(response, type);
                                    // Success and failure both show the server's message; only
                                    // success closes the screen.
                                    if (baseResponse.isResult()) {
                                        showToast(baseResponse.getMessage());
                                        finish();
                                    } else {
                                        showToast(baseResponse.getMessage());
                                    }
                                }
                            }
                    );
                }
        );
    }

    /**
     * Runs on the timer's thread. Starting from 60, the first run fires at once and makes it 59,
     * so the label counts from 59秒 down to 1秒. The run that reaches 0 posts a message that
     * re-enables the button, and the next run, at -1, cancels the task without posting.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            time--;
            if (time < 0) {
                cancel();
            } else {
                // 间接修改UI
                handler.sendEmptyMessage(HANDLER_TIMER);
            }
        }

    }

    /**
     * Requests a code for the displayed number. An empty number stops with a prompt before any
     * request is sent.
     */
    private void GetCode() {
        HideKeyboard(code);
        HideKeyboard(xingming);
        HideKeyboard(shenfenzheng);
        String mobileText = mobile.getText().toString();
        if (mobileText.length() == 0) {
            showToast("请填写手机号码");
            return;
        }
        showProgressDialog(getString(R.string.getcoding));
        NetworkController.getCode(
                mobileText,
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
                        BaseResponse<String> baseResponse = JsonUtils.fromJson(response, type);
                        if (baseResponse.isResult()) {
                            showToast(baseResponse.getMessage());

                            // 获得验证码，开始倒计时
                            time = MAX_RESEND_TIME;
                            timerTask = new MyTask();
                            // Any earlier timer is cancelled before the new one starts; otherwise
                            // two tasks would each decrement time and the countdown would run
                            // twice as fast.
                            if (timer != null) timer.cancel();
                            // Daemon timer, so its thread alone does not keep the process alive.
                            timer = new Timer(true);
                            timer.schedule(timerTask, 0, 1000);

                        } else {
                            showToast(baseResponse.getMessage());
                        }
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        if (timer != null) timer.cancel();
    }
}
