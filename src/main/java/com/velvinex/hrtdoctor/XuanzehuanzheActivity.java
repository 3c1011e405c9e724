/*
 * Lets the user browse or search a paged list of contacts and hands the chosen one back to the
 * caller. onCreate wires the pull-to-refresh list, the search box and the adapter, then loads page
 * 1. onRefresh, onLoadMore and a search submit each adjust page, keyword or ContactLists and then
 * call getData. getData's reply appends to ContactLists and switches load-more on or off.
 * DataAdapter reads ContactLists directly, so each replacement of that list is followed by
 * notifyDataSetChanged. onItemClick puts user_id and user_name into a RESULT_OK Intent and
 * finishes.
 */
package com.velvinex.hrtdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.Contact;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.velvinex.hrtdoctor.utils.TimeUtils;
import com.velvinex.hrtdoctor.view.xlistview.XListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.Call;

public class XuanzehuanzheActivity extends BaseNewActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Backing list for DataAdapter. Refresh and search replace it rather than clear it, and a
     * reply appends to whichever list the field holds when the reply arrives.
     */
    private ArrayList<Contact> ContactLists;
    private DataAdapter adapter;
    private XListView listView;
    private EditText search;
    /**
     * 1-based page number sent with each request. It is reset to 1 on create, refresh and search,
     * incremented on load-more, and stepped back by onError.
     */
    private int page;
    /**
     * Search text sent with each request. It stays an empty string until a search is submitted,
     * and it is kept across refresh and load-more.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xuanzehuanzhe);

        initTopBar("选择患者");

        keyword = "";
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws NullPointerException if setSupportActionBar left no action bar to
        // enable the up arrow on.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        ContactLists = new ArrayList<>();

        listView = findViewById(R.id.pull_refresh_list);
        listView.setPullRefreshEnable(true);
        // Load-more starts off; getData turns it on only after a reply brings a full page.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new DataAdapter();
        listView.setAdapter(adapter);

        search = findViewById(R.id.search);
        // Only the IME search action is handled. Returning false lets the editor continue with its
        // default handling of the key.
        search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                HideKeyboard(search);
                // Blank or whitespace-only input keeps the previous keyword and list, and only
                // shows a toast.
                if (!search.getText().toString().trim().equals("")) {
                    keyword = search.getText().toString().trim();
                    page = 1;
                    // The list is swapped before the request, so results for the new keyword do
                    // not land after rows from the old one.
                    ContactLists = new ArrayList<>();
                    adapter.notifyDataSetChanged();
                    showProgressDialog(getString(R.string.searching));
                    getData();
                } else {
                    showToast("请填写患者姓名或手机号码检索");
                }
            }
            return false;
        });

        page = 1;
        showProgressDialog(getString(R.string.loading));
        getData();
    }

    /**
     * Called by the list on pull-down. The current keyword is kept, so refreshing after a search
     * reloads that search's first page.
     */
    @Override
    public void onRefresh() {
        page = 1;
        ContactLists = new ArrayList<>();
        adapter.notifyDataSetChanged();
        getData();
    }

    /**
     * For example, if page 2 arrived with 10 items, this requests page 3 and its rows are appended
     * below.
     */
    @Override
    public void onLoadMore() {
        page++;
        getData();
    }

    /**
     * Requests the current page for the current keyword and appends the results to ContactLists. A
     * failed request dismisses the progress dialog and ends the pull or load-more.
     */
    private void getData() {
        HideKeyboard(search);
        // Records which page this request is for, so the reply can tell whether page changed while
        // the request was in flight.
        int asked = page;

        NetworkController.ContactLists(keyword,page, new StringCallback() {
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
                // Stamps the refresh header with the time of this reply.
                listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));

                Type type = new TypeToken<BaseResponse<ArrayList<Contact>>>() {
                }.getType();
                BaseResponse<ArrayList<Contact>> re = JsonUtils.fromJson(response, type);

                // A reply whose result is false leaves the list and the load-more setting
                // unchanged.
                if (re.isResult()) {
                    ArrayList<Contact> data = re.getData();
                    ContactLists.addAll(data);
                    adapter.notifyDataSetChanged();

                    // Ten or more items count as a full page with more to follow. A reply of 10
                    // turns pull and auto load-more on; a reply of 7 turns both off, so the list
                    // stops asking at its end.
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

    /**
     * Adapter over the activity's ContactLists field. The null checks give a count of 0 and a null
     * item, although onCreate sets the field before attaching the adapter.
     */
    private class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (ContactLists != null) {
                return ContactLists.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (ContactLists != null) {
                return ContactLists.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Contact item = ContactLists.get(position);

            // A row is inflated only when none is offered for reuse. Its ViewHolder is kept in the
            // tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(XuanzehuanzheActivity.this).inflate(R.layout.view_item_contactlist, null);
                ViewHolder vh = new ViewHolder();
                vh.nickname = convertView.findViewById(R.id.nickname);
                vh.mobile = convertView.findViewById(R.id.mobile);
                vh.huanzheleixing = convertView.findViewById(R.id.huanzheleixing);
                vh.relationtime = convertView.findViewById(R.id.relationtime);
                vh.age = convertView.findViewById(R.id.age);
                vh.sex = convertView.findViewById(R.id.sex);
                vh.avatar = convertView.findViewById(R.id.avatar);
                convertView.setTag(vh);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.nickname.setText(item.getUser_nickname());
            holder.mobile.setText(item.getMobile());

            holder.huanzheleixing.setText(item.getHuanzheleixing());
            holder.relationtime.setText(item.getRelationtime());
            // An age of 0 or less leaves the label blank instead of showing the unit with a zero.
            if(item.getAge()>0) {
                holder.age.setText(String.format("%d岁",item.getAge()));
            } else {
                holder.age.setText("");
            }

            // Loads the avatar cropped to a circle; if loading fails, the default avatar drawable
            // is shown instead.
            Glide.with(XuanzehuanzheActivity.this).load(item.getAvatar())
                    .transform(new CropCircleTransformation())       //图片形状,圆形
                    .fitCenter()                              //图片缩放
                    .circleCrop()
                    .error(R.mipmap.passport_default_avatar)
                    .into(holder.avatar);

            // Any value other than the exact male text, including an empty string, gets the female
            // icon.
            if(item.getSex().equals("男")) {
                holder.sex.setBackgroundResource(R.mipmap.icon_male);
            } else {
                holder.sex.setBackgroundResource(R.mipmap.icon_female);
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView nickname;
            private TextView mobile;
            private TextView huanzheleixing;
            private TextView relationtime;
            private TextView age;
            private ImageView sex;
            private ImageView avatar;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list's refresh header
        Contact item = ContactLists.get(position-1);

        // The caller reads user_id and user_name from this Intent; finish delivers it together
        // with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("user_id", item.getUser_id());
        intent.putExtra("user_name", item.getUser_nickname());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
