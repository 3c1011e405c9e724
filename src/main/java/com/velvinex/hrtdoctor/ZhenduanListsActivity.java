/*
 * Shows the doctor's diagnosis entries in a swipeable list and reloads them from the server on
 * every resume and pull-to-refresh. Each row can be edited or deleted from a menu on its right
 * side. Refresh resets ZhenduanLists and calls getData, whose callback fills both the adapter and
 * ZhenduanLists. Click and menu handlers look rows up in ZhenduanLists by position, so the two
 * must stay in the same order. An edit or delete counts only when the server's result flag is
 * true, after which the list is reloaded; launched with is_select set to 1, tapping a row returns
 * its content to the caller instead of showing it.
 */
package com.velvinex.hrtdoctor;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.adapter.ZhenduanListsAdapter;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.Zhenduan;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class ZhenduanListsActivity extends BaseNewActivity
{

    /**
     * Placeholder view, shown only when the last successful load returned no entries.
     */
    private RelativeLayout empty;

    /**
     * Used to resolve click and menu positions; Refresh replaces it with a new empty list before
     * each load, so entries from earlier loads do not pile up.
     */
    private ArrayList<Zhenduan> ZhenduanLists;

    private ZhenduanListsAdapter mAdapter;

    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * 1 puts the screen in picking mode; any other value only shows a toast on tap. That includes
     * the default 0 used when the extra is absent.
     */
    private int is_select = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhenduanlists);
        initTopBar("诊断管理");


        is_select = getIntent().getIntExtra("is_select",0);

        ZhenduanLists = new ArrayList<>();

        empty = findViewById(R.id.empty);

        SwipeMenuRecyclerView rv_list = findViewById(R.id.rv_list);
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        rv_list.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new ZhenduanListsAdapter();
        mAdapter.setEnableLoadMore(false);


        DividerItemDecoration dividerItemDecoration=new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_deliver));

        rv_list.addItemDecoration(dividerItemDecoration);
        // Rows cannot be swiped away; horizontal swipes only reveal the menu built by
        // mSwipeMenuCreator.
        rv_list.setItemViewSwipeEnabled(false);


        rv_list.setSwipeMenuCreator(mSwipeMenuCreator);

        rv_list.setSwipeMenuItemClickListener(mMenuItemClickListener);

        rv_list.setSwipeItemClickListener((itemView, position) ->{
            // This guard covers the window after Refresh, when ZhenduanLists is empty until the
            // server answers, so a tap in that window does nothing.
            if(ZhenduanLists !=null && ZhenduanLists.size()>0){
                Zhenduan zhenduan = ZhenduanLists.get(position);
                if(is_select==1){
                    // Picking mode hands the chosen text back under the extra key zhenduanjieguo
                    // and closes the screen.
                    Intent intent = new Intent();
                    intent.putExtra("zhenduanjieguo",zhenduan.getContent());
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    showToast(zhenduan.getContent());
                }

            }
        });


        rv_list.setAdapter(mAdapter);

        // Pull-to-refresh goes through the same Refresh path as onResume, and the library shows
        // the spinner itself in this case.
        mSwipeRefreshLayout.setOnRefreshListener(this::Refresh);

    }

    /**
     * Handles taps on the right-side menu buttons. menuPosition 0 and 1 match the order in which
     * editItem and then deleteItem are added in mSwipeMenuCreator, so reordering them there
     * changes which action runs.
     */
    private SwipeMenuItemClickListener mMenuItemClickListener = (SwipeMenuBridge menuBridge) -> {
        // 先关闭菜单。
        menuBridge.closeMenu();

        int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
        int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。

        int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。


        if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {

            if (menuPosition == 0) {

                View showView = LayoutInflater.from(ZhenduanListsActivity.this).inflate(R.layout.view_input_multext, null);
                final EditText inputText = showView.findViewById(R.id.inputtext);

                inputText.setHint("请填写诊断结果内容");
                // Pre-fills the current content so the user edits it rather than retyping it; the
                // row is looked up in ZhenduanLists at adapterPosition.
                inputText.setText(ZhenduanLists.get(adapterPosition).getContent());

                AlertDialog.Builder builder = new AlertDialog.Builder(ZhenduanListsActivity.this);
                builder.setTitle("编辑内容");
                // Back and outside taps do not close the dialog, so only its two buttons do; the
                // dismiss listener below hides the keyboard in either case.
                builder.setCancelable(false);
                builder.setView(showView);
                builder.setPositiveButton("确定",  (dialogInterface, i) -> {
                            HideKeyboard(inputText);
                            // Empty text is rejected locally with a toast and never sent; text
                            // that is only whitespace is not trimmed and is sent.
                            if(!inputText.getText().toString().equals("")){
                                showProgressDialog(getString(R.string.submitting));
                                NetworkController.EditZhenduan(ZhenduanLists.get(adapterPosition).getId(), inputText.getText().toString(), new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        dismissProgressDialog();
                                        showToast(getString(R.string.networkerror));
                                    }
                                    @Override
                                    public void onResponse(String response, int id) {
                                        dismissProgressDialog();
                                        // Parsed with String as the data type, since only the
                                        // result flag and the message are read.
                                        BaseResponse mBaseResponse = JsonUtils.fromJson(response,new TypeToken<BaseResponse<String>>(){}.getType());
                                        if(mBaseResponse.isResult()){
                                           // Turns the spinner on by hand because Refresh does
                                           // not, then reloads so the edited text appears;
                                           // getData's callback turns it off.
                                           mSwipeRefreshLayout.setRefreshing(true);
                                            Refresh();
                                        }else{
                                            showToast(mBaseResponse.getMessage());
                                        }
                                    }
                                });


                            }else{
                                showToast("请填写诊断结果内容");
                            }
                }
                        );
                builder.setNegativeButton("取消",  null);
                builder.setOnDismissListener(dialogInterface -> HideKeyboard(inputText));
                builder.show();
            }


            if (menuPosition == 1) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle("提示信息");
                builder.setMessage("确定删除诊断数据?");
                // Unlike edit, delete shows no progress dialog; on success it reloads the list the
                // same way.
                builder.setPositiveButton("确定",  (dialog, which) -> NetworkController.DeleteZhenduan(ZhenduanLists.get(adapterPosition).getId(), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast(getString(R.string.networkerror));
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        BaseResponse mBaseResponse = JsonUtils.fromJson(response,new TypeToken<BaseResponse<String>>(){}.getType());
                        if(mBaseResponse.isResult()){
                            mSwipeRefreshLayout.setRefreshing(true);
                            Refresh();
                        }else{
                            showToast(mBaseResponse.getMessage());
                        }
                    }
                }));
                builder.setNegativeButton("取消",  (dialog, which) -> dialog.dismiss());
                builder.show();

            }
        }
    };

    /**
     * Builds the same two buttons for every row without looking at position, and adds nothing to
     * leftMenu, so only the right-side menu exists.
     */
    SwipeMenuCreator mSwipeMenuCreator = (SwipeMenu leftMenu, SwipeMenu rightMenu, int position) -> {


        SwipeMenuItem editItem = new SwipeMenuItem(ZhenduanListsActivity.this)
                .setBackground(R.color.actionbtn_2)
                .setText("编辑") // 文字。
                .setTextColor(Color.WHITE) // 文字颜色。
                .setWidth(200) // 宽度。
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT); // 高度。

        rightMenu.addMenuItem(editItem); // 在Item右侧添加一个菜单。

        SwipeMenuItem deleteItem = new SwipeMenuItem(ZhenduanListsActivity.this)
                .setBackground(R.color.actionbtn_1)
                .setText("删除") // 文字。
                .setTextColor(Color.WHITE) // 文字颜色。
                .setWidth(200) // 宽度
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT); // 高度。
        rightMenu.addMenuItem(deleteItem); // 在Item右侧添加一个菜单
        rightMenu.setScrollerDuration(1000); // 菜单滚动时长。


    };

    /**
     * Fetches all entries in one request. Both callbacks stop the refresh spinner first, so it
     * does not stay on after a failure.
     */
    private void getData(){
        NetworkController.ZhenduanLists(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int i) {
                mSwipeRefreshLayout.setRefreshing(false);
                showToast(getString(R.string.networkerror));
            }

            @Override
            public void onResponse(String s, int i) {
                mSwipeRefreshLayout.setRefreshing(false);
                BaseResponse<ArrayList<Zhenduan>> mBaseResponse = JsonUtils.fromJson(s,new TypeToken<BaseResponse<ArrayList<Zhenduan>>>(){}.getType());
                if(mBaseResponse.isResult()){
                    ArrayList<Zhenduan> items = mBaseResponse.getData();
                    // The adapter gets the fetched list itself, while ZhenduanLists gets the same
                    // elements added to its own list, which keeps the two in step by position.
                    mAdapter.setNewData(items);
                    ZhenduanLists.addAll(items);
                    // Checked after addAll, so it reflects this load only: zero items from the
                    // server show the empty view, three items hide it.
                    if(ZhenduanLists.size() == 0){
                        empty.setVisibility(View.VISIBLE);
                    }else{
                        empty.setVisibility(View.GONE);
                    }
                }else{
                    // On a false result only the server's message is shown.
                    showToast(mBaseResponse.getMessage());
                }


            }

        });
    }




    // 创建菜单：
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.zhenduan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home is the action bar's up arrow. action_add opens ZhenduanAddActivity, and a new entry
        // appears through onResume's reload when the user comes back.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_add:
                Intent intent = new Intent(ZhenduanListsActivity.this,ZhenduanAddActivity.class);
                startActivity(intent);

                return true;

            default:
                    return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Resets the list before the request, so stale positions are not used while it is in flight.
     * Callers set the spinner themselves.
     */
    public void Refresh() {
        ZhenduanLists = new ArrayList<>();
        mAdapter.setEnableLoadMore(false);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the screen is first shown and again on every return, for example from
        // ZhenduanAddActivity, so the list is always reloaded.
        mSwipeRefreshLayout.setRefreshing(true);
        Refresh();
    }
}
