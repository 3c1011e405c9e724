/*
 * Shows and edits a doctor's service settings: several per-visit fees, a count of free questions,
 * display switches, and on/off switches with prices for three kinds of consultation. On open,
 * LoadData fetches a Fuwushezhi from the server, keeps it as mFuwushezhi and fills every label and
 * switch from it. Each fee or count row opens a dialog, and a confirmed entry is written into that
 * model and echoed in its label. Switches are read only at submit, when each is copied into the
 * model as 1 or 0 and the whole model is posted. mFuwushezhi is shared by all these handlers; if
 * loading has not supplied it, whichever handler needs it first creates an empty one.
 */
package com.velvinex.hrtdoctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.Fuwushezhi;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class FuwuShezhiActivity extends BaseNewActivity {

    /**
     * The settings being edited. It stays null until a load succeeds or a dialog or submit creates
     * an empty one. A successful load replaces it entirely, so a value confirmed before the reply
     * arrives is overwritten by the server's.
     */
    private Fuwushezhi mFuwushezhi;
    private TextView guahaofei;
    private TextView zhiliaofei;
    private TextView zhenjin;

    private TextView saomiaozengsongtiwencishu;

    /**
     * Each switch mirrors a 0/1 flag of the model: checked means 1, both on load and on submit.
     */
    private Switch is_yiguan_show;
    private Switch is_fuzhenlvrenshu_show;
    private Switch yikaiyaofanggoumaiyici;
    private Switch tuwen_open;

    //是否开通电话咨询
    private Switch tel_open;
    //是否开通诊后咨询
    private Switch zhenhou_open;


    /**
     * The price labels are display only; the numbers that get submitted live in mFuwushezhi.
     */
    private TextView tuwen_price;

    private TextView tel_price;
    private TextView zhenhou_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("服务设置");
        setContentView(R.layout.activity_fuwushezhi);
        RelativeLayout guahaofei_btn = findViewById(R.id.guahaofei_btn);
        guahaofei = findViewById(R.id.guahaofei);
        RelativeLayout zhiliaofei_btn = findViewById(R.id.zhiliaofei_btn);
        zhiliaofei = findViewById(R.id.zhiliaofei);
        RelativeLayout zhenjin_btn = findViewById(R.id.zhenjin_btn);
        zhenjin = findViewById(R.id.zhenjin);
        is_yiguan_show = findViewById(R.id.is_yiguan_show);
        is_fuzhenlvrenshu_show = findViewById(R.id.is_fuzhenlvrenshu_show);
        yikaiyaofanggoumaiyici = findViewById(R.id.yikaiyaofanggoumaiyici);
        RelativeLayout saomiaozengsongtiwencishu_btn = findViewById(R.id.saomiaozengsongtiwencishu_btn);
        saomiaozengsongtiwencishu = findViewById(R.id.saomiaozengsongtiwencishu);
        tuwen_open = findViewById(R.id.tuwen_open);
        RelativeLayout tuwen_price_btn = findViewById(R.id.tuwen_price_btn);
        tuwen_price = findViewById(R.id.tuwen_price);

        tel_open = findViewById(R.id.tel_open);
        RelativeLayout tel_price_btn = findViewById(R.id.tel_price_btn);
        tel_price = findViewById(R.id.tel_price);

        zhenhou_open = findViewById(R.id.zhenhou_open);
        RelativeLayout zhenhou_price_btn = findViewById(R.id.zhenhou_price_btn);
        zhenhou_price = findViewById(R.id.zhenhou_price);

        // Every price row follows these steps: inflate an input view, then show a dialog that back
        // or outside taps can't dismiss. On confirm it copies the number into the model and the
        // label. Cancel does nothing, so the earlier value stays in both.
        guahaofei_btn.setOnClickListener((v) -> {
            View view = LayoutInflater.from(this).inflate(R.layout.view_input_numberd, null);
            EditText inputtext = view.findViewById(R.id.inputtext);
            inputtext.setHint("单位：元/次");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("挂号费");
            builder.setCancelable(false);
            builder.setView(view);
            builder.setPositiveButton("确定", (DialogInterface dialog, int which) -> {
                HideKeyboard(inputtext);
                if (!inputtext.getText().toString().replace(".", "").equals("")) {
                    // Creating the model here lets an edit made before, or without, a successful
                    // load still reach submit.
                    if (mFuwushezhi == null) {
                        mFuwushezhi = new Fuwushezhi();
                    }
                    // Only an entry with a digit changes anything ("." alone is no number). The
                    // label shows the text as typed while the model holds the parsed float, so an
                    // entry of "1.50" is stored as 1.5 but shown as "1.50 元/次". The other price
                    // dialogs work the same way.
                    mFuwushezhi.setGuahaofei(Float.parseFloat(inputtext.getText().toString()));
                    guahaofei.setText(String.format("%s 元/次", inputtext.getText().toString()));
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();


        });
        // Same steps as the row above, writing zhiliaofei.
        zhiliaofei_btn.setOnClickListener((v) -> {
            View view = LayoutInflater.from(this).inflate(R.layout.view_input_numberd, null);
            EditText inputtext = view.findViewById(R.id.inputtext);
            inputtext.setHint("单位：元/次");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("处方治疗费");
            builder.setCancelable(false);
            builder.setView(view);
            builder.setPositiveButton("确定", (DialogInterface dialog, int which) -> {
                HideKeyboard(inputtext);
                if (!inputtext.getText().toString().replace(".", "").equals("")) {
                    if (mFuwushezhi == null) {
                        mFuwushezhi = new Fuwushezhi();
                    }
                    mFuwushezhi.setZhiliaofei(Float.parseFloat(inputtext.getText().toString()));
                    zhiliaofei.setText(String.format("%s 元/次", inputtext.getText().toString()));
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        });
        // Same steps again, writing zhenjin.
        zhenjin_btn.setOnClickListener((v) -> {
            View view = LayoutInflater.from(this).inflate(R.layout.view_input_numberd, null);
            EditText inputtext = view.findViewById(R.id.inputtext);

            inputtext.setHint("单位：元/次");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("处方诊金");
            builder.setCancelable(false);
            builder.setView(view);
            builder.setPositiveButton("确定", (DialogInterface dialog, int which) -> {
                HideKeyboard(inputtext);
                if (!inputtext.getText().toString().replace(".", "").equals("")) {
                    if (mFuwushezhi == null) {
                        mFuwushezhi = new Fuwushezhi();
                    }
                    mFuwushezhi.setZhenjin(Float.parseFloat(inputtext.getText().toString()));
                    zhenjin.setText(String.format("%s 元/次", inputtext.getText().toString()));
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        });


        // Unlike the price rows, this row inflates view_input_number and uses Integer.parseInt,
        // and only a fully empty entry is skipped. An entry of 3 is stored as 3 and shown as "3
        // 次".
        saomiaozengsongtiwencishu_btn.setOnClickListener((v) -> {
            View view = LayoutInflater.from(this).inflate(R.layout.view_input_number, null);
            EditText inputtext = view.findViewById(R.id.inputtext);
            inputtext.setHint("单位：次");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("首次扫码后赠送免费提问次数");
            builder.setCancelable(false);
            builder.setView(view);
            builder.setPositiveButton("确定", (DialogInterface dialog, int which) -> {
                HideKeyboard(inputtext);
                if (!inputtext.getText().toString().equals("")) {
                    if (mFuwushezhi == null) {
                        mFuwushezhi = new Fuwushezhi();
                    }
                    mFuwushezhi.setSaomiaozengsongtiwencishu(Integer.parseInt(inputtext.getText().toString()));
                    saomiaozengsongtiwencishu.setText(String.format("%s 次", inputtext.getText().toString()));
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        });


        // The three consultation price rows repeat the same dialog steps, each writing its own
        // price field. Whether each consultation is offered is taken only from its switch at
        // submit.
        tuwen_price_btn.setOnClickListener((v) -> {
            View view = LayoutInflater.from(this).inflate(R.layout.view_input_numberd, null);
            EditText inputtext = view.findViewById(R.id.inputtext);
            inputtext.setHint("单位：元/次");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("图文咨询价格");
            builder.setCancelable(false);
            builder.setView(view);
            builder.setPositiveButton("确定", (DialogInterface dialog, int which) -> {
                HideKeyboard(inputtext);
                if (!inputtext.getText().toString().replace(".", "").equals("")) {
                    if (mFuwushezhi == null) {
                        mFuwushezhi = new Fuwushezhi();
                    }
                    mFuwushezhi.setTuwen_price(Float.parseFloat(inputtext.getText().toString()));
                    tuwen_price.setText(String.format("%s 元/次", inputtext.getText().toString()));
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        });

        tel_price_btn.setOnClickListener((v) -> {
            View view = LayoutInflater.from(this).inflate(R.layout.view_input_numberd, null);
            EditText inputtext = view.findViewById(R.id.inputtext);

            inputtext.setHint("单位：元/次");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("电话咨询价格");
            builder.setCancelable(false);
            builder.setView(view);
            builder.setPositiveButton("确定", (DialogInterface dialog, int which) -> {
                HideKeyboard(inputtext);
                if (!inputtext.getText().toString().replace(".", "").equals("")) {
                    if (mFuwushezhi == null) {
                        mFuwushezhi = new Fuwushezhi();
                    }
                    mFuwushezhi.setTel_price(Float.parseFloat(inputtext.getText().toString()));
                    tel_price.setText(String.format("%s 元/次", inputtext.getText().toString()));
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        });


        zhenhou_price_btn.setOnClickListener((v) -> {
            View view = LayoutInflater.from(this).inflate(R.layout.view_input_numberd, null);
            EditText inputtext = view.findViewById(R.id.inputtext);

            inputtext.setHint("单位：元/次");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("诊后咨询价格");
            builder.setCancelable(false);
            builder.setView(view);
            builder.setPositiveButton("确定", (DialogInterface dialog, int which) -> {
                HideKeyboard(inputtext);
                if (!inputtext.getText().toString().replace(".", "").equals("")) {
                    if (mFuwushezhi == null) {
                        mFuwushezhi = new Fuwushezhi();
                    }
                    mFuwushezhi.setZhenhou_price(Float.parseFloat(inputtext.getText().toString()));
                    zhenhou_price.setText(String.format("%s 元/次", inputtext.getText().toString()));
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        });


        Button submit = findViewById(R.id.submit);
        // Submit sends whatever the model holds: the loaded values, overridden by any confirmed
        // dialog entries. If nothing was loaded or edited, a new Fuwushezhi goes out with only the
        // six switch flags set here and every other field as a fresh instance holds it.
        submit.setOnClickListener((v) -> {
            if (mFuwushezhi == null) {
                mFuwushezhi = new Fuwushezhi();
            }
            // Each switch becomes an int flag, 1 when checked and 0 otherwise, matching the == 1
            // test used when loading.
            if (is_yiguan_show.isChecked()) {
                mFuwushezhi.setIs_yiguan_show(1);
            } else {
                mFuwushezhi.setIs_yiguan_show(0);
            }

            if (is_fuzhenlvrenshu_show.isChecked()) {
                mFuwushezhi.setIs_fuzhenlvrenshu_show(1);
            } else {
                mFuwushezhi.setIs_fuzhenlvrenshu_show(0);
            }

            if (yikaiyaofanggoumaiyici.isChecked()) {
                mFuwushezhi.setYikaiyaofanggoumaiyici(1);
            } else {
                mFuwushezhi.setYikaiyaofanggoumaiyici(0);
            }


            if (tuwen_open.isChecked()) {
                mFuwushezhi.setTuwen_open(1);
            } else {
                mFuwushezhi.setTuwen_open(0);
            }

            if (tel_open.isChecked()) {
                mFuwushezhi.setTel_open(1);
            } else {
                mFuwushezhi.setTel_open(0);
            }

            if (zhenhou_open.isChecked()) {
                mFuwushezhi.setZhenhou_open(1);
            } else {
                mFuwushezhi.setZhenhou_open(0);
            }


            showProgressDialog(getString(R.string.submitting));
            NetworkController.setFuwushezhi(mFuwushezhi, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dismissProgressDialog();
                    showToast(getString(R.string.networkerror));
                }

                @Override
                public void onResponse(String response, int id) {
                    dismissProgressDialog();
                    BaseResponse<String> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {
                    }.getType());
                    // The server's message is shown in both outcomes. Only success closes the
                    // screen, so after a rejection the edits stay in place to adjust.
                    showToast(baseResponse.getMessage());
                    if (baseResponse.isResult()) {
                        finish();
                    }
                }
            });
        });
        // Loading starts only after every listener is set, with a progress dialog shown until the
        // reply.
        LoadData();
    }

    /**
     * Fetches the saved settings and fills the screen. A network error only hides the progress
     * dialog, without a toast. Labels and switches then keep their layout values, and mFuwushezhi
     * stays null unless a dialog already created it.
     */
    private void LoadData() {
        showProgressDialog(getString(R.string.loading));
        NetworkController.getFuwushezhi(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                dismissProgressDialog();
                BaseResponse<Fuwushezhi> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<Fuwushezhi>>() {
                }.getType());
                if (baseResponse.isResult()) {

                    mFuwushezhi = baseResponse.getData();
                    // Loaded prices show the number's own text form, not what was typed, so a
                    // stored 10 reads "10.0 元/次" until it is entered again.
                    guahaofei.setText(String.format("%s 元/次", mFuwushezhi.getGuahaofei()));
                    zhiliaofei.setText(String.format("%s 元/次", mFuwushezhi.getZhiliaofei()));
                    zhenjin.setText(String.format("%s 元/次", mFuwushezhi.getZhenjin()));
                    // Only exactly 1 checks a switch. Any other value leaves it unchecked, and
                    // submit will then send 0 for it.
                    is_yiguan_show.setChecked(mFuwushezhi.getIs_yiguan_show() == 1);
                    is_fuzhenlvrenshu_show.setChecked(mFuwushezhi.getIs_fuzhenlvrenshu_show() == 1);
                    yikaiyaofanggoumaiyici.setChecked(mFuwushezhi.getYikaiyaofanggoumaiyici() == 1);
                    // Uses %d because the count is an integer; a count of 3 shows as "3 次".
                    saomiaozengsongtiwencishu.setText(String.format("%d 次", mFuwushezhi.getSaomiaozengsongtiwencishu()));

                    tuwen_open.setChecked(mFuwushezhi.getTuwen_open() == 1);
                    tuwen_price.setText(String.format("%s 元/次", mFuwushezhi.getTuwen_price()));

                    tel_open.setChecked(mFuwushezhi.getTel_open() == 1);
                    tel_price.setText(String.format("%s 元/次", mFuwushezhi.getTel_price()));

                    zhenhou_open.setChecked(mFuwushezhi.getZhenhou_open() == 1);
                    zhenhou_price.setText(String.format("%s 元/次", mFuwushezhi.getZhenhou_price()));

                } else {
                    showToast(baseResponse.getMessage());
                }
            }
        });
    }
}
