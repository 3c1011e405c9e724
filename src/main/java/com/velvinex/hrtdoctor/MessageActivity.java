/*
 * Shows the user's messages as a paged list with pull-to-refresh, load-more, and a right-side
 * swipe menu for marking one message read or deleting it. Every load goes through getData, which
 * asks the server for the current value of page. Refresh and LoadMore only move page and toggle
 * load-more before calling it, and onResume calls Refresh, so each return to the screen reloads
 * from page 1. The reply handler compares the page it was asked for with the current page, so a
 * reply that was overtaken is dropped. Read, delete and the menu's mark-all-read action end in
 * Refresh when the server reports success.
 */
package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.adapter.MessageListsAdapter;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.Message;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * Message list screen. Swipe-menu and item clicks index mAdapter.getData(), the rows shown, by
 * adapter position.
 */
public class MessageActivity extends BaseNewActivity  {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * One-based index of the last page requested. LoadMore raises it before asking, onError lowers
     * it back, and Refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Collects every page received since the last Refresh, which replaces it with an empty list.
     */
    private ArrayList<Message> MessageLists;
    private MessageListsAdapter mAdapter;
    /**
     * Builds two right-side items, each 250 wide and as tall as the row. Their order fixes the
     * menuPosition the click listener tests: 0 is mark read, 1 is delete.
     */
    SwipeMenuCreator mSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
        // 1. MATCH_PARENT 自适应高度，保持和Item一样高;
        // 2. 指定具体的高，比如80;
        // 3. WRAP_CONTENT，自身高度，不推荐;
        int width = 250;
        rightMenu.addMenuItem(new SwipeMenuItem(
                this).setBackground(R.color.actionbtn_2)
                .setText("设为已读")
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));

        rightMenu.addMenuItem(new SwipeMenuItem(
                this).setBackground(R.color.actionbtn_1)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
    };

    private SwipeMenuItemClickListener mMenuItemClickListener = bridge -> {
        // The menu is closed before any request, so the row is back in place when Refresh redraws
        // the list.
        bridge.closeMenu();

        int direction = bridge.getDirection(); // 左侧还是右侧菜单。
        int adapterPosition = bridge.getAdapterPosition(); // RecyclerView的Item的position。
        int menuPosition = bridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

        if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
            if (menuPosition==0){
                // Uses the id of the row at the swiped position. On success the whole list reloads
                // from page 1; on failure the server's message is shown.
                NetworkController.ReadMessage(mAdapter.getData().get(adapterPosition).getId(), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        showToast(getString(R.string.networkerror));
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        BaseResponse<String> response = JsonUtils.fromJson(s, new TypeToken<BaseResponse<String>>() {
                        }.getType());
                        if (response.isResult()) {
                            Refresh();

                        } else {
                            showToast(response.getMessage());
                        }
                    }
                });
            }

            if (menuPosition==1){
                // The swiped row's message is taken now, so a reload while the dialog is open
                // cannot change what is deleted.
                Message swiped = mAdapter.getData().get(adapterPosition);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示信息");
                builder.setMessage("确定删除该消息？");
                builder.setPositiveButton("确定", (dialog, which) -> {
                    NetworkController.DeleteMessage(swiped.getId(), new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            showToast(getString(R.string.networkerror));
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            // Parsed as a raw BaseResponse because only isResult is read. Only a
                            // true result triggers the reload.
                            BaseResponse response = JsonUtils.fromJson(s, BaseResponse.class);
                            if (response.isResult()) {

                                Refresh();

                            }
                        }
                    });
                });
                builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());

                builder.show();


            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initTopBar("消息");
        MessageLists = new ArrayList<>();
        SwipeMenuRecyclerView mRecyclerView = findViewById(R.id.rv_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MessageListsAdapter();
        // Load-more starts disabled. getData enables it only once a page brings at least 10 rows.
        mAdapter.setOnLoadMoreListener(this::LoadMore);
        mAdapter.setEnableLoadMore(false);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.list_deliver));
        mRecyclerView.addItemDecoration(divider);

        mRecyclerView.setItemViewSwipeEnabled(false); // 关闭侧滑。
        mRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        // Opens the message detail in WebviewActivity by appending the row's id to the detail URL,
        // with sharing turned off.
        mRecyclerView.setSwipeItemClickListener((itemView, position) -> {
            // Rows are read from the adapter's data, which is what is shown, also while a
            // refresh is loading. The size check keeps a click on an empty list from indexing it.
            if (mAdapter.getData().size()>0){
                Message item = mAdapter.getData().get(position);
                Intent intent=new Intent(MessageActivity.this, WebviewActivity.class);
                intent.putExtra("title","详情");
                intent.putExtra("url", "https://portal.example/user/index/messageinfo/id/"+item.getId());
                intent.putExtra("canshare",false);
                startActivity(intent);
            }

        });
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // Pull-to-refresh shows its own spinner, so it calls Refresh directly, unlike onResume,
        // which turns the spinner on first.
        mSwipeRefreshLayout.setOnRefreshListener(this::Refresh);

    }

    private void getData() {
        // Snapshot of the page this request is for. The reply handler compares it with page to
        // detect a newer request.
        int asked = page;
        NetworkController.getMessageLists(page, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // The spinner stops on any failure. A page above 1 is stepped back, so the next
                // LoadMore asks for the same page again; for example, a failed page 3 leaves page
                // at 2, and LoadMore asks for 3 once more.
                mSwipeRefreshLayout.setRefreshing(false);
                // A failed next page can be asked for again.
                mAdapter.loadMoreFail();
                if (page > 1) page--;
            }

            @Override
            public void onResponse(String s, int i) {
                // A next page asked for before a refresh started is dropped; the refresh's own
                // reply counts.
                if (asked != page) return;
                mSwipeRefreshLayout.setRefreshing(false);
                BaseResponse<ArrayList<Message>> response = JsonUtils.fromJson(s, new TypeToken<BaseResponse<ArrayList<Message>>>() {
                }.getType());
                if (response.isResult()) {
                    ArrayList<Message> data = response.getData();
                    // Page 1 replaces the adapter's rows. A later page is appended, and an empty
                    // later page ends load-more with its end view.
                    if (page == 1) {
                        mAdapter.setNewData(data);
                    } else {
                        mAdapter.loadMoreComplete();
                        if (data.size() > 0) {
                            mAdapter.addData(data);
                        } else {
                            mAdapter.loadMoreEnd(true);
                        }
                    }

                    MessageLists.addAll(data);
                    // Fewer than 10 rows is read as the last page. For example, 7 rows disable
                    // load-more, while 10 rows keep it on so the next scroll asks for page+1.
                    if (data.size()<10){
                        mAdapter.setEnableLoadMore(false);
                    }else {
                        mAdapter.setEnableLoadMore(true);
                    }



                }
            }
        });


    }

    public void Refresh() {
        // Load-more is switched off first. Otherwise a LoadMore during the refresh would raise
        // page, and the page-1 reply would then fail the asked != page check and be dropped.
        mAdapter.setEnableLoadMore(false);
        page = 1;
        MessageLists = new ArrayList<>();
        getData();
    }

    public void LoadMore() {
        page = page + 1;
        mAdapter.setEnableLoadMore(true);
        getData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh does not show the spinner itself. getData hides it again when the reply is
        // handled or the request fails.
        mSwipeRefreshLayout.setRefreshing(true);
        Refresh();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When MainActivity.getInstance() returns null, closing this screen starts SplashActivity
        // so the app does not end on nothing.
        if (MainActivity.getInstance() == null) {
            Intent it = new Intent(this, SplashActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(it);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.messageview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_index) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示信息");
            builder.setMessage("确定将所有消息标记为已读？");
            // After confirmation, a progress dialog covers the request. The dialog is dismissed on
            // both outcomes, and the list reloads only on success.
            builder.setPositiveButton("确定", (dialog, which) -> {

                showProgressDialog(getString(R.string.submitting));
                NetworkController.ReadAllMessage(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismissProgressDialog();
                        showToast(getString(R.string.networkerror));
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dismissProgressDialog();
                        BaseResponse<String> r = JsonUtils.fromJson(s, new TypeToken<BaseResponse<String>>() {
                        }.getType());
                        if (r.isResult()) {
                            showToast(r.getMessage());
                            Refresh();

                        } else {
                            showToast(r.getMessage());
                        }
                    }
                });
            });
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());

            builder.show();
            return true;
        }

        if(id == android.R.id.home){
            // Going up follows the same rule as onDestroy: SplashActivity is started first when
            // MainActivity.getInstance() returns null.
            if (MainActivity.getInstance() == null) {
                Intent it = new Intent(this, SplashActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
                finish();
            } else {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
