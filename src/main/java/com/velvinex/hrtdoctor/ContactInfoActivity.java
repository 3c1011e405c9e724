/*
 * Shows one patient's record to the doctor and lets them edit a remark, open the past-records web
 * page, start a chat or write a prescription. onCreate binds views and listeners, then shows the
 * refresh spinner and calls onRefresh, which runs initData to fetch the contact by user_id and
 * fill the views. The fetched Contact is kept in mContact. The chat and prescription buttons get
 * their click handlers only after a successful fetch, so they do nothing before then. Saving a
 * remark triggers the same reload.
 */
package com.velvinex.hrtdoctor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.Contact;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.velvinex.hrtdoctor.view.LoaderTextView;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ContactInfoActivity extends BaseNewActivity implements SwipeRefreshLayout.OnRefreshListener{
    private int user_id;
	private ImageView avatar;
	private LoaderTextView xingming;
	private LoaderTextView sex;
	private LoaderTextView age;
	private LoaderTextView beizhuming;
	private LoaderTextView bingshi;
	private LoaderTextView xiguan;
	private LoaderTextView guoming;
	SwipeRefreshLayout mSwipeRefreshLayout;
	private Contact mContact;
	private Button zhenduan,kaifang;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactinfo);
		initTopBar("患者档案");
        // Set to 0 when the launching intent carries no user_id extra; the value is sent as is to
        // every request and to the record URL.
        user_id = getIntent().getIntExtra("user_id",0);
        avatar = findViewById(R.id.avatar);
        TextView xiugaibeizhu = findViewById(R.id.xiugaibeizhu);
        xingming = findViewById(R.id.xingming);
        sex = findViewById(R.id.sex);
        age = findViewById(R.id.age);
        beizhuming = findViewById(R.id.beizhuming);
        bingshi = findViewById(R.id.bingshi);
        xiguan = findViewById(R.id.xiguan);
        guoming = findViewById(R.id.guoming);
        TextView lishibingli = findViewById(R.id.lishibingli);
        zhenduan = findViewById(R.id.zhenduan);
        kaifang = findViewById(R.id.kaifang);

        lishibingli.setOnClickListener(v->{
			Intent intent = new Intent(this, WebviewActivity.class);
    		intent.putExtra("title","历史病历");
    		// The patient id is appended as the last path segment, so user_id 42 ends the URL with
    		// /user_id/42.
    		intent.putExtra("url","https://app.clinic.example/user/doctor/huanzhebingli/user_id/"+user_id);
    		intent.putExtra("canshare",false);
            startActivity(intent);
        });
        xiugaibeizhu.setOnClickListener(v->{
			// Inflated without a parent because the dialog builder's setView attaches it.
			View ContactInputTextView = LayoutInflater.from(ContactInfoActivity.this).inflate(R.layout.view_input_text, null);
			EditText inputtext = ContactInputTextView.findViewById(R.id.inputtext);

			inputtext.setHint("请填写备注信息");
			AlertDialog.Builder builder = new AlertDialog.Builder(ContactInfoActivity.this);
			builder.setTitle("患者备注");
			builder.setCancelable(false);
			builder.setView(ContactInputTextView);
			builder.setPositiveButton("确定",(dialog, which) -> {
				// Hides the keyboard opened by the text field before the request starts.
				HideKeyboard(inputtext);
				NetworkController.EditContactBeizhu(user_id, inputtext.getText().toString(), new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						showToast(getString(R.string.networkerror));
					}

					@Override
					public void onResponse(String response, int id) {
						BaseResponse<String> resp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {
						}.getType());
						// On success the spinner is shown again and the record is reloaded so the
						// new remark appears; on failure the server's message is shown and the
						// views stay as they were.
						if (resp.isResult()) {
							mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));
							onRefresh();
						} else {
							showToast(resp.getMessage());
						}
					}
				});
			});
			builder.setNegativeButton("取消",null);
			builder.show();
        });

		mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
		mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		// Posting defers the spinner until the layout is attached; the fetch below starts at once.
		mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));

		onRefresh();
	}

	private void initData(){
		NetworkController.getContactInfo(user_id, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				// On a network error only the spinner stops, and the views keep whatever they
				// showed before.
				mSwipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onResponse(String response, int id) {
				mSwipeRefreshLayout.setRefreshing(false);
				// Parsed into the generic wrapper through a TypeToken so that Gson keeps the
				// Contact type argument.
				BaseResponse<Contact> resp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<Contact>>(){}.getType());
				 if(resp.isResult()){
					 mContact = resp.getData();
					 // A reply after the screen is closed fills only its views; Glide refuses a destroyed activity.
					 if (!isDestroyed()) Glide.with(ContactInfoActivity.this)
							 .load(mContact.getAvatar())
							 .transform(new jp.wasabeef.glide.transformations.CropCircleTransformation())
							 .fitCenter().circleCrop().into(avatar);
                     xingming.setText(mContact.getUser_nickname());
                     sex.setText(mContact.getSex());
                     // Age is formatted as a decimal integer followed by the age-unit character,
                     // so 35 gives "35岁".
                     age.setText(String.format("%d岁",mContact.getAge()));
                     beizhuming.setText(String.format("患者备注：%s",mContact.getBeizhuming()));
                     bingshi.setText(String.format("既往病史：%s",mContact.getBingshi()));
                     xiguan.setText(String.format("生活习惯：%s",mContact.getXiguan()));
                     guoming.setText(String.format("过敏历史：%s",mContact.getGuoming()));
					 // Reassigned on each successful load, which replaces the earlier listener; it
					 // reads mContact at click time.
					 zhenduan.setOnClickListener(v -> {
						 Intent intent = new Intent(ContactInfoActivity.this, UserChatActivity.class);
						 // CLEAR_TOP with SINGLE_TOP reuses an existing chat screen in the task
						 // and removes the screens above it, instead of stacking another one.
						 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						 intent.putExtra("user_id", mContact.getUser_id());
						 startActivity(intent);
					 });
					 kaifang.setOnClickListener(v->{
						 // The list index picks the screen: 0 opens KaifangActivity and 1 opens
						 // PaifangActivity. Both receive the patient's id and nickname.
						 final String[] items = {"在线开方", "拍照开方"};
						 AlertDialog.Builder builder = new AlertDialog.Builder(ContactInfoActivity.this);
						 builder.setItems(items,(dialog, which) -> {
							 // 给列表设置条目点击事件
							 if(which == 0){
								 Intent intent = new Intent(ContactInfoActivity.this, KaifangActivity.class);
								 intent.putExtra("user_id", mContact.getUser_id());
								 intent.putExtra("user_name", mContact.getUser_nickname());
								 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								 startActivity(intent);
							 }else if(which == 1){
								 Intent intent = new Intent(ContactInfoActivity.this, PaifangActivity.class);
								 intent.putExtra("user_id", mContact.getUser_id());
								 intent.putExtra("user_name", mContact.getUser_nickname());
								 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								 startActivity(intent);
							 }
						 });

						 builder.show();
					 });
				 }
			}
		});
	}

	@Override
	public void onRefresh() {
		initData();
	}
}
