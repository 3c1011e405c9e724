/*
 * Lets the signed-in user change their password using an SMS code. The phone number is filled from
 * the stored user info and locked. A tap on the code button asks the server to send a code, and
 * submit checks the fields before posting the code and both passwords. After a code request
 * succeeds, a background Timer lowers `time` once a second and posts to a main-thread Handler,
 * which redraws the code button as a countdown and re-enables it at zero. The timer thread writes
 * `time` while the main thread reads it, and the timer is cancelled when the screen is destroyed.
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

public class EditpassActivity extends BaseNewActivity {

    /**
     * Message code posted by the countdown task. The handler never inspects it, so any message
     * redraws the button.
     */
    private static final int HANDLER_TIMER = 100;
    private final static int MAX_RESEND_TIME = 60; // 最大重复发送时间
    private EditText user_pass;
    private EditText confirm_password;
    private EditText code;
    private EditText mobile;
    private TextView getcode;
    private MyTask timerTask;
    /**
     * Only one countdown timer is kept. On each successful code request the old one is cancelled
     * before a new one replaces it.
     */
    private Timer timer;
    /**
     * Seconds left before another code may be requested. The timer thread writes it and the main
     * thread reads it, hence volatile.
     */
    private volatile int time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("修改密码");
        setContentView(R.layout.activity_editpassword);
        getcode = findViewById(R.id.getcode);
        mobile = findViewById(R.id.mobile);
        code = findViewById(R.id.code);
        user_pass = findViewById(R.id.user_pass);
        confirm_password = findViewById(R.id.confirm_password);
        Button submit = findViewById(R.id.submit);
        // The number comes from the logged-in user's record and is made unfocusable and
        // unclickable, so it can't be edited here.
        mobile.setText(HrtApplication.getUserinfo().getMobile());
        mobile.setFocusable(false);
        mobile.setClickable(false);
        mobile.setFocusableInTouchMode(false);
        getcode.setOnClickListener((v) -> {
            GetCode();
        });

        submit.setOnClickListener((v) -> {
            HideKeyboard(mobile);
            HideKeyboard(code);
            HideKeyboard(user_pass);
            HideKeyboard(confirm_password);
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
            // TextUtils.equals compares the two contents, so an empty confirmation against a
            // filled password stops here. No separate emptiness check on the confirmation is
            // needed.
            if (!TextUtils.equals(user_pass.getText(), confirm_password.getText())) {
                showToast("两次密码不一致");
                return;
            }
            showProgressDialog(getString(R.string.submitting));
            NetworkController.Editpasword(code.getText().toString(), user_pass.getText().toString(), confirm_password.getText().toString(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dismissProgressDialog();
                    showToast(getString(R.string.networkerror));
                }

                @Override
                public void onResponse(String response, int id) {
                    dismissProgressDialog();
                    BaseResponse<String> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {
                    }.getType());
                    if (baseResponse.isResult()) {
                        showToast("密码设置成功");
                        finish();

                    } else {
                        showToast(baseResponse.getMessage());
                    }
                }
            });
        });
    }


    private void GetCode() {
        HideKeyboard(mobile);
        HideKeyboard(code);
        HideKeyboard(user_pass);
        HideKeyboard(confirm_password);
        String phonenum = mobile.getText().toString();
        // Only an empty field is rejected. Any other format check is left to the server.
        if (phonenum.length() == 0) {
            showToast("请填写手机号码");
            return;
        }
        showProgressDialog(getString(R.string.getcoding));

        NetworkController.getCode(phonenum, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                showToast(getString(R.string.networkerror));
            }

            @Override
            public void onResponse(String response, int id) {
                dismissProgressDialog();
                BaseResponse<String> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {
                }.getType());
                if (baseResponse.isResult()) {
                    showToast(baseResponse.getMessage());
                    timerTask = new MyTask();
                    if (timer != null) timer.cancel();
                    // A daemon timer (true) so its thread does not keep the process alive. A
                    // cancelled Timer or an already scheduled TimerTask can't be scheduled again,
                    // which is why both are created fresh each time.
                    timer = new Timer(true);
                    // the countdown must be set before the task can first run
                    time = MAX_RESEND_TIME;
                    // The first run is immediate, then one run every 1000 ms. Trace from 60: run 1
                    // makes it 59 and shows "59秒". Run 60 makes it 0, which the handler turns back
                    // into the enabled "获取验证码" button. Run 61 makes it -1 and cancels the task.
                    timer.schedule(timerTask, 0, 1000);
                } else {
                    showToast(baseResponse.getMessage());
                }
            }
        });
    }

    /**
     * Built on the main thread while the activity is constructed, so its callback runs on the main
     * looper, where views may be changed. The timer thread only posts to it.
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

    class MyTask extends TimerTask {


        @Override
        public void run() {
            // Decrementing before the check means the last posted message sees 0, which re-enables
            // the button.
            time--;
            if (time < 0) {
                this.cancel();
            } else {
                handler.sendEmptyMessage(HANDLER_TIMER);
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
