/*
 * Shows the Chufangmuban entries of one category in a paged pull-to-refresh list and opens a web
 * page for the tapped entry. onCreate reads cate_id and cate_name from the starting Intent, sets
 * up the XListView and requests page 1. onRefresh resets page and swaps SearchLists; onLoadMore
 * increments page. Both then go through getData, whose reply appends to SearchLists and decides
 * whether load-more stays on. DataAdapter reads SearchLists directly, so each swap is followed by
 * notifyDataSetChanged.
 */
package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.Chufangmuban;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.velvinex.hrtdoctor.utils.TimeUtils;
import com.velvinex.hrtdoctor.view.xlistview.XListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;

public class YaofangMubanListActivity extends BaseNewActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Category id taken from the starting Intent, 0 when the extra is absent, and sent unchanged
     * with every page request.
     */
    private int cate_id;
    private ArrayList<Chufangmuban> SearchLists;
    private DataAdapter adapter;
    private XListView listView;
    /**
     * 1-based page number. It is set to 1 on create and refresh, incremented on load-more, and
     * stepped back when a later page fails.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yaofanglists);

        cate_id = getIntent().getIntExtra("cate_id",0);
        // The title is cate_name followed by a fixed suffix; if the extra is absent, String.format
        // renders it as "null".
        initTopBar(String.format("%s - 药方模板",getIntent().getStringExtra("cate_name")));

        SearchLists = new ArrayList<>();

        listView = findViewById(R.id.pull_refresh_list);
        listView.setPullRefreshEnable(true);
        // Load-more starts off and is turned on only after a reply brings a full page.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new DataAdapter();
        listView.setAdapter(adapter);

        page = 1;
        showProgressDialog(getString(R.string.loading));
        getData();
    }

    @Override
    public void onRefresh() {
        // SearchLists is swapped first, so the fresh page 1 does not land after the old rows.
        page = 1;
        SearchLists = new ArrayList<>();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoadMore() {
        // For example, after pages 1 and 2 each brought 10 rows, this requests page 3, whose rows
        // are appended from row 21 on.
        page++;
        getData();
    }

    /**
     * Requests page `page` of category cate_id and appends the result. A failed request dismisses
     * the dialog and ends the pull or load-more.
     */
    private void getData() {
        // Records the page this request is for, so the reply can tell whether page changed since
        // the request was sent.
        int asked = page;
        NetworkController.YaofangmubanLists(cate_id, page,new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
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
                dismissProgressDialog();
                listView.stopRefresh();
                listView.stopLoadMore();
                // Updates the time shown in the refresh header to this reply.
                listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));

                Type type = new TypeToken<BaseResponse<ArrayList<Chufangmuban>>>() {
                }.getType();
                BaseResponse<ArrayList<Chufangmuban>> re = JsonUtils.fromJson(response, type);

                if (re.isResult()) {
                    ArrayList<Chufangmuban> data = re.getData();
                    SearchLists.addAll(data);
                    adapter.notifyDataSetChanged();

                    // A reply of 10 or more rows keeps pull and auto load-more on. A reply of 4
                    // rows, for instance, switches both off and marks the last page.
                    if (data.size() >= 10) {
                        listView.setPullLoadEnable(true);
                        listView.setAutoLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                        listView.setAutoLoadEnable(false);
                    }
                }
            }
        });
    }

    private class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (SearchLists != null) {
                return SearchLists.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (SearchLists != null) {
                return SearchLists.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Chufangmuban item = SearchLists.get(position);

            if (convertView == null) {
                // Rows are reused when convertView is supplied. The tag carries the ViewHolder, so
                // only a newly inflated row calls findViewById.
                convertView = LayoutInflater.from(YaofangMubanListActivity.this).inflate(R.layout.view_item_yaofangmubanlist, null);
                ViewHolder vh = new ViewHolder();
                vh.name = convertView.findViewById(R.id.name);
                vh.desc = convertView.findViewById(R.id.desc);
                convertView.setTag(vh);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.name.setText(item.getName());
            holder.desc.setText(item.getDesc());

            return convertView;
        }

        private class ViewHolder {
            private TextView name;
            private TextView desc;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list's refresh header
        Chufangmuban item = SearchLists.get(position-1);
        // Opens the entry's detail page in WebviewActivity, with the address built from the entry
        // id, a fixed title and sharing turned off.
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("title","药方详情");
        intent.putExtra("url",String.format("https://pharmacy.example/user/doctor/yaofangmubaninfo/id/%d",item.getId()));
        intent.putExtra("canshare", false);
        startActivity(intent);
    }
}
