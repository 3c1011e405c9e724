/*
 * Receives the WeChat app's reply intent and hands it to the WeChat SDK, which dispatches it to
 * onReq or onResp. The activity then finishes, so no screen stays open. Only a successful sign-in
 * response that arrives while the withdrawal screen exists is acted on: its code is stored on
 * HrtApplication and that screen's getAccessToken is called. Every other response, and every
 * request, is dropped.
 */
package com.velvinex.hrtdoctor.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvinex.hrtdoctor.HrtApplication;
import com.velvinex.hrtdoctor.ShenqingtixianActivity;

/**
 * WeChat's callback screen, started by the WeChat app with its answer. An accepted sign-in keeps its
 * code in HrtApplication.weixincode and lets the open withdrawal screen fetch the openid.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
        // The activity has no layout and ends here, whatever the reply was.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && ShenqingtixianActivity.getInstance() != null) {
            // A new WeixinCode replaces any earlier one, and its code is set before getAccessToken
            // runs.
            HrtApplication.weixincode = new HrtApplication.WeixinCode();
            HrtApplication.weixincode.setCode(((SendAuth.Resp) resp).code);
            ShenqingtixianActivity.getInstance().getAccessToken();
        }
    }
}
