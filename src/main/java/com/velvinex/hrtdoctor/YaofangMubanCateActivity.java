/*
 * Lists YaofangmubanCate entries, each with its item count, and opens the entries of the tapped
 * category. onCreate shows a progress dialog and calls getData once. The reply appends to
 * YaofangmubanCateLists, which DataAdapter renders as a name plus a count. onItemClick starts
 * YaofangMubanListActivity with cate_id and cate_name, which that screen uses for its title and
 * its requests.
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
import com.velvinex.hrtdoctor.model.YaofangmubanCate;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;

public class YaofangMubanCateActivity extends BaseNewActivity implements AdapterView.OnItemClickListener {

    /**
     * Backing list for DataAdapter. It is assigned in onCreate before the request starts and is
     * only appended to afterwards.
     */
    private ArrayList<YaofangmubanCate> YaofangmubanCateLists;
    private DataAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chufangmubancate);

        initTopBar("药方分类");

        YaofangmubanCateLists = new ArrayList<>();

        ListView listView = findViewById(R.id.pull_refresh_list);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new DataAdapter();
        listView.setAdapter(adapter);

        YaofangmubanCateLists = new ArrayList<>();

        // Both callbacks dismiss the dialog, so it closes whether the request fails or succeeds.
        showProgressDialog(getString(R.string.loading));
        getData();
    }

    private void getData() {
        NetworkController.YaofangmubanCate(
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request leaves the list empty and shows no message; only the
                        // dialog closes.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissProgressDialog();

                        Type type = new TypeToken<BaseResponse<ArrayList<YaofangmubanCate>>>() {
                        }.getType();
                        BaseResponse<ArrayList<YaofangmubanCate>> re = JsonUtils.fromJson(response, type);

                        // When result is false, the list stays as it was and no message is shown.
                        if (re.isResult()) {
                            ArrayList<YaofangmubanCate> data = re.getData();
                            YaofangmubanCateLists.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (YaofangmubanCateLists != null) {
                return YaofangmubanCateLists.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (YaofangmubanCateLists != null) {
                return YaofangmubanCateLists.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            YaofangmubanCate item = YaofangmubanCateLists.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(YaofangMubanCateActivity.this).inflate(R.layout.view_item_yaofangmubancate, null);
                ViewHolder vh = new ViewHolder();
                vh.name = convertView.findViewById(R.id.name);
                vh.number = convertView.findViewById(R.id.number);
                convertView.setTag(vh);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.name.setText(item.getName());
            // Wraps the count in the fixed text; for example, a number of 5 displays as "共 5 个".
            holder.number.setText(String.format("共 %d 个", item.getNumber()));

            return convertView;
        }

        private class ViewHolder {
            private TextView name;
            private TextView number;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This plain ListView has no header row, so position indexes the list directly.
        YaofangmubanCate item = YaofangmubanCateLists.get(position);
        Intent intent = new Intent(this, YaofangMubanListActivity.class);
        // If an instance of YaofangMubanListActivity is already in the task, the activities above
        // it are cleared, and when it is on top it is reused instead of created again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("cate_id", item.getId());
        intent.putExtra("cate_name", item.getName());
        startActivity(intent);
    }
}
