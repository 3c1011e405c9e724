/*
 * Creates a new account from phone number, verification code, password and real name, then signs
 * the new user straight in. GetCode asks for a registration code and, on success, starts a
 * countdown. A MyTask on a Timer lowers the shared time counter each second and posts to handler,
 * which updates the getcode button on the main thread. Submitting validates the fields in a fixed
 * order and requires the agreement checkbox. On success it stores the returned User in a local
 * database, in preferences and in the application. It then opens MainActivity and closes both this
 * screen and any open login screen.
 */
package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.User;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.velvinex.hrtdoctor.utils.PreferencesManager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;

import okhttp3.Call;

public class RegisterActivity extends BaseNewActivity {
    private Timer timer;
    private MyTask timerTask;
    private final static int HANDLER_TIMER = 100;
    /**
     * Seconds of lockout after a code is sent; reloaded into time on every successful request.
     */
    private final static int MAX_RESEND_TIME = 60;
    /**
     * Remaining seconds, set on the main thread and lowered on the timer thread; volatile so each
     * thread reads the other's latest write.
     */
    private volatile int time;
    /**
     * Bound to the main thread because the activity is built there, so it can update getcode. A
     * time below 1 re-enables the button with its original label; any other value shows the
     * seconds left with the button disabled.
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
     * Each run lowers time by one. From 60 the button shows 59 down to 1. At 0 one more post
     * re-enables it, and at -1 the task cancels itself without posting.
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

    private EditText mobile;
    private EditText code;
    private EditText user_pass;
    private EditText confirm_password;
    private EditText user_nickname;
    private TextView getcode;
    private CheckBox checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("注册");
        setContentView(R.layout.activity_register);
        mobile = findViewById(R.id.mobile);
        user_pass = findViewById(R.id.user_pass);
        confirm_password = findViewById(R.id.confirm_password);
        user_nickname = findViewById(R.id.user_nickname);
        code = findViewById(R.id.code);
        checkbox = findViewById(R.id.checkbox);
        getcode = findViewById(R.id.getcode);
        getcode.setOnClickListener(v -> {
            GetCode();
        });
        // Opens the service agreement in WebviewActivity with a fixed address and title, and
        // passes canshare as false.
        TextView xieyi = findViewById(R.id.xieyi);
        xieyi.setOnClickListener(v -> {
            Intent intent = new Intent(RegisterActivity.this, WebviewActivity.class);
            intent.putExtra("url", "https://app.example/portal/page/index/id/63");
            intent.putExtra("title", "示例医生服务协议");
            intent.putExtra("canshare", false);
            startActivity(intent);
        });
        TextView submit = findViewById(R.id.submit);
        submit.setOnClickListener(v -> {
            HideKeyboard(mobile);
            HideKeyboard(user_pass);
            HideKeyboard(confirm_password);
            HideKeyboard(user_nickname);
            HideKeyboard(code);

            // Order matters: phone, code, password, password match, real name, then agreement. The
            // first failure shows one toast and stops, so the agreement is only checked once every
            // field is valid.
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
            if (TextUtils.isEmpty(user_nickname.getText())) {
                showToast("请填写真实姓名");
                return;
            }

            if (!checkbox.isChecked()) {
                showToast("注册必须同意《示例医生服务协议》");
                return;
            }
            showProgressDialog(getString(R.string.submitting));
            // Sends phone, code, both password entries and the real name; both callbacks dismiss
            // the progress dialog first.
            NetworkController.Register(mobile.getText().toString(), code.getText().toString(), user_pass.getText().toString(), confirm_password.getText().toString(),
                    user_nickname.getText().toString(), new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissProgressDialog();
                            showToast(getString(R.string.networkerror));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismissProgressDialog();
                            BaseResponse<User> result = JsonUtils.fromJson(response, new TypeToken<BaseResponse<User>>() {
                            }.getType());
                            // On success the response data is taken as the signed-in user's
                            // record.
                            if (result.isResult()) {
                                User userInfo = result.getData();
                                // The User is saved through FinalDb into the local "hrtdoctor"
                                // database. Its userid goes to preferences and the object to
                                // HrtApplication before DoUpdateDeviceToken runs, so the token
                                // update comes after the user is set.
                                FinalDb finalDb = FinalDb.create(RegisterActivity.this, "hrtdoctor", false);//创建我们的数据库
                                finalDb.save(userInfo);
                                PreferencesManager.getInstance(RegisterActivity.this).setUserid(userInfo.getUserid());
                                HrtApplication.setUserinfo(userInfo);
                                HrtApplication.getInstance().DoUpdateDeviceToken();
                                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and
                                // removes the activities above it, instead of stacking a new copy.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                // LoginActivity exposes a static instance; when one exists it is
                                // finished here so it isn't left behind the main screen.
                                if (LoginActivity.getInstance() != null) {
                                    LoginActivity.getInstance().finish();
                                }
                                finish();

                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });

        });
    }

    /**
     * Asks for a registration code through getCodeReg. An empty phone field stops before any
     * request, and only a successful response starts the countdown.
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
        NetworkController.getCodeReg(mphone, new StringCallback() {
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
                    // Cancels any earlier timer so repeated requests never run two countdowns. A
                    // cancelled Timer can't be reused, so a fresh daemon Timer is created.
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
