/*
 * Searches Jingfang items page by page. The page counter and the keyword are shared state: a new
 * search, a pull-to-refresh or a load-more changes them and then calls getData. The reply to page
 * 1 replaces the list and the reply to any later page is appended to it. Each reply also decides
 * whether more pages can be loaded. A reply is used only if the page it asked for is still the
 * current one. DataAdapter reads SearchLists directly, so swapping that list in for a new one is
 * enough for the adapter to see it.
 */
package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.Jingfang;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.velvinex.hrtdoctor.utils.TimeUtils;
import com.velvinex.hrtdoctor.view.xlistview.XListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * Paged search of Jingfang items by keyword (all of them while the keyword is empty); tapping an
 * item opens its detail page.
 */
public class JingfangSearchActivity extends BaseNewActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Read by DataAdapter through the field each time, so replacing the list on page 1 takes
     * effect as soon as notifyDataSetChanged runs.
     */
    private ArrayList<Jingfang> SearchLists;
    private DataAdapter adapter;
    private XListView listView;
    private EditText search;
    private String keyword = "";
    /**
     * 1-based number of the page most recently requested; load-more raises it before sending the
     * request, and a failed later page lowers it again.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingfangsearch);
        initTopBar("经方查询");

        SearchLists = new ArrayList<>();
        listView = findViewById(R.id.pull_refresh_list);
        listView.setPullRefreshEnable(true);
        // Loading more stays off until a reply brings at least 10 items.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        // The empty view shows while the adapter has no items.
        listView.setEmptyView(findViewById(R.id.empty));

        adapter = new DataAdapter();
        listView.setAdapter(adapter);

        search = findViewById(R.id.search);
        search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                HideKeyboard(search);
                // The trimmed keyword is kept for later refreshes and load-mores, and a new search
                // always starts again at page 1.
                this.keyword = search.getText().toString().trim();
                this.page = 1;
                this.showProgressDialog(this.getString(R.string.searching));
                this.getData();
            }
            // Returning false leaves the editor's default handling of the action in place.
            return false;
        });

        this.page = 1;
        this.showProgressDialog(this.getString(R.string.loading));
        this.getData();
    }

    @Override
    public void onRefresh() {
        this.page = 1;
        this.getData();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request is sent, for example from 2 to 3; if the request
        // fails, onError puts it back to 2.
        this.page += 1;
        this.getData();
    }

    private void getData() {
        // Records which page this request is for, so that onResponse can tell whether the page has
        // changed since it was sent.
        int asked = this.page;
        NetworkController.JingfangLists(this.keyword, this.page, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                JingfangSearchActivity.this.dismissProgressDialog();
                listView.stopRefresh();
                listView.stopLoadMore();
                // A failed next page is asked for again on the next load-more.
                if (page > 1) page--;
            }

            @Override
            public void onResponse(String response, int id) {
                // A next page asked for before a refresh started is dropped; the refresh's own
                // reply counts.
                if (asked != page) return;
                JingfangSearchActivity.this.dismissProgressDialog();
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));

                BaseResponse<ArrayList<Jingfang>> resp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<Jingfang>>>() {
                }.getType());
                if (resp.isResult()) {
                    ArrayList<Jingfang> arrayList = resp.getData();
                    // Page 1 starts a new list, so a refresh or a new search drops the earlier
                    // items instead of adding to them.
                    if (page == 1) {
                        SearchLists = new ArrayList<>();
                    }
                    // Items are only added or replaced when the result flag is true; a false
                    // result leaves the list unchanged.
                    SearchLists.addAll(arrayList);
                    adapter.notifyDataSetChanged();

                    // A reply with 10 or more items suggests there is another page, so loading
                    // more stays on; for example, 7 items turns it off.
                    listView.setPullLoadEnable(arrayList.size() >= 10);
                    listView.setAutoLoadEnable(arrayList.size() >= 10);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list's refresh header
        Jingfang item = SearchLists.get(position - 1);
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("title", "经方详情");
        intent.putExtra("url", String.format("https://app.clinic.example/user/doctor/jingfanginfo/id/%d", item.getId()));
        // Sharing is turned off on the detail page.
        intent.putExtra("canshare", false);
        startActivity(intent);
    }

    class DataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return SearchLists.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return SearchLists.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Jingfang item = SearchLists.get(position);
            // Recycled rows are reused as they are, so both text views must be set for every row
            // to avoid showing an earlier item's text.
            if (convertView == null) {
                convertView = LayoutInflater.from(JingfangSearchActivity.this).inflate(R.layout.view_item_yaofangmubanlist, null);
            }
            ((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
            ((TextView) convertView.findViewById(R.id.desc)).setText(item.getDesc());
            return convertView;
        }
    }
}
