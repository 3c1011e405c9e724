/*
 * Shows the home tab: a header with a name, a tag and the avatar, four counter buttons, and a
 * fixed grid of nine navigation entries. onResume turns on the refresh spinner and calls
 * onRefresh, and a pull on the swipe layout also calls onRefresh; both go to getData, which
 * fetches index data through NetworkController. A successful response fills the header and
 * counters and writes share text and a selector flag on the HrtApplication instance. When the
 * doctor is not authenticated, it shows a dialog that cannot be cancelled. Grid entries of type
 * "url" open WebviewActivity, and entries of type "activity" map their data key to a screen. All
 * view fields are set in onCreateView, which must run before getData's callback touches them.
 */
package com.velvinex.hrtdoctor.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.reflect.TypeToken;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.ui.pager.view.ImageViewActivity;
import com.velvinex.hrtdoctor.FuwuShezhiActivity;
import com.velvinex.hrtdoctor.HrtApplication;
import com.velvinex.hrtdoctor.JingfangSearchActivity;
import com.velvinex.hrtdoctor.KaifangActivity;
import com.velvinex.hrtdoctor.MainActivity;
import com.velvinex.hrtdoctor.MyChufangAvtivity;
import com.velvinex.hrtdoctor.MyWalletActivity;
import com.velvinex.hrtdoctor.PaifangActivity;
import com.velvinex.hrtdoctor.R;
import com.velvinex.hrtdoctor.SplashActivity;
import com.velvinex.hrtdoctor.WebviewActivity;
import com.velvinex.hrtdoctor.YaofangMubanCateActivity;
import com.velvinex.hrtdoctor.ZhenduanListsActivity;
import com.velvinex.hrtdoctor.ZuozhenyuyueActivity;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.Index;
import com.velvinex.hrtdoctor.model.IndexNav;
import com.velvinex.hrtdoctor.model.User;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.velvinex.hrtdoctor.utils.PreferencesManager;
import com.velvinex.hrtdoctor.view.NoScrollGridView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

import okhttp3.Call;

