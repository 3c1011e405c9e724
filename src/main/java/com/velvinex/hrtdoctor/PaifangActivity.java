package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;
import com.lwkandroid.imagepicker.utils.GlideImagePickerDisplayer;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.PaifangConfig;
import com.velvinex.hrtdoctor.utils.CommonUtils;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * Photo prescription: patient and pharmacy from their pickers, the fees, and one or more photos of a
 * written prescription, submitted with PaifangAddorder.
 */
public class PaifangActivity extends BaseNewActivity {
    private static final int REQUEST_HUANZHE = 1, REQUEST_YAOFANG = 2, REQUEST_PHOTO = 3;

    private int userId, yaofangId;
    private final ArrayList<String> photos = new ArrayList<>();
    private TextView huanzhe, yaofang, kaifangxuzhi;
    private EditText jishu, leixing, yaojia, zhiliaofei, zhenjin;
    private CheckBox isGouyaoqiankekan;
    private LinearLayout photoViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paifang);
        initTopBar("拍照开方");

        huanzhe = findViewById(R.id.huanzhe);
        yaofang = findViewById(R.id.yaofang);
        kaifangxuzhi = findViewById(R.id.kaifangxuzhi);
        jishu = findViewById(R.id.jishu);
        leixing = findViewById(R.id.leixing);
        yaojia = findViewById(R.id.yaojia);
        zhiliaofei = findViewById(R.id.zhiliaofei);
        zhenjin = findViewById(R.id.zhenjin);
        isGouyaoqiankekan = findViewById(R.id.is_gouyaoqiankekan);
        photoViews = findViewById(R.id.photos);

        // The patient profile passes its patient; the home grid passes none.
        userId = getIntent().getIntExtra("user_id", 0);
        huanzhe.setText(getIntent().getStringExtra("user_name"));

        huanzhe.setOnClickListener(v -> startActivityForResult(new Intent(this, XuanzehuanzheActivity.class), REQUEST_HUANZHE));
        yaofang.setOnClickListener(v -> startActivityForResult(new Intent(this, XuanzeyaofangActivity.class), REQUEST_YAOFANG));
        // One photo per pick; each pick adds to the photos already taken.
        findViewById(R.id.addphoto).setOnClickListener(v -> new ImagePicker().pickType(ImagePickType.SINGLE)
                .maxNum(1)
                .needCamera(true)
                .cachePath(getCacheDir().getAbsolutePath())
                .displayer(new GlideImagePickerDisplayer())
                .start(this, REQUEST_PHOTO));
        findViewById(R.id.submit).setOnClickListener(v -> submit());

        getConfig();
    }

    private void getConfig() {
        NetworkController.PaifangConfig(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.networkerror));
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<PaifangConfig> re = JsonUtils.fromJson(response, new TypeToken<BaseResponse<PaifangConfig>>() {
                }.getType());
                // Prescribing that is not enabled shows why and closes the screen.
                if (!re.isResult() || !re.getData().isEnable()) {
                    showToast(re.isResult() ? re.getData().getError_message() : re.getMessage());
                    finish();
                    return;
                }
                PaifangConfig config = re.getData();
                kaifangxuzhi.setText(config.getKaifangxuzhi());
                zhiliaofei.setText(String.valueOf(config.getZhiliaofuwufei()));
                zhenjin.setText(String.valueOf(config.getZhenjin()));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_HUANZHE) {
            userId = data.getIntExtra("user_id", 0);
            huanzhe.setText(data.getStringExtra("user_name"));
        } else if (requestCode == REQUEST_YAOFANG) {
            yaofangId = data.getIntExtra("yaofang_id", 0);
            yaofang.setText(data.getStringExtra("yaofang_name"));
        } else if (requestCode == REQUEST_PHOTO) {
            int size = CommonUtils.dip2px(this, 80);
            ArrayList<ImageBean> beans = data.getParcelableArrayListExtra(ImagePicker.INTENT_RESULT_DATA);
            for (ImageBean bean : beans) {
                photos.add(bean.getImagePath());
                ImageView image = new ImageView(this);
                image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                Glide.with(this).load(bean.getImagePath()).into(image);
                photoViews.addView(image);
            }
        }
    }

    private void submit() {
        if (userId <= 0) {
            showToast("请选择患者");
            return;
        }
        if (yaofangId <= 0) {
            showToast("请选择药房");
            return;
        }
        if (photos.isEmpty()) {
            showToast("请上传处方照片");
            return;
        }
        showProgressDialog(getString(R.string.submitting));
        NetworkController.PaifangAddorder(userId, yaofangId, CommonUtils.intOf(jishu), CommonUtils.floatOf(zhiliaofei),
                CommonUtils.floatOf(zhenjin), photos,
                isGouyaoqiankekan.isChecked() ? 1 : 0, leixing.getText().toString().trim(), CommonUtils.floatOf(yaojia), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        showToast(getString(R.string.networkerror));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissProgressDialog();
                        BaseResponse<String> re = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {
                        }.getType());
                        showToast(re.getMessage());
                        if (re.isResult()) {
                            finish();
                        }
                    }
                });
    }
}
