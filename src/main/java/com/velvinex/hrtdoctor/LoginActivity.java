package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.os.Bundle;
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

import okhttp3.Call;

/**
 * Password login with mobile number; links to registration and password reset. The live
 * instance is reachable through getInstance so registration can close it.
 */
public class LoginActivity extends BaseNewActivity {
    private static LoginActivity instance;
    private EditText mobile, user_pass;

    public static LoginActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_login);
        setTitle("登录");
        mobile = findViewById(R.id.mobile);
        user_pass = findViewById(R.id.user_pass);
        Button submit = findViewById(R.id.submit);
        TextView register = findViewById(R.id.register);
        TextView wangjimima = findViewById(R.id.wangjimima);

        register.setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, RegisterActivity.class)));
        wangjimima.setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, RememberPasswordActivity.class)));

        submit.setOnClickListener(v -> {
            HideKeyboard(mobile);
            HideKeyboard(user_pass);
            if (TextUtils.isEmpty(mobile.getText())) {
                showToast("请填写手机号码");
                return;
            }
            if (TextUtils.isEmpty(user_pass.getText())) {
                showToast("请填写密码");
                return;
            }

            showProgressDialog(getString(R.string.submitting));
            NetworkController.UserLogin(mobile.getText().toString(), user_pass.getText().toString(), new StringCallback() {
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
                        // Stored as MobileLoginActivity does: database row, user id in
                        // preferences, in-memory user, then the device token.
                        FinalDb mDb = FinalDb.create(LoginActivity.this, "hrtdoctor", false);
                        mDb.save(user);

                        PreferencesManager.getInstance(LoginActivity.this).setUserid(user.getUserid());
                        HrtApplication.setUserinfo(user);
                        HrtApplication.getInstance().DoUpdateDeviceToken();

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(response.getMessage());
                    }
                }
            });
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
