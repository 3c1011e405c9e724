/*
 * Lists Jianyaofangan entries fetched once from the server and hands the tapped entry back to the
 * activity that started this one. onCreate wires a ListView to a DataAdapter that reads
 * JianyaofanganLists, then calls getData. A successful reply appends the entries and notifies the
 * adapter, while an error or a false result only shows a toast. onItemClick reads the same list by
 * position, packs the entry's id and name into a result intent and finishes. The list is created
 * before getData runs, because the reply callback appends to it.
 */
package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.Jianyaofangan;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class XuanzeJianyaofanganActivity extends BaseNewActivity implements AdapterView.OnItemClickListener {
    /**
     * Shared by the adapter and the click handler; list indexes and row positions match because no
     * header rows are added to the ListView.
     */
    private ArrayList<Jianyaofangan> JianyaofanganLists;

    private DataAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_listview);
        initTopBar("煎药方案");

        JianyaofanganLists = new ArrayList<>();
        ListView listView = findViewById(R.id.pull_refresh_list);
        listView.setOnItemClickListener(this);
        // Shown while the adapter reports zero rows, for example before the reply arrives or when
        // the server sends an empty list.
        listView.setEmptyView(findViewById(R.id.empty));

        this.adapter = new DataAdapter();
        listView.setAdapter(this.adapter);

        getData();
    }

    private void getData() {
        NetworkController.Jianyaofangan(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                XuanzeJianyaofanganActivity.this.showToast(XuanzeJianyaofanganActivity.this.getString(R.string.networkerror));
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<ArrayList<Jianyaofangan>> resp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<Jianyaofangan>>>() {
                }.getType());
                if (resp.isResult()) {
                    // Appends rather than replaces; getData is called only from onCreate here, so
                    // the entries are added once.
                    XuanzeJianyaofanganActivity.this.JianyaofanganLists.addAll(resp.getData());
                    XuanzeJianyaofanganActivity.this.adapter.notifyDataSetChanged();
                } else {
                    XuanzeJianyaofanganActivity.this.showToast(resp.getMessage());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Jianyaofangan item = this.JianyaofanganLists.get(position);
        Intent intent = new Intent();
        intent.putExtra("jianyaofangan_id", item.getId());
        intent.putExtra("jianyaofangan_name", item.getName());
        // The caller reads the extras jianyaofangan_id and jianyaofangan_name together with
        // RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }


    private class DataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (JianyaofanganLists != null) {
                return JianyaofanganLists.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (JianyaofanganLists != null) {
                return JianyaofanganLists.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Jianyaofangan item = JianyaofanganLists.get(position);
            ViewHolder holder;
            // Recycled rows reuse the TextViews cached in the tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(XuanzeJianyaofanganActivity.this).inflate(R.layout.view_item_jianyaofanganlist, null);
                holder = new ViewHolder();

                holder.name = convertView.findViewById(R.id.name);
                holder.content = convertView.findViewById(R.id.content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // An entry with id 3 shows as "3 - " followed by its name; %d needs an integral id,
            // otherwise format throws.
            holder.name.setText(String.format("%d - %s", item.getId(), item.getName()));
            holder.content.setText(item.getContent());

            return convertView;
        }

        private class ViewHolder {
            public TextView name;
            public TextView content;
        }
    }
}
