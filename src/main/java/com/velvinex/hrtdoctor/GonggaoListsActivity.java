/*
 * Lists the doctor's announcements in a swipe-menu list with pull-to-refresh, and lets the doctor
 * add or delete them. onCreate sets up the list and starts the first load, and Refresh replaces
 * both the backing list and the adapter data whenever the server answers successfully. Adding and
 * deleting both send their reply to the shared reloadCallback, which calls Refresh again on
 * success. The delete handler reads the tapped item from GonggaoLists by adapter position, so that
 * list has to match what the adapter is showing.
 */
package com.velvinex.hrtdoctor;

import android.app.AlertDialog;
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

import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.adapter.GonggaoListsAdapter;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.Gonggao;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * The doctor's announcements: "新增" adds one through a text dialog, the swipe menu deletes one after
 * a confirm. Any change reloads the list from the server.
 */
public class GonggaoListsActivity extends BaseNewActivity
{
    private View empty;

    /**
     * Replaced as a whole on each successful Refresh rather than edited in place, and then handed
     * to the adapter, so position lookups in the swipe handler index into the data currently on
     * screen.
     */
    private ArrayList<Gonggao> GonggaoLists = new ArrayList<>();

    private GonggaoListsAdapter mAdapter;

    /**
     * Shared with reloadCallback, which turns the spinner on before reloading after an add or
     * delete.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gonggaolists);
        initTopBar("我的公告");

        empty = findViewById(R.id.empty);
        SwipeMenuRecyclerView rv_list = findViewById(R.id.rv_list);
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        rv_list.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new GonggaoListsAdapter();

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_deliver));
        rv_list.addItemDecoration(dividerItemDecoration);
        // Stops rows from being swiped away as a whole, so swiping only reveals the right-side
        // menu.
        rv_list.setItemViewSwipeEnabled(false);

        // The creator ignores position, so every row gets the same single right-side item, 200
        // pixels wide and as tall as the row.
        rv_list.setSwipeMenuCreator((leftMenu, rightMenu, position) -> rightMenu.addMenuItem(new SwipeMenuItem(this)
                .setBackground(R.color.actionbtn_1)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setWidth(200)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)));
        rv_list.setSwipeMenuItemClickListener(menuBridge -> {
            // Closes the opened menu first so the row does not stay slid open behind the confirm
            // dialog.
            menuBridge.closeMenu();
            // The item is taken before the dialog opens, so the id that gets sent is the one for
            // the row that was swiped, even if a refresh finishes while the dialog is showing.
            Gonggao gonggao = GonggaoLists.get(menuBridge.getAdapterPosition());
            new AlertDialog.Builder(this)
                    .setTitle("提示信息")
                    .setMessage("确定删除该公告?")
                    .setPositiveButton("确定", (dialog, which) -> NetworkController.DeleteGonggao(gonggao.getId(), reloadCallback))
                    .setNegativeButton("取消", null)
                    .show();
        });
        rv_list.setAdapter(mAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(this::Refresh);
        // Calling setRefreshing(true) from code does not fire the OnRefreshListener, so the
        // spinner is shown by hand and Refresh is called directly.
        mSwipeRefreshLayout.setRefreshing(true);
        Refresh();
    }

    /**
     * Answer of an add or delete: the list is fetched again on success, the server's message shown
     * otherwise.
     */
    private final StringCallback reloadCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            dismissProgressDialog();
            showToast(getString(R.string.networkerror));
        }

        @Override
        public void onResponse(String response, int id) {
            // Dismissed on every reply because adding shows a progress dialog before its request.
            dismissProgressDialog();
            // Only the result flag and the message are read, so the data type is given as String.
            BaseResponse mBaseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>(){}.getType());
            showToast(mBaseResponse.getMessage());
            if (mBaseResponse.isResult()) {
                // Shows the spinner just as a pull-down would, since Refresh only ever turns it
                // off.
                mSwipeRefreshLayout.setRefreshing(true);
                Refresh();
            }
        }
    };

    private void AddGonggao()
    {
        View showView = LayoutInflater.from(this).inflate(R.layout.view_input_multext, null);
        final EditText inputText = showView.findViewById(R.id.inputtext);
        inputText.setHint("请填写公告内容");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("新增公告");
        // Not cancelable, so tapping outside cannot close the dialog; only the two buttons can.
        builder.setCancelable(false);
        builder.setView(showView);
        builder.setPositiveButton("确定", (dialogInterface, i) -> {
            HideKeyboard(inputText);
            // Text made only of spaces is rejected with a toast; otherwise the untrimmed text is
            // what gets sent.
            if (inputText.getText().toString().trim().equals("")) {
                showToast("请填写公告内容");
                return;
            }
            showProgressDialog(getString(R.string.submitting));
            NetworkController.AddGonggao(inputText.getText().toString(), reloadCallback);
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Turns the spinner off in every case; on a failure or a false result, the list shown before
     * stays as it is.
     */
    public void Refresh()
    {
        NetworkController.GonggaoLists(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                mSwipeRefreshLayout.setRefreshing(false);
                showToast(getString(R.string.networkerror));
            }

            @Override
            public void onResponse(String s, int i) {
                mSwipeRefreshLayout.setRefreshing(false);
                BaseResponse<ArrayList<Gonggao>> mBaseResponse = JsonUtils.fromJson(s, new TypeToken<BaseResponse<ArrayList<Gonggao>>>(){}.getType());
                if (mBaseResponse.isResult()) {
                    GonggaoLists = mBaseResponse.getData();
                    mAdapter.setNewData(GonggaoLists);
                    // The empty view shows exactly when the server returns no items: 0 items makes
                    // it VISIBLE, 3 items makes it GONE.
                    empty.setVisibility(GonggaoLists.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    showToast(mBaseResponse.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // This menu resource supplies the action_add item that is handled below.
        getMenuInflater().inflate(R.menu.zhenduan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_add) {
            AddGonggao();
            return true;
        }
        // Any other item, such as the top-bar back action, goes to the base class.
        return super.onOptionsItemSelected(item);
    }
}
