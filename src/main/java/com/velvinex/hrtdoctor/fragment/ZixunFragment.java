/*
 * Lists the doctor's patient chats page by page in a SmartRefreshLayout around a swipe-menu
 * RecyclerView. Pulling down, and each resume, runs Refresh; pulling up runs LoadMore. Both set
 * page and call getData. After each successful load getData rebuilds ZixunLists, fills every row's
 * unread count and last-message preview from the local message store, and hands the whole list to
 * the adapter. The row click and the swipe Delete menu both index ZixunLists by adapter position.
 * A confirmed delete calls the server and then reloads page 1. RefreshChatHistory sends the MIMC
 * user's token to the server and reloads the list on success.
 */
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
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.velvinex.hrtdoctor.HrtApplication;
import com.velvinex.hrtdoctor.R;
import com.velvinex.hrtdoctor.UserChatActivity;
import com.velvinex.hrtdoctor.adapter.ZixunListsAdapter;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.LocalImMsg;
import com.velvinex.hrtdoctor.model.Zixun;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.velvinex.hrtdoctor.utils.MsgHelper;
import com.velvinex.hrtdoctor.utils.UserManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 医患聊天列表
 */

public class ZixunFragment extends Fragment {
    /**
     * Starts at 0, but onResume calls Refresh, which sets it to 1 before any request is sent.
     */
    private int page;
    private ZixunListsAdapter mAdapter;
    /**
     * The list last handed to the adapter; click and delete handlers look up rows here by
     * position.
     */
    private ArrayList<Zixun> ZixunLists;
    private SmartRefreshLayout refreshLayout;

