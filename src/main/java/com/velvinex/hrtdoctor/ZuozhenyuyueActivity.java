/*
 * Shows six appointment counters fetched from the server and two shortcuts that open web pages in
 * WebviewActivity. onResume turns on the refresh spinner and calls onRefresh, which runs initData.
 * Pull-to-refresh uses the same method, and its callbacks stop the spinner and, on success, fill
 * the counters.
 */
package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.Zuozhenyuyue;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ZuozhenyuyueActivity extends BaseNewActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Three pairs of counters, each pair holding today's and the overall total for one kind:
     * tuwen, tel and zuozhen, as set in initData.
     */
    private TextView yuyue1_1,yuyue1_2,yuyue2_1,yuyue2_2,yuyue3_1,yuyue3_2;
    /**
     * Last successful response; it is read only inside initData's callback.
     */
    private Zuozhenyuyue mZuozhenyuyue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zuozhenyuyue);
        initTopBar("预约及坐诊");

        TextView wodeyiliaojigou = findViewById(R.id.wodeyiliaojigou);
        TextView zuozhenpaiban = findViewById(R.id.zuozhenpaiban);

        yuyue1_1 = findViewById(R.id.yuyue1_1);
        yuyue1_2 = findViewById(R.id.yuyue1_2);
        yuyue2_1 = findViewById(R.id.yuyue2_1);
        yuyue2_2 = findViewById(R.id.yuyue2_2);
        yuyue3_1 = findViewById(R.id.yuyue3_1);
        yuyue3_2 = findViewById(R.id.yuyue3_2);

        wodeyiliaojigou.setOnClickListener(v -> {
            Intent intent = new Intent(ZuozhenyuyueActivity.this,WebviewActivity.class);
            intent.putExtra("title","我的坐诊机构");
            intent.putExtra("url","https://clinic.example/user/doctor/myyiliaojigou");
            // Both shortcuts pass a title, a page address and canshare set to false to
            // WebviewActivity; they differ only in title and address.
            intent.putExtra("canshare",false);
            startActivity(intent);
        });

        zuozhenpaiban.setOnClickListener(v -> {
            Intent intent = new Intent(ZuozhenyuyueActivity.this,WebviewActivity.class);
            intent.putExtra("title","坐诊排班表");
            intent.putExtra("url","https://clinic.example/user/doctor/zuozhenpaiban");
            intent.putExtra("canshare",false);
            startActivity(intent);
        });


        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        // The activity itself is the listener, so a pull calls onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

    }

    private void initData(){
        NetworkController.getZuozhenIndex(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // A network failure only stops the spinner: the counters keep their previous text
                // and no message is shown.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String s, int i) {
                mSwipeRefreshLayout.setRefreshing(false);
                BaseResponse<Zuozhenyuyue> mBaseResponse = JsonUtils.fromJson(s,new TypeToken<BaseResponse<Zuozhenyuyue>>(){}.getType());
                if(mBaseResponse.isResult()){
                    mZuozhenyuyue =  mBaseResponse.getData();

                    // Each value goes through String.valueOf, so setText always receives text
                    // whatever type the getter returns.
                    yuyue1_1.setText(String.valueOf(mZuozhenyuyue.getTuwen_today()));
                    yuyue1_2.setText(String.valueOf(mZuozhenyuyue.getTuwen_all()));
                    yuyue2_1.setText(String.valueOf(mZuozhenyuyue.getTel_today()));
                    yuyue2_2.setText(String.valueOf(mZuozhenyuyue.getTel_all()));
                    yuyue3_1.setText(String.valueOf(mZuozhenyuyue.getZuozhen_today()));
                    yuyue3_2.setText(String.valueOf(mZuozhenyuyue.getZuozhen_all()));
                }else{
                    showToast(mBaseResponse.getMessage());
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
        // Posted to the view's queue so the spinner is switched on once the layout is attached;
        // calling setRefreshing directly this early may not show it.
        mSwipeRefreshLayout.post(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
        });

        // Called directly rather than inside the posted block, so the request starts at once and
        // the counters reload each time the screen comes back into view.
        onRefresh();
    }


}
