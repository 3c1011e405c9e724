/*
 * Shows the signed-in doctor's profile header (name, title and round avatar) above a menu of rows
 * that each open another screen. The header is always drawn by refreshdata from the user record
 * held by HrtApplication, so it first shows cached data and is redrawn whenever that record
 * changes. On every resume the pull-to-refresh spinner is shown and getData fetches the user from
 * the server. A successful reply replaces the application's user record, rewrites the local
 * "hrtdoctor" database row and redraws the header. Pulling down runs the same fetch.
 */
package com.velvinex.hrtdoctor.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.reflect.TypeToken;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.ui.pager.view.ImageViewActivity;
import com.velvinex.hrtdoctor.FuwuShezhiActivity;
import com.velvinex.hrtdoctor.GonggaoListsActivity;
import com.velvinex.hrtdoctor.HrtApplication;
import com.velvinex.hrtdoctor.MyWalletActivity;
import com.velvinex.hrtdoctor.R;
import com.velvinex.hrtdoctor.ShenqingtixianActivity;
import com.velvinex.hrtdoctor.ShezhiActivity;
import com.velvinex.hrtdoctor.WebviewActivity;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.User;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.velvinex.hrtdoctor.view.LoaderTextView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

import okhttp3.Call;

/**
 * 个人资料
 */

public class MyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Bound once in onCreateView and then reused by refreshdata and by the click handlers set in
     * setAction.
     */
    private ImageView avatar;
    private LoaderTextView username,userdengji;
    private RelativeLayout userbox,btn_1,btn_2,btn_3,btn_4,btn_5,btn_6;
    public static MyFragment newInstance() {

        MyFragment fragment = new MyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("agrs1", "我的");
        fragment.setArguments(bundle);

        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_my, container, false);
        getActivity().setTitle("我的");
        avatar = view.findViewById(R.id.avatar);
        username = view.findViewById(R.id.username);
        userdengji = view.findViewById(R.id.userdengji);
        userbox = view.findViewById(R.id.userbox);
        btn_1 = view.findViewById(R.id.btn_1);
        btn_2 = view.findViewById(R.id.btn_2);
        btn_3 = view.findViewById(R.id.btn_3);
        btn_4 = view.findViewById(R.id.btn_4);
        btn_5 = view.findViewById(R.id.btn_5);
        btn_6 = view.findViewById(R.id.btn_6);
        // Listeners are set right after the rows are found, so every new view gets its handlers
        // again.
        setAction();
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // Draws the header at once from the cached user, so it is not blank while the fetch
        // started in onResume is still running.
        refreshdata();
        return view;
    }
    private void setAction(){
        // The web view screen gets its title and page address as extras.
        btn_1.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), WebviewActivity.class);
            intent.putExtra("title","我的医馆");
            intent.putExtra("url","https://clinic.example/user/doctor/myyiguan");
            startActivity(intent);
        });
        btn_2.setOnClickListener(v -> startActivity(new Intent(getActivity(), GonggaoListsActivity.class)));
        btn_3.setOnClickListener(v -> startActivity(new Intent(getActivity(), MyWalletActivity.class)));
        btn_4.setOnClickListener(v -> startActivity(new Intent(getActivity(), ShenqingtixianActivity.class)));
        btn_5.setOnClickListener(v -> startActivity(new Intent(getActivity(), FuwuShezhiActivity.class)));
        btn_6.setOnClickListener(v -> {
            // A user id above zero counts as signed in; otherwise the tap does nothing.
            if(HrtApplication.getInstance().getUserid()>0) {
                Intent intent = new Intent(getActivity(), ShezhiActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a settings screen already in the task: the
                // screens above it are closed and it gets the intent in onNewIntent instead of
                // being created again.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        // Tapping the header follows the same rule as btn_6.
        userbox.setOnClickListener(v -> {
            if(HrtApplication.getInstance().getUserid()>0) {
                Intent intent = new Intent(getActivity(), ShezhiActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @Override
    public void onRefresh() {
        getData();
    }
    private void getData() {
        NetworkController.GetUserinfo(new StringCallback(){

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network error only the spinner stops, and the header keeps its cached data.
                mSwipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void onResponse(String response, int id) {
                // The spinner is stopped before parsing, so it also stops when the server reports
                // failure.
                mSwipeRefreshLayout.setRefreshing(false);
                // The anonymous TypeToken subclass keeps the generic type BaseResponse<User>, so
                // Gson can build the user inside the wrapper.
                BaseResponse<User> BaseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<User>>(){}.getType());
                if(BaseResponse.isResult()) {
                    User user = BaseResponse.getData();
                    // Stored application-wide, because refreshdata and other screens read the user
                    // from there.
                    HrtApplication.setUserinfo(user);
                    // The application, not the activity: the reply may come after the tab is left.
                    FinalDb finalDb = FinalDb.create(HrtApplication.getContext(), "hrtdoctor", false);
                    // Rewrites the row whose userid matches the signed-in id, so the cached user
                    // seen on the next start matches the server.
                    finalDb.update(user, "userid = "+HrtApplication.getInstance().getUserid());
                    refreshdata();
                }
            }
        });
    }
    private void refreshdata() {
        // Nothing is drawn for a signed-out user, so the views keep their layout defaults.
        if(HrtApplication.getInstance().getUserid()>0){
            username.setText(HrtApplication.getUserinfo().getNickname());
            userdengji.setText(String.format("%s", HrtApplication.getUserinfo().getZhicheng()));
            // Any exception thrown while starting the image load is dropped, and the avatar keeps
            // its old image. A failed download shows the default avatar through error().
            try {
                Glide.with(getActivity())
                        .load(HrtApplication.getUserinfo().getAvatar())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .fitCenter()
                        .circleCrop()
                        .error(R.mipmap.passport_default_avatar)
                        .into(avatar);
            } catch (Exception e) {

            }
            userdengji.setVisibility(View.VISIBLE);
            // The tap handler is set only for a non-empty avatar path. It reads the path again
            // when tapped and opens the image viewer on a one-item list at index 0.
            if (!HrtApplication.getUserinfo().getAvatar().equals("")) {
                avatar.setOnClickListener(v -> {
                    ArrayList<ImageBean> imagePaths = new ArrayList<>();
                    ImageBean imageBean = new ImageBean();
                    imageBean.setImagePath(HrtApplication.getUserinfo().getAvatar());
                    imagePaths.add(imageBean);
                    ImageViewActivity.start(getActivity(),imagePaths, 0);
                });
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Posted to the view's message queue, so the spinner is switched on after this callback
        // returns, not in the middle of it.
        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));
        // Starts the same fetch a pull-down would.
        onRefresh();
    }

}
