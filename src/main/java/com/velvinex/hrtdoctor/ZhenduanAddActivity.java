/*
 * Collects free text and sends it to the server with AddZhenduan. The submit button runs
 * SubmitData, which hides the keyboard, rejects empty text with a toast, and otherwise shows a
 * progress dialog until the reply arrives. A successful reply closes the screen. A network error
 * or a false result keeps the typed text and shows a message, so the user can submit again.
 */
package com.velvinex.hrtdoctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;

import okhttp3.Call;

public class ZhenduanAddActivity extends BaseNewActivity {

    /**
     * Input box; its text is sent as the content, exactly as typed.
     */
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("新增诊断");
        setContentView(R.layout.activity_zhenduanadd);

        content = findViewById(R.id.content);

        Button submit = findViewById(R.id.submit);
        submit.setOnClickListener(v -> SubmitData());
    }

    private void SubmitData() {
        HideKeyboard(content);

        // TextUtils.isEmpty only catches a box with no text at all, so text made only of spaces is
        // still sent.
        if (TextUtils.isEmpty(content.getText())) {
            showToast("请填写诊断结果内容");
            return;
        }

        showProgressDialog(getString(R.string.submitting));
        NetworkController.AddZhenduan(
                content.getText().toString(),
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
                        }.getType();
                        BaseResponse<String> re = JsonUtils.fromJson(response, type);
                        // The reply's String data is not used; only the result flag decides
                        // whether the screen closes.
                        if (re.isResult()) {
                            finish();
                        } else {
                            showToast(re.getMessage());
                        }

                    }
                });
    }
}
