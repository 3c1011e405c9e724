/*
 * Lets the doctor replace their avatar. Tapping the image asks for camera and storage permissions
 * and opens a single-image picker with camera and crop, and the chosen image is then compressed
 * and previewed. Submit uploads the picked file and, on success, reloads the profile. Loading the
 * profile stores it on HrtApplication and in the local FinalDb table and shows the server's
 * avatar. mImageItem, set in onActivityResult, is the state shared by the picker result, the
 * preview and submit.
 */
package com.velvinex.hrtdoctor;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.nanchen.compresshelper.CompressHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.User;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

import okhttp3.Call;

import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.data.ImagePickType;
import com.lwkandroid.imagepicker.utils.GlideImagePickerDisplayer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Objects;

public class EditAvatarActivity extends BaseNewActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Passed to the picker's start and matched in onActivityResult to recognise the picker's
	 * result.
	 */
	static int REQUEST_CODE_CHOOSE = 801;
	private ImageBean mImageItem;
	private ImageView avatar;
	SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editavatar);
		initTopBar("修改头像");
		avatar = findViewById(R.id.avatar);
		Button submit = findViewById(R.id.submit);
		submit.setOnClickListener(v->{
			// mImageItem stays null until the picker returns a result, so the first submit
			// without a pick is refused.
			if(mImageItem != null) {
				showProgressDialog(getString(R.string.submitting));
				// Uploads the path of the picked image itself, not the compressed copy made in
				// RefreshImage.
				NetworkController.EditAvatar(mImageItem.getImagePath(), new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						dismissProgressDialog();
						showToast(getString(R.string.networkerror));
					}
					@Override
					public void onResponse(String response, int id) {
						dismissProgressDialog();
						BaseResponse<String> resp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>(){}.getType());
						// Both outcomes show the server's message; only success shows the spinner
						// and reloads the profile so the stored avatar appears.
						if(resp.isResult()){
							showToast(resp.getMessage());
							mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));
							onRefresh();
						}else{
							showToast(resp.getMessage());
						}
					}
				});
			}else{
				showToast("头像尚未修改，无法提交更新");
			}
		});
		// RxPermissions emits one Boolean for the whole request, true only when all three
		// permissions are granted.
		avatar.setOnClickListener(v -> new RxPermissions(this)
				.request(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
				.subscribe(new Observer<Boolean>() {
					@Override
					public void onSubscribe(Disposable d) { }
					@Override
					public void onNext(Boolean granted) {
						if (granted) {
							ImagePicker imagePicker = new ImagePicker();
							// getExternalCacheDir can return null when external storage is
							// unavailable, and requireNonNull then throws instead of passing null
							// to the picker.
							imagePicker.pickType(ImagePickType.SINGLE)
									   .maxNum(1)
									   .needCamera(true)
									   .doCrop(0,0, HrtApplication.screenWidth, HrtApplication.screenWidth)
									   .cachePath(Objects.requireNonNull(getExternalCacheDir()).getAbsolutePath())
									   .displayer(new GlideImagePickerDisplayer())
									   .start(EditAvatarActivity.this, REQUEST_CODE_CHOOSE);
						} else {
							showToast("缺少权限");
           				 }
					}
					@Override
					public void onError(Throwable e) { }
					@Override
					public void onComplete() { }
				}));


		mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
		mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));
		onRefresh();
	}

	@Override
	public void onRefresh() {
		getData();
	}

	private void getData(){
		NetworkController.GetUserinfo(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				mSwipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onResponse(String response, int id) {
				mSwipeRefreshLayout.setRefreshing(false);
				BaseResponse<User> resp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<User>>() {}.getType());
			if (resp.isResult()) {
				User userinfo = resp.getData();
				HrtApplication.setUserinfo(userinfo);
				// The profile row that matches the logged-in user id is overwritten with the fresh
				// data; for user 7 the where clause reads userid = 7.
				FinalDb finalDb = FinalDb.create(EditAvatarActivity.this,"hrtdoctor", false);
				finalDb.update(userinfo, "userid = "+ HrtApplication.getInstance().getUserid());
				// A reply after the screen is closed still stores the user; Glide refuses a destroyed activity.
				if (!isDestroyed()) Glide.with(EditAvatarActivity.this)
						.load(HrtApplication.getUserinfo().getAvatar())
						.error(R.mipmap.passport_default_avatar)
						.fitCenter()
						.into(avatar);
				}
			}
		});
	}

	private void RefreshImage(){
		// Skipped while nothing has been picked.
		if (mImageItem != null) {
			File actualImage = new File(mImageItem.getImagePath());
			String filename = actualImage.getName();
			// Writes a JPEG at quality 90, at most 1000 by 1000 pixels, into the public Pictures
			// directory and names it after the source, so IMG_1.jpg becomes thumb_IMG_1.jpg.
			File newFile = new CompressHelper.Builder(this)
					.setMaxWidth(1000)
					.setMaxHeight(1000)
					.setQuality(90)
					.setFileName(String.format("thumb_%s",filename)) // 设置你需要修改的文件名
					.setCompressFormat(Bitmap.CompressFormat.JPEG) // 设置压缩为jpg格式
					.setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES).getAbsolutePath())
					.build()
					.compressToFile(actualImage);
			// The preview shows the compressed copy; the server's avatar appears only after a
			// successful submit and reload.
			Glide.with(this)
					.load(newFile.getPath())
					.fitCenter()
					.into(avatar);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns another result code and leaves mImageItem and the preview
		// unchanged.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_CODE_CHOOSE){
				ArrayList<ImageBean> imageBeans =data.getParcelableArrayListExtra("ImageBeans");
				// The loop keeps the last bean, and with maxNum(1) the list holds only one. An
				// empty list keeps the previous pick.
				for (ImageBean imageBean : imageBeans) {
					mImageItem = imageBean;
				}
				RefreshImage();
			}
		}
	}
}
