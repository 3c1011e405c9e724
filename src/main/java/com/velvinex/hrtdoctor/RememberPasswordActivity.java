/*
 * Resets a forgotten password using a verification code sent to a phone number the user types in.
 * GetCode sends the request and, on success, starts a MyTask on a Timer. That task lowers the
 * shared time counter each second and posts to handler, which relabels and disables the getcode
 * button on the main thread until the count runs out. Submitting checks the fields in order, sends
 * phone, code and both password entries through NetworkController, and closes the screen when the
 * server reports success.
 */
package com.velvinex.hrtdoctor;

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
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class RememberPasswordActivity extends BaseNewActivity {
    private Timer timer;
    private MyTask timerTask;
    private final static int HANDLER_TIMER = 100;
    /**
     * Seconds the getcode button stays locked after a code is sent.
     */
    private final static int MAX_RESEND_TIME = 60;
    /**
     * Remaining seconds, written on the main thread and the timer thread; volatile so both see
     * current values.
     */
    private volatile int time;
    /**
     * Created on the main thread along with the activity, so its callback may change getcode. A
     * time below 1 restores the button, while other values show the remaining seconds with the
     * button disabled.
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

    /**
     * One run per second: from 60 the label goes 59 to 1. At 0 it still posts so the button is
     * re-enabled, and at -1 the task cancels itself.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            time--;
            if (time < 0) {
                cancel();
            } else {
                handler.sendEmptyMessage(HANDLER_TIMER);// 每隔一段时间向handler发一个empty消息
            }

        }

    }

    private TextView getcode;
    private EditText mobile;
    private EditText code;
    private EditText user_pass;
    private EditText confirm_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("找回密码");
        setContentView(R.layout.activity_remeberpassword);
        getcode = findViewById(R.id.getcode);
        mobile = findViewById(R.id.mobile);
        code = findViewById(R.id.code);
        user_pass = findViewById(R.id.user_pass);
        confirm_password = findViewById(R.id.confirm_password);
        Button submit = findViewById(R.id.submit);
        getcode.setOnClickListener(v -> {
            GetCode();
        });

        submit.setOnClickListener(v -> {
            HideKeyboard(mobile);
            HideKeyboard(code);
            HideKeyboard(user_pass);
            HideKeyboard(confirm_password);

            // Validation stops at the first failing field with a single toast. A nonempty password
            // that matches also guarantees a nonempty confirmation.
            if (TextUtils.isEmpty(mobile.getText())) {
                showToast("请填写手机号码");
                return;
            }
            if (TextUtils.isEmpty(code.getText())) {
                showToast("请填写验证码");
                return;
            }
            if (TextUtils.isEmpty(user_pass.getText())) {
                showToast("请填写密码");
                return;
            }
            if (!TextUtils.equals(user_pass.getText(), confirm_password.getText())) {
                showToast("两次密码不一致");
                return;
            }
            showProgressDialog(getString(R.string.submitting));
            // The typed phone number is sent with the code and both passwords. Each callback
            // dismisses the progress dialog before reporting.
            NetworkController.Getpasword(mobile.getText().toString(), code.getText().toString(), user_pass.getText().toString(), confirm_password.getText().toString(),
                    new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissProgressDialog();
                            showToast(getString(R.string.networkerror));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismissProgressDialog();
                            BaseResponse<String> result = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {
                            }.getType());
                            // Success shows the server's message and closes the screen; failure
                            // shows it and keeps the entries.
                            if (result.isResult()) {
                                showToast(result.getMessage());
                                finish();
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });

        });
    }

    /**
     * Requests a code for the typed number, stopping early if the field is empty. The countdown
     * starts only after a successful response.
     */
    private void GetCode() {
        HideKeyboard(mobile);
        HideKeyboard(code);
        HideKeyboard(user_pass);
        HideKeyboard(confirm_password);
        String mphone = mobile.getText().toString();
        if (mphone.length() == 0) {
            showToast("请填写手机号码");
            return;
        }
        showProgressDialog(getString(R.string.getcoding));
        NetworkController.getCode(mphone, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                showToast(getString(R.string.networkerror));
            }

            @Override
            public void onResponse(String response, int id) {
                dismissProgressDialog();
                BaseResponse<String> result = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {
                }.getType());
                if (result.isResult()) {
                    showToast(result.getMessage());
                    time = MAX_RESEND_TIME;
                    timerTask = new MyTask();
                    // Any previous countdown is cancelled before a new daemon Timer is made, since
                    // a cancelled Timer can't be scheduled again.
                    if (timer != null) timer.cancel();
                    timer = new Timer(true);
                    timer.schedule(timerTask, 0, 1000);// 每隔一段时间执行TimerTask对象内的代码
                } else {
                    showToast(result.getMessage());
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        if (timer != null) timer.cancel();
    }
}
