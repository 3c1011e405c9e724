/*
 * Shows the balance that can be withdrawn, lets the user set a payout account through WeChat
 * sign-in, and submits a withdrawal. Each onResume reloads the withdrawal info into mWithDrawInfo,
 * which the fill-all and submit buttons then read. The account button sends a WeChat auth request;
 * the returned code is read from HrtApplication.weixincode by getAccessToken, which exchanges it
 * for an openid and opens ShezhitixianActivity to set the account. A static reference to the live
 * screen, returned by getInstance, gives outside code a way to reach getAccessToken.
 */
package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.AccessToken;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.WithDrawInfo;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;

import okhttp3.Call;

public class ShenqingtixianActivity extends BaseNewActivity {
    /**
     * Holds the screen currently alive, or null after it is destroyed.
     */
    private static ShenqingtixianActivity instance;
    /**
     * Null until the first successful load, and submit refuses to run while it is null.
     */
    private WithDrawInfo mWithDrawInfo;
    private EditText jine;
    private TextView tixianyue, zhuanzhangxinxi, desc;
    private LinearLayout tixianxinxibox;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenqingtixian);
        instance = this;
        initTopBar("申请提现");
        jine = findViewById(R.id.jine);
        desc = findViewById(R.id.desc);
        tixianxinxibox = findViewById(R.id.tixianxinxibox);
        zhuanzhangxinxi = findViewById(R.id.zhuanzhangxinxi);
        RelativeLayout shezhitixianfangshi = findViewById(R.id.shezhitixianfangshi);
        tixianyue = findViewById(R.id.tixianyue);
        TextView quanbutixian = findViewById(R.id.quanbutixian);
        // Registers the app with WeChat, then asks for user-info authorization; the reply arrives
        // outside this screen.
        shezhitixianfangshi.setOnClickListener(v -> {
            HideKeyboard(jine);
            //调起微信登陆
            //将该app注册到微信
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            api.registerApp("YOUR_WECHAT_APP_ID");
            //send oauth request
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "hrtdoctor";
            api.sendReq(req);
        });
        // Fills the amount field with the whole available balance, and only when that balance is
        // above zero.
        quanbutixian.setOnClickListener(v -> {
            HideKeyboard(jine);
            if (mWithDrawInfo != null && mWithDrawInfo.getAmount() > 0) {
                jine.setText(String.valueOf(mWithDrawInfo.getAmount()));
            }
        });
        Button dosubmit = findViewById(R.id.dosubmit);
        // Checks run in order: an amount is entered, the info has loaded, and an account is set;
        // the first failing check shows its toast and stops.
        dosubmit.setOnClickListener(v -> {
            HideKeyboard(jine);
            if (jine.getText().toString().equals("")) {
                showToast("请填写提现金额");
                return;
            }
            if (mWithDrawInfo == null) {
                showToast("请设置提现账户信息");
                return;
            }
            if (mWithDrawInfo.getBankaccount() == null) {
                showToast("请设置提现账户信息");
                return;
            }
            showProgressDialog(getString(R.string.submitting));
            // Sends the amount text as typed together with the saved account's id.
            NetworkController.DoSubmitWithdrawal(jine.getText().toString(), mWithDrawInfo.getBankaccount().getId(), new StringCallback() {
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
                    BaseResponse resp = JsonUtils.fromJson(response, type);
                    // Either way the server's message is shown; only on success does the screen
                    // close.
                    if (resp.isResult()) {
                        showToast(resp.getMessage());
                        finish();
                    } else {
                        showToast(resp.getMessage());
                    }
                }
            });
        });
    }

    /**
     * Exchanges the code held in HrtApplication.weixincode for WeChat's access-token reply, then
     * opens the account setup screen with that reply's openid; the base address can be overridden
     * by the hrt.wx.base system property.
     */
    public void getAccessToken() {
        String accessurl = System.getProperty("hrt.wx.base", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + HrtApplication.weixincode.getCode() + "&grant_type=authorization_code";
        OkHttpUtils
                .get()
                .url(accessurl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e, int id) {
                        showToast(getString(R.string.networkerror));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        AccessToken at = JsonUtils.fromJson(response, AccessToken.class);
                        String openid = at.getOpenid();
                        Intent intent = new Intent(ShenqingtixianActivity.this, ShezhitixianActivity.class);
                        intent.putExtra("openid", openid);
                        startActivity(intent);

                    }
                });
    }


    private void initData() {

        showProgressDialog(getString(R.string.loading));
        // A failed load keeps any earlier mWithDrawInfo and shows only a network error.
        NetworkController.getWithdrawalInfo(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                showToast(getString(R.string.networkerror));
            }

            @Override
            public void onResponse(String response, int id) {

                dismissProgressDialog();
                Type type = new TypeToken<BaseResponse<WithDrawInfo>>() {
                }.getType();
                BaseResponse<WithDrawInfo> resp = JsonUtils.fromJson(response, type);
                if (resp.isResult()) {
                    mWithDrawInfo = resp.getData();
                    tixianyue.setText(String.format("可提现余额¥%s元", mWithDrawInfo.getAmount()));
                    // With an account set, its bank name and holder's name are shown as
                    // bank(name); without one, the box is hidden.
                    if (mWithDrawInfo.getBankaccount() != null) {
                        zhuanzhangxinxi.setText(String.format("%s(%s)", mWithDrawInfo.getBankaccount().getBankname(), mWithDrawInfo.getBankaccount().getXingming()));
                        tixianxinxibox.setVisibility(View.VISIBLE);
                    } else {
                        tixianxinxibox.setVisibility(View.GONE);
                    }
                    // The description text is replaced only when the server sends a non-empty one.
                    if (!mWithDrawInfo.getDesc().equals("")) {
                        desc.setText(mWithDrawInfo.getDesc());
                    }
                } else {
                    showToast(resp.getMessage());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // WeChat's answer then finds no closed screen to continue on.
        if (instance == this) instance = null;
    }

    /**
     * Returns the live screen, or null when none exists.
     */
    public static ShenqingtixianActivity getInstance() {
        return instance;
    }
}
