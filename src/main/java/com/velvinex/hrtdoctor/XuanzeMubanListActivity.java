/*
 * Shows a paged list of Chufangmuban templates with pull-to-refresh and load-more, and returns the
 * id of the template the user confirms. onRefresh resets page to 1, onLoadMore advances it, and
 * getData sends that page and remembers it, so a reply is applied only while its page is still
 * current. A page-1 reply starts SearchLists afresh, a later page is appended, and a reply of
 * fewer than 10 items switches load-more off. Each row has a choose button behind an AlertDialog
 * confirmation and a details button that opens the template in WebviewActivity.
 */
package com.velvinex.hrtdoctor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;

import okhttp3.Call;

public class XuanzeMubanListActivity extends BaseNewActivity implements XListView.IXListViewListener {
    /**
     * Read by the adapter through this field on each call, so swapping in a new list on a page-1
     * reply needs only notifyDataSetChanged.
     */
    private ArrayList<Chufangmuban> SearchLists;
    private DataAdapter adapter;
    private XListView listView;
    /**
     * Page last requested, starting at 1; onLoadMore raises it before sending and onError lowers
     * it again after a failed later page.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xuanzemubanlists);
        initTopBar("选择模板");

        SearchLists = new ArrayList<>();
        listView = findViewById(R.id.pull_refresh_list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // Loading further pages is off until a reply shows there may be more.
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setEmptyView(findViewById(R.id.empty));

        adapter = new DataAdapter();
        listView.setAdapter(adapter);

        this.page = 1;
        this.showProgressDialog(this.getString(R.string.loading));
        // Only this first load shows the progress dialog; later loads are started from the list's
        // refresh and load-more callbacks.
        this.getData();
    }

    @Override
    public void onRefresh() {
        this.page = 1;
        this.getData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; a reply counts only while its page is current.
        this.page += 1;
        this.getData();
    }

    private void getData() {
        // Compared with page when the reply arrives: a page-3 request overtaken by a refresh
        // returns with asked 3 against page 1 and is skipped, leaving the page-1 reply to fill the
        // list.
        int asked = this.page;
        NetworkController.XuanzeYaofangmubanLists(0, this.page, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                XuanzeMubanListActivity.this.dismissProgressDialog();
                // Stopping both indicators covers a failed refresh and a failed load-more alike.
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
                XuanzeMubanListActivity.this.dismissProgressDialog();
                listView.stopRefresh();
                listView.stopLoadMore();
                // The shown refresh time comes from the device clock at the moment a current reply
                // is handled.
                listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));

                BaseResponse<ArrayList<Chufangmuban>> resp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<Chufangmuban>>>() {
                }.getType());
                // When the result is false nothing changes: no new rows, no message, load-more as
                // before.
                if (resp.isResult()) {
                    ArrayList<Chufangmuban> arrayList = resp.getData();
                    // A page-1 reply discards earlier pages; for page 2 onward the new items go
                    // after the existing ones.
                    if (page == 1) {
                        SearchLists = new ArrayList<>();
                    }
                    SearchLists.addAll(arrayList);
                    adapter.notifyDataSetChanged();

                    // a full page means more items may follow
                    if (arrayList.size() >= 10) {
                        // Example: 10 items enable pull and auto load; 6 items disable both,
                        // ending paging until the next refresh brings a full page.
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
            } else {
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            if (SearchLists != null) {
                return SearchLists.get(position);
            } else {
                return null;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Final so the dialog and details listeners below refer to this row's template; they
            // are set again on every bind, so a recycled row never keeps an earlier template.
            final Chufangmuban item = SearchLists.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(XuanzeMubanListActivity.this).inflate(R.layout.view_item_yaofangmubanlistforselect, null);
                holder = new ViewHolder();
                holder.name = convertView.findViewById(R.id.name);
                holder.desc = convertView.findViewById(R.id.desc);
                holder.xuanze = convertView.findViewById(R.id.xuanze);
                holder.xiangqing = convertView.findViewById(R.id.xiangqing);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(item.getName());
            holder.desc.setText(item.getDesc());

            // Cancel only dismisses the dialog; confirm returns chufang_muban_id with RESULT_OK
            // and finishes.
            holder.xuanze.setOnClickListener(v -> new AlertDialog.Builder(XuanzeMubanListActivity.this)
                    .setTitle("提示信息")
                    .setMessage("选择后患者当前开方药品信息将被替换成模板药方数据，确定选择选用模板？")
                    .setNegativeButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                    }).setPositiveButton("确定", (dialog, which) -> {
                        Intent intent = new Intent();
                        intent.putExtra("chufang_muban_id", item.getId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }).show());

            holder.xiangqing.setOnClickListener(v -> {
                Intent intent = new Intent(XuanzeMubanListActivity.this, WebviewActivity.class);
                intent.putExtra("title", "模板详情");
                // The template id fills the %d in the detail address; sharing is turned off for
                // that page.
                intent.putExtra("url", String.format("https://app.clinic.example/user/doctor/yaofangmubaninfo/id/%d", item.getId()));
                intent.putExtra("canshare", false);
                startActivity(intent);
            });

            return convertView;
        }

        private class ViewHolder {
            private TextView name;
            private TextView desc;
            private TextView xuanze;
            private TextView xiangqing;
        }
    }
}
