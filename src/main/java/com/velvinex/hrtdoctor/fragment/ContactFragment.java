package com.velvinex.hrtdoctor.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.velvinex.hrtdoctor.ContactInfoActivity;
import com.velvinex.hrtdoctor.HrtApplication;
import com.velvinex.hrtdoctor.R;
import com.velvinex.hrtdoctor.SearchActivity;
import com.velvinex.hrtdoctor.adapter.ContactListsAdapter;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.Contact;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 我的患者列表
 */

public class ContactFragment extends Fragment {
    private int page;
    private ContactListsAdapter mAdapter;
    private ArrayList<Contact> ContactLists;
    private SmartRefreshLayout refreshLayout;
    private SwipeMenuRecyclerView mRecyclerView;

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_contact, container, false);
        ContactLists = new ArrayList<>();
        view.findViewById(R.id.search).setOnClickListener(v -> startActivity(new Intent(getActivity(), SearchActivity.class)));
        refreshLayout = view.findViewById(R.id.refreshLayout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ContactListsAdapter();
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.list_deliver));
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setItemViewSwipeEnabled(false);
        mRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        mRecyclerView.setSwipeItemClickListener((itemView, position) -> {
            if (ContactLists != null && ContactLists.size() > 0) {
                Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                intent.putExtra("user_id", ContactLists.get(position).getUser_id());
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        refreshLayout.setOnRefreshListener(refreshLayout -> Refresh());
        refreshLayout.setOnLoadMoreListener(refreshLayout -> LoadMore());
        return view;
    }

    private void getData()
    {
        NetworkController.ContactLists("", page, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(HrtApplication.getContext().getString(R.string.networkerror));
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // A failed next page is asked for again on the next pull-up.
                if (page > 1) page--;
            }

            @Override
            public void onResponse(String response, int id) {
                refreshLayout.finishRefresh();
                BaseResponse<ArrayList<Contact>> BaseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<Contact>>>(){}.getType());
                if (BaseResponse.isResult()) {
                    ArrayList<Contact> tmpdata = BaseResponse.getData();
                    if (page == 1) {
                        ContactLists = new ArrayList<>();
                    } else {
                        ContactLists = (ArrayList<Contact>) mAdapter.getData();
                    }
                    ContactLists.addAll(tmpdata);
                    if (tmpdata.size() < 10) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    mAdapter.setNewData(ContactLists);
                } else {
                    refreshLayout.finishLoadMore();
                    if (page > 1) page--;
                    ToastUtils.show(BaseResponse.getMessage());
                }
            }
        });
    }

    public void Refresh() {
        page = 1;
        refreshLayout.resetNoMoreData();
        getData();
    }

    public void LoadMore() {
        page = page + 1;
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Refresh();
    }

    SwipeMenuCreator mSwipeMenuCreator = (closeableLeftMenu, closeableRightMenu, position) -> {
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                .setBackground(R.color.actionbtn_1)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setWidth(250)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        closeableRightMenu.addMenuItem(deleteItem);
    };

    private final SwipeMenuItemClickListener mMenuItemClickListener = menuBridge -> {
        menuBridge.closeMenu();
        if (menuBridge.getDirection() == SwipeMenuRecyclerView.RIGHT_DIRECTION && menuBridge.getPosition() == 0) {
            Contact contact = ContactLists.get(menuBridge.getAdapterPosition());
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示信息");
            builder.setMessage("确定删除患者" + contact.getUser_nickname() + "？");
            builder.setNegativeButton("取消", (dialog, whichButton) -> dialog.dismiss());
            builder.setPositiveButton("确定", (dialog, which) -> NetworkController.DeleteContact(contact.getUser_id(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.show(HrtApplication.getContext().getString(R.string.networkerror));
                }

                @Override
                public void onResponse(String response, int id) {
                    BaseResponse<String> BaseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>(){}.getType());
                    if (BaseResponse.isResult()) {
                        Refresh();
                    } else {
                        ToastUtils.show(BaseResponse.getMessage());
                    }
                }
            }));
            builder.show();
        }
    };
}