    public static ZixunFragment newInstance() {
        ZixunFragment fragment = new ZixunFragment();
        Bundle bundle = new Bundle();
        bundle.putString("agrs1", "咨询");
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_zixun, container, false);
        ZixunLists = new ArrayList<>();
        refreshLayout = view.findViewById(R.id.refreshLayout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ZixunListsAdapter();
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.list_deliver));
        mRecyclerView.addItemDecoration(divider);
        // Swiping a row away is switched off, so a swipe only reveals the menu.
        mRecyclerView.setItemViewSwipeEnabled(false);
        mRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        // Checks that the list is not empty before indexing it; the chat screen is opened with
        // that row's user_id.
        mRecyclerView.setSwipeItemClickListener((itemView, position) -> {
            if(ZixunLists!=null&&ZixunLists.size()>0){
                Zixun jiuzhens = ZixunLists.get(position);
                Intent intent = new Intent(getActivity(), UserChatActivity.class);
                // Reuses a chat screen already in the task instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("user_id",jiuzhens.getUser_id());
                startActivity(intent);
            }

        });
        mRecyclerView.setAdapter(mAdapter);
        // Pulling down reloads from page 1.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Refresh();
            }
        });

        // Pulling up asks for the next page.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LoadMore();
            }
        });

        return view;
    }
    private void getData()
    {
        NetworkController.ZixunLists(page, new StringCallback(){

            @Override
            public void onError(Call call, Exception e, int id) {
                // Both indicators are ended, since the request may have come from either gesture.
                ToastUtils.show(HrtApplication.getContext().getString(R.string.networkerror));
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // A failed next page is asked for again on the next pull-up.
                if (page > 1) page--;
            }
            @Override
            public void onResponse(String response, int id) {
                // Only the refresh indicator ends here; load-more is ended below in both branches.
                refreshLayout.finishRefresh();
                BaseResponse<ArrayList<Zixun>> BaseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<Zixun>>>(){}.getType());
                if(BaseResponse.isResult()){
                    ArrayList<Zixun> tmpdata = BaseResponse.getData();
                    if (page == 1) {
                        // Page 1 starts a new list, so rows from earlier loads are dropped.
                        ZixunLists = new ArrayList<>();
                        ZixunLists.addAll(tmpdata);
                    } else {
                        // Later pages append to the rows the adapter holds now. The cast needs
                        // that data to be an ArrayList.
                        ZixunLists = (ArrayList<Zixun>)mAdapter.getData();
                        if (tmpdata.size() > 0) {
                            ZixunLists.addAll(tmpdata);
                        }
                        mAdapter.loadMoreComplete();
                    }
                    // Fewer than 10 rows marks the last page and stops pull-up; for example, 10
                    // rows keep it on and 4 rows end it.
                    if (tmpdata.size() < 10) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }else{
                        refreshLayout.finishLoadMore();
                    }
                    // Every row, not only the new page, gets its unread count and preview from the
                    // local message store, keyed by user_chat_id. That keeps the counts current on
                    // every load. The store is opened with the application, as the reply may come
                    // after the tab is left.
                    for (Zixun zixun : ZixunLists) {
                        zixun.setZixuncount(MsgHelper.getUnReadMessageCount(HrtApplication.getContext(), zixun.getUser_chat_id()));
                        LocalImMsg localImMsg = MsgHelper.getlastMessage(HrtApplication.getContext(), zixun.getUser_chat_id());
                        if (localImMsg != null) {
                            // Picture, audio and consultation-type messages get a fixed label
                            // instead of their payload; any other type shows its payload as the
                            // preview text.
                            if(localImMsg.getBizType().equals("PIC_FILE")){
                                zixun.setZixun_content("[图片消息]");
                            }else if(localImMsg.getBizType().equals("TUWEN_ZIXUN")){
                                zixun.setZixun_content("[图文咨询]");
                            }else if(localImMsg.getBizType().equals("TEL_ZIXUN")){
                                zixun.setZixun_content("[电话咨询]");
                            }else if(localImMsg.getBizType().equals("ZHENHOU_ZIXUN")){
                                zixun.setZixun_content("[诊后咨询]");
                            }else if(localImMsg.getBizType().equals("AUDIO_FILE")){
                                zixun.setZixun_content("[语音消息]");
                            }else {
                                zixun.setZixun_content(localImMsg.getPayload());
                            }
                        }
                    }
                    // The whole list goes to the adapter for page 1 and for later pages alike.
                    mAdapter.setNewData(ZixunLists);
                }else{
                    // A failed result closes load-more and steps page back, so the next pull-up
                    // asks for the same page again.
                    mAdapter.loadMoreEnd(true);
                    refreshLayout.finishLoadMore();
                    if (page > 1) page--;
                }
            }
        });
    }
    /**
     * Resets to the first page; getData then replaces the list.
     */
    public void Refresh(){
        page=1;
        getData();
    }
    /**
     * Raised before the request; getData steps it back on failure.
     */
    public void LoadMore(){
        page=page+1;
        getData();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so unread counts read from the local store are current when the
        // tab is shown again.
        Refresh();
    }
    private SwipeMenuRecyclerView mRecyclerView;

    /**
     * Every row gets one right-side Delete item with width 250, full row height and white text.
     */
    SwipeMenuCreator mSwipeMenuCreator = (closeableLeftMenu, closeableRightMenu, position) -> {
        //菜单右侧
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                .setBackground(R.color.actionbtn_1)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setWidth(250)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        closeableRightMenu.addMenuItem(deleteItem);
};

    /**
     * RecyclerView的Item的Menu点击监听。
     */
    private final SwipeMenuItemClickListener mMenuItemClickListener = menuBridge -> {
        // 任何操作必须先关闭菜单 &&! 控制栏的item position都是0开始(每个menu中排错从0开始)
        menuBridge.closeMenu();
        int direction = menuBridge.getDirection();//-1为右侧菜单
        int adapterPosition = menuBridge.getAdapterPosition();
        int menuPosition = menuBridge.getPosition();

        if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION && menuPosition == 0) {//右侧菜单第一个
            // A row with user_id 0 cannot be deleted; a toast is shown instead of the dialog.
            if(ZixunLists.get(adapterPosition).getUser_id()==0){
                ToastUtils.show("消息助理不能删除");
            }else{
                // Taken now, so a reload while the dialog is open cannot change what is deleted.
                Zixun swiped = ZixunLists.get(adapterPosition);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示信息");
                builder.setMessage("咨询记录删除后同时删除沟通记录，确定继续删除该咨询记录？");
                builder.setNegativeButton("取消", (dialog, whichButton) -> dialog.dismiss());
                // Deletes by the swiped row's user_id. Success reloads page 1, and a server
                // refusal shows its message.
                builder.setPositiveButton("确定", (dialog, which) -> NetworkController.DeleteZixun(swiped.getUser_id(), new StringCallback() {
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
                // Nothing is sent until the positive button is pressed.
                builder.show();
            }

        }
    };
    /**
     * Runs only when the user manager, its MIMC user and that user's token are all present.
     * Network errors are ignored, and success reloads the list from page 1.
     */
    public void RefreshChatHistory() {
        if (UserManager.getInstance() != null && UserManager.getInstance().getMIMCUser() != null && UserManager.getInstance().getMIMCUser().getToken() != null) {
            NetworkController.RefreshChatHistory(UserManager.getInstance().getMIMCUser().getToken(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    BaseResponse<String> BaseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>(){}.getType());
                    if(BaseResponse.isResult()){
                        Refresh();
                    }
                }
            });
        }

    }
}
