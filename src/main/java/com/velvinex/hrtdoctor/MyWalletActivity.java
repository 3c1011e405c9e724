/*
 * Shows the user's wallet amount and score, reloaded from the server each time the screen resumes
 * or the user pulls down to refresh. Rows open WebviewActivity pages for details. onResume shows
 * the spinner and calls onRefresh, which calls initData. initData's network callback stops the
 * spinner and fills the two text views. The views and the refresh layout are looked up in
 * onCreate, which runs before onResume, so the callbacks can use them.
 */
package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.UserAccount;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class MyWalletActivity extends BaseNewActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private TextView yue;
    private TextView jifen;
    /**
     * Holds the last account data the server sent successfully; it stays null until the first
     * successful response.
     */
    private UserAccount mUserAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet);
        initTopBar("钱包");
        yue = findViewById(R.id.yue);
        jifen = findViewById(R.id.jifen);

        TextView mingxi = findViewById(R.id.mingxi);

        RelativeLayout jifenbox = findViewById(R.id.jifenbox);
        // jifenbox, yue and mingxi each start WebviewActivity with title, url and canshare extras;
        // yue and mingxi open the same page.
        jifenbox.setOnClickListener(view -> {
            Intent mIntent = new Intent(this, WebviewActivity.class);
            mIntent.putExtra("title", "积分明细");
            mIntent.putExtra("url", "https://wallet.example/wap/user/mypoints");
            mIntent.putExtra("canshare", false);
            startActivity(mIntent);
        });
        yue.setOnClickListener(view -> {
            Intent mIntent = new Intent(this, WebviewActivity.class);
            mIntent.putExtra("title", "余额明细");
            mIntent.putExtra("url", "https://wallet.example/wap/user/myaccount");
            mIntent.putExtra("canshare", false);
            startActivity(mIntent);
        });
        mingxi.setOnClickListener(view -> {
            Intent mIntent = new Intent(this, WebviewActivity.class);
            mIntent.putExtra("title", "余额明细");
            mIntent.putExtra("url", "https://wallet.example/wap/user/myaccount");
            mIntent.putExtra("canshare", false);
            startActivity(mIntent);
        });

        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        // Registering this activity as the listener sends a pull gesture to onRefresh, the same
        // path onResume uses.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    private void initData() {
        NetworkController.getMyWallet(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On error only the spinner stops; the text views keep whatever they showed
                // before.
                mSwipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onResponse(String response, int id) {
                mSwipeRefreshLayout.setRefreshing(false);
                // The TypeToken lets Gson keep the generic UserAccount type for the data field; if
                // isResult is false, the views stay unchanged.
                BaseResponse<UserAccount> result = JsonUtils.fromJson(response, new TypeToken<BaseResponse<UserAccount>>() {
                }.getType());
                if (result.isResult()) {
                    mUserAccount = result.getData();
                    yue.setText(String.valueOf(mUserAccount.getAmount()));
                    jifen.setText(String.valueOf(mUserAccount.getScore()));
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post queues setRefreshing(true) on the view; onRefresh runs at once, so the request
        // starts without waiting for that queued call.
        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));
        onRefresh();
    }
}
