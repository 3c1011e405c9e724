/*
 * Shows a paged Jingfang list with pull-to-refresh and load-more, and returns the id of the entry
 * the user confirms. The page field drives every request: onRefresh sets it to 1, onLoadMore
 * advances it, and getData records the page it asked for so that only the reply matching the
 * current page is applied. A page-1 reply replaces SearchLists, later pages append to it, and the
 * size of each reply decides whether load-more stays on. Each row offers a confirm button that
 * sets the result and finishes, and a details button that opens the entry in WebviewActivity.
 */
package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.Jingfang;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.velvinex.hrtdoctor.utils.TimeUtils;
import com.velvinex.hrtdoctor.view.xlistview.XListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class XuanzeJingfangListActivity extends BaseNewActivity implements XListView.IXListViewListener {
    /**
     * Replaced, not cleared, on a page-1 reply; the adapter reads this field on every call, so it
     * sees whichever list is current.
     */
    private ArrayList<Jingfang> SearchLists;
    private DataAdapter adapter;
    private XListView listView;
    /**
     * 1-based number of the page last asked for; onError steps it back after a failed load-more.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xuanzemubanlists);
        initTopBar("选择经方");

        SearchLists = new ArrayList<>();
        listView = findViewById(R.id.pull_refresh_list);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a reply brings a full page.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setEmptyView(findViewById(R.id.empty));

        adapter = new DataAdapter();
        listView.setAdapter(adapter);

        this.page = 1;
        // The progress dialog appears only for this first load; both callbacks dismiss it.
        this.showProgressDialog(this.getString(R.string.loading));
        this.getData();
    }

    @Override
    public void onRefresh() {
        this.page = 1;
        // Old rows stay visible until the page-1 reply arrives and replaces the list.
        this.getData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; a reply counts only while its page is current.
        this.page += 1;
        this.getData();
    }

    private void getData() {
        // Captured at send time: if page 2 is requested and a refresh then sets page to 1, the
        // page-2 reply finds asked 2 against page 1 and is ignored.
        int asked = this.page;
        NetworkController.JingfangLists("", this.page, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                XuanzeJingfangListActivity.this.dismissProgressDialog();
                // Both indicators are stopped, whichever gesture started the request.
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
                XuanzeJingfangListActivity.this.dismissProgressDialog();
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));

                BaseResponse<ArrayList<Jingfang>> resp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<Jingfang>>>() {
                }.getType());
                // A false result leaves the list and the load-more state as they were, with no
                // message.
                if (resp.isResult()) {
                    ArrayList<Jingfang> arrayList = resp.getData();
                    // Page 1 starts a new list, dropping earlier pages; any later page is appended
                    // after them.
                    if (page == 1) {
                        SearchLists = new ArrayList<>();
                    }
                    SearchLists.addAll(arrayList);
                    adapter.notifyDataSetChanged();

                    // a full page means more items may follow
                    if (arrayList.size() >= 10) {
                        // A reply of 10 or more items turns loading on; 9 or fewer turns it off,
                        // so that reply is treated as the last page.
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

    class DataAdapter extends BaseAdapter {
        private DataAdapter() {
        }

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
            // Captured final for the click listeners, which are set again on every bind so a
            // recycled row never keeps an earlier row's item.
            final Jingfang item = SearchLists.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(XuanzeJingfangListActivity.this).inflate(R.layout.view_item_jingfanglistforselect, null);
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

            // Only the confirm button sets the jingfang_id result and finishes; cancelling leaves
            // the list open.
            holder.xuanze.setOnClickListener(v -> MessageDialog.show(XuanzeJingfangListActivity.this, "提示信息", "选择后患者当前开方药品信息将被替换成经方中的药品数据，确定选择选用该经方？", "确定", "取消").setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    Intent intent = new Intent();
                    intent.putExtra("jingfang_id", item.getId());
                    setResult(RESULT_OK, intent);
                    finish();
                    return false;
                }
            }));

            // Details open in a web view with sharing off, keyed by the entry id; this activity
            // stays open so the user can come back and choose.
            holder.xiangqing.setOnClickListener(v -> {
                Intent intent = new Intent(XuanzeJingfangListActivity.this, WebviewActivity.class);
                intent.putExtra("title", "经方详情");
                intent.putExtra("url", String.format("https://app.clinic.example/user/doctor/jingfanginfo/id/%d", item.getId()));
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
