/*
 * Shows the pharmacies returned by a single request and hands the tapped one back to the caller.
 * onCreate attaches DataAdapter to a plain ListView and calls getData once. The reply fills
 * YaofangLists and refreshes the adapter. onItemClick packs yaofang_id and yaofang_name into a
 * RESULT_OK Intent and finishes. With no paging or refresh, the list holds exactly what that one
 * reply carried.
 */
package com.velvinex.hrtdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.Yaofang;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.velvinex.hrtdoctor.view.LoaderTextView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;

public class XuanzeyaofangActivity extends BaseNewActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled only by getData's reply. It starts empty, so the empty view shows until data arrives.
     */
    private ArrayList<Yaofang> YaofangLists;
    private DataAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        initTopBar("选择药房");

        YaofangLists = new ArrayList<>();

        // A plain ListView has no header row, so click positions map directly onto YaofangLists.
        ListView listView = findViewById(R.id.pull_refresh_list);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new DataAdapter();
        listView.setAdapter(adapter);

        getData();
    }

    private void getData() {
        NetworkController.MyYaofangLists(
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only shows a toast; nothing retries, and the list
                        // stays as it was.
                        showToast(getString(R.string.networkerror));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Type type = new TypeToken<BaseResponse<ArrayList<Yaofang>>>() {
                        }.getType();
                        BaseResponse<ArrayList<Yaofang>> re = JsonUtils.fromJson(response, type);
                        // When the server reports failure, the message carried in the reply is
                        // shown instead.
                        if (re.isResult()) {
                            YaofangLists.addAll(re.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(re.getMessage());
                        }
                    }
                });
    }

    private class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (YaofangLists != null) {
                return YaofangLists.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (YaofangLists != null) {
                return YaofangLists.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Yaofang item = YaofangLists.get(position);

            if (convertView == null) {
                // Only the name field is bound, and a recycled row has its text overwritten for
                // the new position.
                convertView = LayoutInflater.from(XuanzeyaofangActivity.this).inflate(R.layout.view_item_selectyaofang, null);
                ViewHolder vh = new ViewHolder();
                vh.name = convertView.findViewById(R.id.name);
                convertView.setTag(vh);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.name.setText(item.getYaofang_name());

            return convertView;
        }

        private class ViewHolder {
            public LoaderTextView name;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No offset is subtracted, unlike the pull-to-refresh screens, because this list has no
        // header row.
        Yaofang item = YaofangLists.get(position);
        Intent intent = new Intent();
        intent.putExtra("yaofang_id", item.getYaofang_id());
        intent.putExtra("yaofang_name", item.getYaofang_name());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