public class IndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private TextView yiguanname,renzhengtag;
    private TextView index_btn_text_1,index_btn_text_2,index_btn_text_3,index_btn_text_4;
    private NoScrollGridView navlists;
    /**
     * Built once in initIndexNav and read by position by both the adapter and the click listener,
     * so the grid order is the order of the add calls.
     */
    private ArrayList<IndexNav> IndexNavs;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView avatar;
    /**
     * Holds the last successful response; each successful refresh replaces it, and a failed one
     * leaves it as it was.
     */
    private Index mIndex;

    /**
     * Stores the tab title string under the key "agrs1" in the fragment arguments.
     */
    public static IndexFragment newInstance() {
        IndexFragment fragment = new IndexFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", "首页");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_index, container, false);
        getActivity().setTitle(getString(R.string.app_name));

        yiguanname = view.findViewById(R.id.yiguanname);

        renzhengtag = view.findViewById(R.id.renzhengtag);

        avatar = view.findViewById(R.id.avatar);

        LinearLayout btn1 = view.findViewById(R.id.index_btn_1);
        LinearLayout btn2 = view.findViewById(R.id.index_btn_2);
        LinearLayout btn3 = view.findViewById(R.id.index_btn_3);
        LinearLayout btn4 = view.findViewById(R.id.index_btn_4);

        index_btn_text_1 = view.findViewById(R.id.index_btn_text_1);
        index_btn_text_2 = view.findViewById(R.id.index_btn_text_2);
        index_btn_text_3 = view.findViewById(R.id.index_btn_text_3);
        index_btn_text_4 = view.findViewById(R.id.index_btn_text_4);

        // SINGLE_TOP with CLEAR_TOP means that if MyChufangAvtivity is already in the task, the
        // activities above it are closed and that instance is reused instead of stacking a second
        // copy; btn4 does the same for MyWalletActivity.
        btn1.setOnClickListener(v->{
            Intent intent=new Intent(getActivity(), MyChufangAvtivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });

        // btn2 and btn3 both open a fixed web page in WebviewActivity, each with its own title,
        // and pass canshare as false.
        btn2.setOnClickListener(v->{
            Intent intent=new Intent(getActivity(), WebviewActivity.class);
            intent.putExtra("title","我的患者");
            intent.putExtra("url", "https://hrt.example/user/doctor/myhuanzhe");
            intent.putExtra("canshare",false);
            startActivity(intent);
        });

        btn3.setOnClickListener(v->{
            Intent intent=new Intent(getActivity(), WebviewActivity.class);
            intent.putExtra("title","我的评价");
            intent.putExtra("url", "https://hrt.example/user/doctor/mycomment");
            intent.putExtra("canshare",false);
            startActivity(intent);
        });

        btn4.setOnClickListener(v->{
            Intent intent=new Intent(getActivity(), MyWalletActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });

        navlists = view.findViewById(R.id.navlists);
        // Must come after navlists is assigned, because initIndexNav sets the adapter and click
        // listener on it.
        initIndexNav();

        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        // Registering this fragment means a pull-down gesture calls onRefresh, which is the same
        // path onResume takes.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));


        return view;
    }

    @Override
    public void onRefresh() {
        getData();
    }


    /**
     * Sends one request for the header and counters; the callback writes to the view fields and to
     * the HrtApplication instance, so it relies on onCreateView having run.
     */
    private void getData() {
        NetworkController.getIndexdata(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network error only the spinner stops, and the header, counters and mIndex
                // keep their previous values.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                // The spinner is stopped before the response is parsed, so it also stops when
                // isResult is false.
                mSwipeRefreshLayout.setRefreshing(false);

                BaseResponse<Index> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<Index>>() {}.getType());
                // When isResult is false nothing below runs: no dialog appears, no counters change
                // and the selector flag keeps its old value.
                if(baseResponse.isResult()){
                    mIndex=baseResponse.getData();
                    yiguanname.setText(mIndex.getYiguanname());
                    renzhengtag.setText(mIndex.getRenzhengtag());
                    if(!mIndex.isIs_doctor_auth()){
                        // The dialog cannot be cancelled or dismissed by touching outside, so an
                        // unauthenticated doctor must pick either certification or re-login. It is
                        // rebuilt on every refresh while is_doctor_auth stays false.
                        // Not shown once the tab is left (no activity); the next refresh shows it again.
                        if (getActivity() != null) new MaterialDialog.Builder(getActivity())
                                .title("医生认证")
                                .cancelable(false)
                                .content(mIndex.getAuth_error_message())
                                .canceledOnTouchOutside(false)
                                .positiveText("立即认证")
                                .negativeText("重新登录")
                                .onPositive((dialog, which) -> {
                                    // The positive button opens the authentication web page with a
                                    // fixed title and URL; the cancelable(false) setting stops a
                                    // back press from skipping the choice.
                                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                                    intent.putExtra("title","医生认证");
                                    intent.putExtra("url","https://hrt.example/user/doctor/authbaseinfo");
                                    startActivity(intent);
                                }).onNegative((dialog, which) -> {
                            // The negative button clears the login state before leaving: userinfo
                            // set to null, stored user id set to 0, and every User row deleted
                            // from the "hrtdoctor" database. It then finishes MainActivity and
                            // starts SplashActivity.
                            HrtApplication.setUserinfo(null);
                            PreferencesManager.getInstance(getActivity()).setUserid(0);
                            FinalDb db = FinalDb.create(getActivity(),"hrtdoctor", false);
                            db.deleteAll(User.class);
                            MainActivity.getInstance().finish();
                            Intent intent = new Intent(getActivity(), SplashActivity.class);
                            startActivity(intent);
                        }).show();

                        // Setting the flag to false makes the check near the end of this callback
                        // skip the selector request for an unauthenticated doctor.
                        HrtApplication.getInstance().can_show_yiliaogouselecter=false;

                    }else{
                        // An authenticated response sets the flag to true, so the later check then
                        // depends only on has_show_yiliaogouselecter.
                        HrtApplication.getInstance().can_show_yiliaogouselecter=true;
                    }

                    // Formatting with "%s" turns whatever type each count has into text; for
                    // example, a count of 12 shows "12", and a null value would show "null".
                    index_btn_text_1.setText(String.format("%s",mIndex.getChufangcount()));
                    index_btn_text_2.setText(String.format("%s",mIndex.getHuanchecount()));
                    index_btn_text_3.setText(String.format("%s",mIndex.getPingjiacount()));
                    index_btn_text_4.setText(String.format("%s",mIndex.getYuecount()));

                    // The share title and content are written on the application instance and
                    // overwritten on each successful refresh.
                    HrtApplication.getInstance().shareTitle=mIndex.getSharetitle();
                    HrtApplication.getInstance().shareContent=mIndex.getSharecontent();

                    // The avatar URL comes from HrtApplication.getUserinfo(), not from the index
                    // response. Glide crops it to a circle with a cross-fade, and shows
                    // passport_default_avatar if loading fails.
                    try {
                        Glide.with(IndexFragment.this.getActivity())
                                .load(HrtApplication.getUserinfo().getAvatar())
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .fitCenter()
                                .circleCrop()
                                .error(R.mipmap.passport_default_avatar)
                                .into(avatar);
                    }catch(Exception e){}
                    // The click listener is attached only when the avatar string is non-empty. It
                    // reads the avatar again at click time and opens ImageViewActivity with a
                    // one-item list starting at index 0.
                    if(!HrtApplication.getUserinfo().getAvatar().equals("")){
                        avatar.setOnClickListener(v->{
                            ArrayList<ImageBean> imageBeans = new ArrayList<>();
                            ImageBean imageBean = new ImageBean();
                            imageBean.setImagePath(HrtApplication.getUserinfo().getAvatar());
                            imageBeans.add(imageBean);
                            ImageViewActivity.start(getActivity(),imageBeans,0);
                        });
                    }

                    // The selector list is requested only when the doctor is authenticated and
                    // has_show_yiliaogouselecter is false; this method never sets
                    // has_show_yiliaogouselecter itself.
                    if(HrtApplication.getInstance().can_show_yiliaogouselecter&&!HrtApplication.getInstance().has_show_yiliaogouselecter){
                        MainActivity.getInstance().getYiliaojigouLists();
                    }
                }


            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();

        // setRefreshing is posted to the layout's message queue so it runs after the current
        // layout pass. Meanwhile onRefresh starts the request at once, without waiting for the
        // spinner.
        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));
        onRefresh();
    }


    /**
     * Fills IndexNavs with nine fixed entries, then sets the adapter and click listener. Type
     * "url" entries carry a web address in data, and type "activity" entries carry a key that the
     * switch below matches.
     */
    private void initIndexNav() {
        IndexNavs = new ArrayList<IndexNav>();

        IndexNav nav = new IndexNav();
        nav.setName("在线开方");
        nav.setType("activity");
        nav.setImage(R.mipmap.index_btn_2);
        nav.setData("zaixiankaifang");
        IndexNavs.add(nav);

        nav = new IndexNav();
        nav.setName("邀请患者");
        nav.setType("url");
        nav.setImage(R.mipmap.index_btn_1);
        nav.setData("https://hrt.example/user/doctor/userqrcodetohuanzhe");
        IndexNavs.add(nav);

        nav = new IndexNav();
        nav.setName("拍照开方");
        nav.setType("activity");
        nav.setImage(R.mipmap.index_btn_3);
        nav.setData("paizhaokaifang");
        IndexNavs.add(nav);

        nav = new IndexNav();
        nav.setName("邀请医生");
        nav.setType("url");
        nav.setImage(R.mipmap.index_btn_4);
        nav.setData("https://hrt.example/user/doctor/userqrcodetodoctor");
        IndexNavs.add(nav);

        nav = new IndexNav();
        nav.setName("预约及坐诊");
        nav.setType("activity");
        nav.setImage(R.mipmap.index_btn_5);
        nav.setData("zuozhenjiyuyue");
        IndexNavs.add(nav);

        nav = new IndexNav();
        nav.setName("药方模板");
        nav.setType("activity");
        nav.setImage(R.mipmap.index_btn_6);
        nav.setData("yaofangmuban");
        IndexNavs.add(nav);

        nav = new IndexNav();
        nav.setName("经方查询");
        nav.setType("activity");
        nav.setImage(R.mipmap.index_btn_7);
        nav.setData("jingfangchaxun");
        IndexNavs.add(nav);

        nav = new IndexNav();
        nav.setName("诊断管理");
        nav.setType("activity");
        nav.setImage(R.mipmap.index_btn_8);
        nav.setData("zhenduanguanli");
        IndexNavs.add(nav);

        nav = new IndexNav();
        nav.setName("客服中心");
        nav.setType("url");
        nav.setImage(R.mipmap.index_btn_9);
        nav.setData("https://hrt.example/wap/index/servicecenter");
        IndexNavs.add(nav);



        navlists.setAdapter(new DataAdapterNav());

        // The position indexes IndexNavs directly. For example, position 0 has type "activity" and
        // data "zaixiankaifang", so it starts KaifangActivity. Position 1 has type "url", so it
        // opens WebviewActivity with the entry's name as title and its data as URL.
        navlists.setOnItemClickListener((parent, view, position, id) -> {
            IndexNav item = IndexNavs.get(position);
            String type=item.getType();
            switch (type) {
                case "url":
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("title",item.getName());
                    intent.putExtra("url",item.getData());
                    startActivity(intent);
                    break;
                case "activity":
                    // A data key that matches no case starts nothing.
                    switch (item.getData()) {
                        case "zaixiankaifang":
                            startActivity(new Intent(getActivity(), KaifangActivity.class));
                            break;
                        case "paizhaokaifang":
                            startActivity(new Intent(getActivity(), PaifangActivity.class));
                            break;
                        case "zuozhenjiyuyue":
                            startActivity(new Intent(getActivity(), ZuozhenyuyueActivity.class));
                            break;
                        case "jingfangchaxun":
                            startActivity(new Intent(getActivity(), JingfangSearchActivity.class));
                            break;
                        case "fuwushezhi":
                            startActivity(new Intent(getActivity(), FuwuShezhiActivity.class));
                            break;
                        case "zhenduanguanli":
                            startActivity(new Intent(getActivity(), ZhenduanListsActivity.class));
                            break;
                        case "yaofangmuban":
                            startActivity(new Intent(getActivity(), YaofangMubanCateActivity.class));
                            break;
                    }
                    break;
            }

        });
    }



    /**
     * Reads the outer IndexNavs field live, so the grid shows whatever list that field holds when
     * it asks for rows.
     */
    private class DataAdapterNav extends BaseAdapter {
        public int getCount() {
            // Returns 0 while IndexNavs is null, so the grid shows no rows instead of failing.
            if (IndexNavs != null)
                return IndexNavs.size();
            else
                return 0;
        }

        public Object getItem(int position) {
            if (IndexNavs != null)
                return IndexNavs.get(position);
            else
                return null;
        }

        /**
         * The id is just the position, because the entries have no identifier of their own.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches a row's two child views in the row's tag, so a recycled row does not repeat its
         * findViewById lookups.
         */
        private class ViewHolder {
            private TextView title;
            private ImageView image;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            IndexNav nav = IndexNavs.get(position);

            ViewHolder holder;
            // A row is inflated only when the grid has no recycled view to pass in; otherwise the
            // holder stored in the tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.view_item_index_nav, null);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.title);
                holder.image = convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


                // The image is a mipmap resource id set in initIndexNav. The name goes through
                // Html.fromHtml, so any markup in it would be rendered, while plain text shows
                // unchanged.
                Glide.with(IndexFragment.this.getActivity()).load(nav.getImage()).fitCenter().into(holder.image);
                holder.title.setText(Html.fromHtml(nav.getName()));


            return convertView;
        }
    }
}
