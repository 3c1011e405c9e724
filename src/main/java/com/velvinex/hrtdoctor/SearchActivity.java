/*
 * Lets the user find their own contacts by keyword, page through the results and open one, while
 * keeping a history of past keywords as a tappable grid. A new query comes from the search box, a
 * grid tap or pull-to-refresh; each resets page and SearchLists and calls getData, and load-more
 * raises page and calls getData again. getData's reply appends rows to SearchLists and decides
 * whether more pages may be requested. Both adapters read the page fields directly on every call,
 * so replacing a field and then notifying the adapter is enough to change what is shown.
 */
package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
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
import com.velvinex.hrtdoctor.utils.PreferencesManager;
import com.velvinex.hrtdoctor.utils.TimeUtils;
import com.velvinex.hrtdoctor.view.NoScrollGridView;
import com.velvinex.hrtdoctor.view.xlistview.XListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.Call;

public class SearchActivity extends BaseNewActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView listView;
    private DataAdapter adapter;
    private EditText search;
    /**
     * One-based page of the current query; each reset sets it to 1 and load-more adds one.
     */
    private int page;
    private String keyword;
    /**
     * Each new query replaces this list rather than clearing it, and the adapter reads the field
     * anew on every call.
     */
    private ArrayList<Contact> SearchLists;
    private DataAdapterHotSearch searchadapter;
    /**
     * Saved keyword history, loaded from and written back through PreferencesManager, and shown by
     * the grid adapter.
     */
    private ArrayList<String> hotkeywords;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initTopBar("搜索");
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        hotkeywords = PreferencesManager.getInstance(SearchActivity.this).getSearchKeywords();
        SearchLists = new ArrayList<>();
        NoScrollGridView hot_search_gv = findViewById(R.id.hot_search);
        hot_search_gv.setAdapter(searchadapter = new DataAdapterHotSearch());
        // A history tap reruns that keyword from page one without changing the search box text.
        hot_search_gv.setOnItemClickListener((parent, view, position, id) -> {
            if (hotkeywords != null && hotkeywords.size() > 0) {
                keyword = hotkeywords.get(position);
                // Blank history entries start no request.
                if(keyword.equals("")){
                    return;
                }
                page = 1;
                showProgressDialog(getString(R.string.searching));
                // Emptying the list before the reply clears the previous results from the screen
                // at once.
                SearchLists = new ArrayList<>();
                adapter.notifyDataSetChanged();
                getData();
            }
        });


        TextView qikongsousuo = findViewById(R.id.qingkongsousuolishi);
        // Clearing empties the grid and overwrites the stored history with the empty list.
        qikongsousuo.setOnClickListener(v -> {
            hotkeywords = new ArrayList<>();
            searchadapter.notifyDataSetChanged();
            PreferencesManager.getInstance(SearchActivity.this).setSearchKeywords(hotkeywords);
        });


        // Load-more stays off until a reply returns a full page.
        listView = findViewById(R.id.pull_refresh_list);
        //支持下拉刷新
        listView.setPullRefreshEnable(true);
        //上拉加载更多
        listView.setPullLoadEnable(false);
        //自动加载更多
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(SearchActivity.this);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new DataAdapter();
        listView.setAdapter(adapter);

        search = findViewById(R.id.search);
        // Only the keyboard's search action starts a query; every other action falls through and
        // returns false.
        search.setOnEditorActionListener((v, actionId, event) -> {
            if ((actionId == EditorInfo.IME_ACTION_SEARCH)) {
                HideKeyboard(search);
                // The text is trimmed, so input of only spaces counts as empty and gets the hint
                // toast instead of a request.
                if (!search.getText().toString().trim().equals("")) {
                    keyword = search.getText().toString().trim();
                    page = 1;
                    SearchLists = new ArrayList<>();
                    adapter.notifyDataSetChanged();
                    showProgressDialog(getString(R.string.searching));
                    getData();
                    // History is reread from preferences, and the keyword is added only if it is
                    // not already there, so repeats are stored once.
                    hotkeywords = PreferencesManager.getInstance(SearchActivity.this).getSearchKeywords();
                    if (!hotkeywords.contains(keyword)) {
                        hotkeywords.add(keyword);
                        PreferencesManager.getInstance(SearchActivity.this).setSearchKeywords(hotkeywords);
                        searchadapter.notifyDataSetChanged();
                    }
                } else {
                    showToast("请填写患者姓名或手机号码关键字检索");
                }
                return false;
            }
            return false;
        });
    }


    @Override
    public void onRefresh() {
        page = 1;
        SearchLists = new ArrayList<>();
        adapter.notifyDataSetChanged();
        getData();

    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request, so a reply tagged with the old number is later
        // dropped by getData.
        page++;
        getData();
    }

    private void getData() {
        HideKeyboard(search);
        // Records which page this request is for, so a reply can be checked against the page
        // current when it arrives.
        int asked = page;
        NetworkController.ContactLists(keyword, page, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                showToast(getString(R.string.networkerror));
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
                // Labels the pull header with the time of this reply.
                listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));
                Type type = new TypeToken<BaseResponse<ArrayList<Contact>>>() {
                }.getType();
                BaseResponse<ArrayList<Contact>> resp = JsonUtils.fromJson(response, type);
                // A reply whose result flag is false changes no rows and shows no message.
                if (resp.isResult()) {
                    ArrayList<Contact> lists = resp.getData();
                    SearchLists.addAll(lists);
                    adapter.notifyDataSetChanged();
                    // A reply of ten or more rows is taken as a full page, so loading more stays
                    // on; seven rows, for example, turn it off.
                    if (lists.size() >= 10) {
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
     * Feeds the history grid from hotkeywords, one keyword per cell.
     */
    private class DataAdapterHotSearch extends BaseAdapter {
        @Override
        public int getCount() {
            if (hotkeywords != null) {
                return hotkeywords.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (hotkeywords != null) {
                return hotkeywords.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            String item = hotkeywords.get(position);
            // Views are reused when offered, with the TextView cached in a tag so it is looked up
            // only once per view.
            if (view == null) {

                view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.view_item_hotsearch, null);
                ViewHolder holder = new ViewHolder();
                holder.title = view.findViewById(R.id.title);


                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            // The keyword text is parsed as HTML before display.
            holder.title.setText(Html.fromHtml(item));
            return view;
        }

        private class ViewHolder {
            public TextView title;
        }
    }

    /**
     * Feeds the result list from SearchLists, one contact per row.
     */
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
        public Object getItem(int i) {
            if (SearchLists != null) {
                return SearchLists.get(i);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            Contact item = SearchLists.get(position);

            if (view == null) {

                view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.view_item_contactlist, null);
                ViewHolder holder = new ViewHolder();
                holder.avatar = view.findViewById(R.id.avatar);
                holder.sex = view.findViewById(R.id.sex);
                holder.nickname = view.findViewById(R.id.nickname);
                holder.mobile = view.findViewById(R.id.mobile);
                holder.huanzheleixing = view.findViewById(R.id.huanzheleixing);
                holder.relationtime = view.findViewById(R.id.relationtime);
                holder.age = view.findViewById(R.id.age);
                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            holder.nickname.setText(item.getUser_nickname());
            holder.mobile.setText(item.getMobile());
            holder.huanzheleixing.setText(item.getHuanzheleixing());
            holder.relationtime.setText(item.getRelationtime());
            // Only the exact value 男 shows the male icon; any other value shows the female icon.
            if (item.getSex().equals("男")) {
                holder.sex.setBackgroundResource(R.mipmap.icon_male);
            } else {
                holder.sex.setBackgroundResource(R.mipmap.icon_female);
            }
            // An age of zero or below shows blank, so 0 shows nothing and 35 shows 35岁.
            if (item.getAge() > 0) {
                holder.age.setText(String.format("%d岁", item.getAge()));
            } else {
                holder.age.setText("");
            }
            // The avatar is cropped to a circle, and the default avatar image is shown if loading
            // fails.
            Glide.with(SearchActivity.this).load((item.getAvatar())).transform(new CropCircleTransformation()).fitCenter().circleCrop().error(R.mipmap.passport_default_avatar).into(holder.avatar);
            return view;
        }

        private class ViewHolder {

            private ImageView avatar, sex;
            private TextView nickname, mobile, huanzheleixing, relationtime, age;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is one above the contact's index, so position 1 opens SearchLists
        // entry 0.
        Contact item = SearchLists.get(position - 1);
        Intent intent = new Intent(SearchActivity.this, ContactInfoActivity.class);
        // If the contact screen is already in the task, the activities above it are cleared and it
        // receives the new user_id instead of a second copy being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("user_id", item.getUser_id());
        startActivity(intent);
    }

}
