/*
 * Shows one page-by-page list of prescriptions, filtered by the status passed to newInstance,
 * using the adapter's built-in load-more footer. Refresh resets page to 1 and LoadMore raises it
 * by one; both then call getData, which fetches that page. The first page replaces every row, and
 * later pages are appended. A reply with fewer than 10 rows is treated as the last page and
 * switches load-more off. Each resume reloads from page 1, and tapping a row opens its address in
 * the web view with sharing off.
 */
package com.velvinex.hrtdoctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.R;
import com.velvinex.hrtdoctor.WebviewActivity;
import com.velvinex.hrtdoctor.adapter.MychufangListsAdapter;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.Chufang;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;

/**
 * 处方开方单列表
 */

public class MychufangFragment extends Fragment {

    /**
     * page is the last page asked for, and ChufangLists collects the rows received since the last
     * Refresh.
     */
    private MychufangListsAdapter mAdapter;
    private ArrayList<Chufang> ChufangLists;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int status;
    private int page = 1;
    /**
     * The status goes into the argument bundle so it survives re-creation; onCreateView reads it
     * back, with 0 as the default.
     */
    public static MychufangFragment newInstance(int status) {
        MychufangFragment fragment = new MychufangFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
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
        View view = inflater.inflate(R.layout.activity_mychufang_fragment, container, false);
        status = getArguments().getInt("status",0);
        ChufangLists = new ArrayList<>();
        //RecyclerView
        RecyclerView rv_list = view.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MychufangListsAdapter();
        // Load-more stays off until a first page arrives with at least 10 rows.
        mAdapter.setOnLoadMoreListener(this::LoadMore);
        mAdapter.setEnableLoadMore(false);
        // requireNonNull throws at once if the fragment is not attached to an activity.
        DividerItemDecoration divider = new DividerItemDecoration(Objects.requireNonNull(getActivity()), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.list_deliver10));
        rv_list.addItemDecoration(divider);
        // The row is read from the adapter's own data, so the position always matches the row
        // shown.
        rv_list.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Chufang chufang = (Chufang) adapter.getData().get(position);
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("title", "处方详情");
                intent.putExtra("url", chufang.getUrl());
                // Sharing is switched off for prescription pages.
                intent.putExtra("canshare", false);
                startActivity(intent);
            }
        });
        rv_list.setAdapter(mAdapter);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        mSwipeRefreshLayout.setOnRefreshListener(this::Refresh);
        return view;
    }
    private void getData()
    {
        // page and status are read when the request is sent, so the request fetches whatever page
        // Refresh or LoadMore set last.
        NetworkController.MychufangLists(page,status,new StringCallback(){

            @Override
            public void onError(Call call, Exception e, int id) {
                mSwipeRefreshLayout.setRefreshing(false);
                // A failed next page is asked for again when the list end is bound next.
                mAdapter.loadMoreFail();
                // Page 1 is never stepped below. For example, LoadMore raises 2 to 3 and a failure
                // sets it back to 2, so the next load-more asks for 3 again.
                if (page > 1) page--;
            }
            @Override
            public void onResponse(String response, int id) {
                mSwipeRefreshLayout.setRefreshing(false);
                BaseResponse<ArrayList<Chufang>> BaseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<Chufang>>>(){}.getType());
                if(BaseResponse.isResult()){
                    ArrayList<Chufang> tmpdata = BaseResponse.getData();
                    // The first page replaces all rows, dropping those from before the refresh.
                    if (page == 1) {
                        mAdapter.setNewData(tmpdata);
                    } else {
                        // Ends the footer's loading state before rows are added or the list is
                        // closed.
                        mAdapter.loadMoreComplete();
                        if (tmpdata.size() > 0) {
                            mAdapter.addData(tmpdata);
                        } else {
                            // An empty later page ends loading, and true hides the footer.
                            mAdapter.loadMoreEnd(true);
                        }
                    }
                    ChufangLists.addAll(tmpdata);
                    // For example, 7 rows switch load-more off, while exactly 10 keep it on. The
                    // next load may then return 0 rows and reach loadMoreEnd.
                    if (tmpdata.size() < 10) {
                        mAdapter.setEnableLoadMore(false);
                    } else {
                        mAdapter.setEnableLoadMore(true);
                    }
                }
            }
        });
    }
    public void Refresh(){
        // Load-more is switched off while page is reset, so the footer cannot ask for a page
        // during the refresh.
        mAdapter.setEnableLoadMore(false);
        page=1;
        ChufangLists = new ArrayList<>();
        getData();
    }
    /**
     * The page is advanced before the request is sent. onError steps it back.
     */
    public void LoadMore(){
        page=page+1;
        mAdapter.setEnableLoadMore(true);
        getData();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The spinner is shown by hand, because Refresh itself does not show it.
        mSwipeRefreshLayout.setRefreshing(true);
        Refresh();
    }
}
