/*
 * Builds and submits an online prescription. Patient, pharmacy, decoction plan and diagnosis come
 * back from picker screens through onActivityResult and are stored as ids or text. Every change to
 * the cart (adding a medicine, a template or a classic formula, deleting one item or clearing it
 * all) is a server call answered by cartCallback. On success, that callback reads the cart again
 * through getCart, and showCart rebuilds the rows and keeps the cart object. submit checks the
 * form and the cached cart, asks for a sign-off if there are over-dose or conflict warnings, and
 * then save sends the whole order. A patient and a pharmacy must both be chosen before any cart
 * call, because the cart is keyed by the two.
 */
package com.velvinex.hrtdoctor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.velvinex.hrtdoctor.adapter.YaopinListsGridAdapter;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.ChufangCart;
import com.velvinex.hrtdoctor.model.ChufangYaopin;
import com.velvinex.hrtdoctor.model.KaifangConfig;
import com.velvinex.hrtdoctor.model.Yaopin;
import com.velvinex.hrtdoctor.utils.CommonUtils;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * Online prescription: patient, pharmacy, decoction plan and diagnosis come from their pickers, the
 * medicines go into the server's cart (searched one by one, or from a template or classic formula),
 * and the cart is submitted with ChufangAddOrder.
 */
public class KaifangActivity extends BaseNewActivity {
    /**
     * Each picker screen has its own request code so onActivityResult can tell which one is
     * answering.
     */
    private static final int REQUEST_HUANZHE = 1, REQUEST_YAOFANG = 2, REQUEST_JIANYAOFANGAN = 3,
            REQUEST_ZHENDUAN = 4, REQUEST_MUBAN = 5, REQUEST_JINGFANG = 6;

    /**
     * 0 means nothing has been chosen yet; ready and getCart need userId and yaofangId to be above
     * 0, while jianyaofanganId is sent as 0 if no plan was picked.
     */
    private int userId, yaofangId, jianyaofanganId;
    /**
     * The last cart read successfully by showCart; it is null until then, and submit and save read
     * its lists and warnings.
     */
    private ChufangCart cart;
    private TextView huanzhe, yaofang, jianyaofangan, kaifangxuzhi, yaopintips, cartinfo, cartwarning;
    private EditText zhenduan, keyword, jishu, cishu, packnum, fuyongfangfa, fuyongfangshi, zhiliaofei, zhenjin,
            yishengjiaozhu, mubanName;
    private CheckBox isGouyaoqiankekan, isSavemuban;
    private LinearLayout cartlists;
    /**
     * Holds the search results for the current pharmacy; tapping one opens the add dialog.
     */
    private YaopinListsGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaifang);
        initTopBar("在线开方");

        huanzhe = findViewById(R.id.huanzhe);
        yaofang = findViewById(R.id.yaofang);
        jianyaofangan = findViewById(R.id.jianyaofangan);
        kaifangxuzhi = findViewById(R.id.kaifangxuzhi);
        yaopintips = findViewById(R.id.yaopintips);
        cartinfo = findViewById(R.id.cartinfo);
        cartwarning = findViewById(R.id.cartwarning);
        zhenduan = findViewById(R.id.zhenduan);
        keyword = findViewById(R.id.keyword);
        jishu = findViewById(R.id.jishu);
        cishu = findViewById(R.id.cishu);
        packnum = findViewById(R.id.packnum);
        fuyongfangfa = findViewById(R.id.fuyongfangfa);
        fuyongfangshi = findViewById(R.id.fuyongfangshi);
        zhiliaofei = findViewById(R.id.zhiliaofei);
        zhenjin = findViewById(R.id.zhenjin);
        yishengjiaozhu = findViewById(R.id.yishengjiaozhu);
        mubanName = findViewById(R.id.muban_name);
        isGouyaoqiankekan = findViewById(R.id.is_gouyaoqiankekan);
        isSavemuban = findViewById(R.id.is_savemuban);
        cartlists = findViewById(R.id.cartlists);

        // The patient profile passes its patient; the home grid passes none.
        userId = getIntent().getIntExtra("user_id", 0);
        // Shows the patient's name passed in, if any.
        huanzhe.setText(getIntent().getStringExtra("user_name"));

        huanzhe.setOnClickListener(v -> pick(XuanzehuanzheActivity.class, REQUEST_HUANZHE));
        yaofang.setOnClickListener(v -> pick(XuanzeyaofangActivity.class, REQUEST_YAOFANG));
        jianyaofangan.setOnClickListener(v -> pick(XuanzeJianyaofanganActivity.class, REQUEST_JIANYAOFANGAN));
        // The diagnosis list is opened with is_select set to 1, and the diagnosis text comes back
        // as "zhenduanjieguo".
        findViewById(R.id.xuanzezhenduan).setOnClickListener(v -> startActivityForResult(
                new Intent(this, ZhenduanListsActivity.class).putExtra("is_select", 1), REQUEST_ZHENDUAN));
        findViewById(R.id.muban).setOnClickListener(v -> {
            // The template and classic-formula pickers need a patient and a pharmacy because the
            // choice is sent straight into that cart.
            if (ready()) pick(XuanzeMubanListActivity.class, REQUEST_MUBAN);
        });
        findViewById(R.id.jingfang).setOnClickListener(v -> {
            if (ready()) pick(XuanzeJingfangListActivity.class, REQUEST_JINGFANG);
        });
        findViewById(R.id.search).setOnClickListener(v -> search());
        findViewById(R.id.clearcart).setOnClickListener(v -> {
            // Clears the whole cart for this patient and pharmacy; the reply then reads the cart
            // again.
            if (ready()) NetworkController.clearCartinfo(yaofangId, userId, cartCallback);
        });
        findViewById(R.id.submit).setOnClickListener(v -> submit());

        RecyclerView yaopinlists = findViewById(R.id.yaopinlists);
        yaopinlists.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new YaopinListsGridAdapter();
        yaopinlists.setAdapter(adapter);
        yaopinlists.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the add dialog for the tapped medicine.
                addYaopin((Yaopin) adapter.getData().get(position));
            }
        });

        // Subtotals are per dose count, so the cart is read again when the doses change.
        jishu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, so typing "12" sends two cart reads; getCart returns
                // without a request while the patient or pharmacy is missing.
                getCart();
            }
        });

        // Read once; the fee defaults filled in here can still be edited before submitting.
        getConfig();
    }

    private void pick(Class<?> picker, int requestCode) {
        startActivityForResult(new Intent(this, picker), requestCode);
    }

    private void getConfig() {
        NetworkController.KaifangConfig(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.networkerror));
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<KaifangConfig> re = JsonUtils.fromJson(response, new TypeToken<BaseResponse<KaifangConfig>>() {
                }.getType());
                // Prescribing that is not enabled shows why and closes the screen.
                if (!re.isResult() || !re.getData().isEnable()) {
                    // If the request succeeded but prescribing is turned off, the config's own
                    // error text is shown; if the request failed, the server's message is shown.
                    showToast(re.isResult() ? re.getData().getError_message() : re.getMessage());
                    finish();
                    return;
                }
                KaifangConfig config = re.getData();
                kaifangxuzhi.setText(config.getKaifangxuzhi());
                yaopintips.setText(config.getYaopintips());
                // The fee fields start with the server's defaults and are read back as numbers in
                // save.
                zhiliaofei.setText(String.valueOf(config.getZhiliaofuwufei()));
                zhenjin.setText(String.valueOf(config.getZhenjin()));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that was cancelled, or that returned no data, leaves every choice as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_HUANZHE:
                userId = data.getIntExtra("user_id", 0);
                huanzhe.setText(data.getStringExtra("user_name"));
                // A different patient has a different cart, so the cart is read again.
                getCart();
                break;
            case REQUEST_YAOFANG:
                yaofangId = data.getIntExtra("yaofang_id", 0);
                yaofang.setText(data.getStringExtra("yaofang_name"));
                // The search results belonged to the previous pharmacy, so they are cleared before
                // the new cart is read.
                adapter.setNewData(null);
                getCart();
                break;
            case REQUEST_JIANYAOFANGAN:
                jianyaofanganId = data.getIntExtra("jianyaofangan_id", 0);
                jianyaofangan.setText(data.getStringExtra("jianyaofangan_name"));
                // The decoction plan is only stored for the order and is not part of the cart
                // request.
                break;
            case REQUEST_ZHENDUAN:
                zhenduan.setText(data.getStringExtra("zhenduanjieguo"));
                break;
            case REQUEST_MUBAN:
                // Sends the chosen template together with the dose count and times typed in the
                // form; the reply goes through cartCallback, which reads the cart again.
                NetworkController.SelectYaofangmuban(userId, data.getIntExtra("chufang_muban_id", 0), yaofangId,
                        CommonUtils.intOf(jishu), CommonUtils.intOf(cishu), cartCallback);
                break;
            case REQUEST_JINGFANG:
                NetworkController.SelectJingfang(userId, data.getIntExtra("jingfang_id", 0), yaofangId,
                        CommonUtils.intOf(jishu), CommonUtils.intOf(cishu), cartCallback);
                break;
        }
    }

    /**
     * The cart belongs to one patient at one pharmacy, so both must be chosen first.
     */
    private boolean ready() {
        // The patient is checked first, so if neither is chosen only the patient toast shows and
        // the method returns false.
        if (userId <= 0) {
            showToast("请选择患者");
        } else if (yaofangId <= 0) {
            showToast("请选择药房");
        }
        return userId > 0 && yaofangId > 0;
    }

    private void search() {
        if (yaofangId <= 0) {
            showToast("请选择药房");
            return;
        }
        HideKeyboard(keyword);
        // Searching needs only a pharmacy, not a patient, because the results are that pharmacy's
        // medicines.
        NetworkController.ChufangYaopinLists(yaofangId, "", keyword.getText().toString().trim(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.networkerror));
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<ArrayList<Yaopin>> re = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<Yaopin>>>() {
                }.getType());
                if (re.isResult()) {
                    // Replaces the grid's items with the new results.
                    adapter.setNewData(re.getData());
                } else {
                    showToast(re.getMessage());
                }
            }
        });
    }

    private void addYaopin(Yaopin yaopin) {
        if (!ready()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_kaifang_addyaopin, null);
        EditText number = view.findViewById(R.id.number);
        EditText jiaozhu = view.findViewById(R.id.jiaozhu);
        // The amount and note come from the dialog, and the dose count and times from the form;
        // the add is only sent when "添加" is pressed.
        new AlertDialog.Builder(this).setTitle(yaopin.getName()).setView(view).setNegativeButton("取消", null)
                .setPositiveButton("添加", (dialog, which) -> NetworkController.KaifangAddCart(yaofangId, yaopin.getId(),
                        CommonUtils.intOf(number), jiaozhu.getText().toString().trim(), userId, CommonUtils.intOf(jishu),
                        CommonUtils.intOf(cishu), cartCallback))
                .show();
    }

    /**
     * Shared by every call that changes the cart: shows the server's message and reads the cart again.
     */
    private final StringCallback cartCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToast(getString(R.string.networkerror));
        }

        @Override
        public void onResponse(String response, int id) {
            BaseResponse<String> re = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {
            }.getType());
            showToast(re.getMessage());
            if (re.isResult()) {
                getCart();
            }
        }
    };

    private void getCart() {
        // Returns without a toast, unlike ready, because it is also triggered by typing and by
        // choosing from the pickers.
        if (userId <= 0 || yaofangId <= 0) {
            return;
        }
        NetworkController.getKaifangCartinfo(userId, yaofangId, CommonUtils.intOf(jishu), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.networkerror));
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<ChufangCart> re = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ChufangCart>>() {
                }.getType());
                if (re.isResult()) {
                    // Only a successful read replaces the cart; on failure the earlier rows and
                    // totals stay on screen.
                    showCart(re.getData());
                } else {
                    showToast(re.getMessage());
                }
            }
        });
    }

    private void showCart(ChufangCart c) {
        cart = c;
        // The rows are rebuilt from scratch each time, so the screen always matches the cart
        // returned last.
        cartlists.removeAllViews();
        for (ChufangYaopin item : c.getYaopinlists()) {
            View row = LayoutInflater.from(this).inflate(R.layout.view_item_kaifangcart, cartlists, false);
            ((TextView) row.findViewById(R.id.name)).setText(String.format("%s %d%s %s", item.getName(), item.getNumber(),
                    item.getDanwei(), item.getJiaozhu()));
            ((TextView) row.findViewById(R.id.subtotal)).setText(String.format("%.2f元", item.getSubtotal()));
            // Each row's delete button sends that item's id; the reply goes through cartCallback
            // and reads the cart again.
            row.findViewById(R.id.delete).setOnClickListener(v -> NetworkController.clearCartItem(yaofangId, userId, item.getId(), cartCallback));
            cartlists.addView(row);
        }
        // All amounts are shown exactly as the server computed them, with order_amount as the
        // total.
        cartinfo.setText(String.format("共%d味药\n药费%.2f元 运费%.2f元 煎药费%.2f元\n诊疗服务费%.2f元 诊金%.2f元 优惠%.2f元\n合计%.2f元",
                c.getYaopincount(), c.getGoods_amount(), c.getShipping_amount(), c.getJianyaofei(), c.getZhiliaofuwufei(),
                c.getZhenjin(), c.getDiscount(), c.getOrder_amount()));
        StringBuilder warning = new StringBuilder();
        // Gathers up to three warnings: over-dose info, conflict info, and the taboo description
        // only when the taboo flag is set; empty or null entries are skipped, so a cart with only
        // a conflict gives one line.
        for (String s : new String[]{c.getChaolianginfo(), c.getConflictinfo(), c.isHastaboo() ? c.getTaboodesc() : null}) {
            if (!TextUtils.isEmpty(s)) {
                warning.append(s).append('\n');
            }
        }
        // trim removes the last newline, and the text is empty when there are no warnings.
        cartwarning.setText(warning.toString().trim());
    }

    private void submit() {
        if (!ready()) {
            return;
        }
        if (zhenduan.getText().toString().trim().isEmpty()) {
            showToast("请填写诊断结果");
            return;
        }
        // Checks the cart from the last successful read, not from a fresh request.
        if (cart == null || cart.getYaopinlists().isEmpty()) {
            showToast("请添加药品");
            return;
        }
        boolean chaoliang = !TextUtils.isEmpty(cart.getChaolianginfo());
        boolean chongtu = !TextUtils.isEmpty(cart.getConflictinfo());
        // A taboo warning on its own does not need a sign-off: with no over-dose and no conflict
        // info, the order goes out as save(0, 0).
        if (!chaoliang && !chongtu) {
            save(0, 0);
            return;
        }
        // Over-dose or conflicting medicines go out only with the doctor's sign-off.
        new AlertDialog.Builder(this).setTitle("医生签字确认").setMessage(cartwarning.getText())
                .setNegativeButton("取消", null)
                .setPositiveButton("确认签字", (dialog, which) -> save(chaoliang ? 1 : 0, chongtu ? 1 : 0)).show();
    }

    /**
     * The flags tell the server which warnings were signed off; for example, an over-dose without
     * a conflict gives (1, 0).
     */
    private void save(int isChaoliangqianzi, int isChongtuqianzi) {
        showProgressDialog(getString(R.string.submitting));
        // The over-dose and conflict texts are sent from the cached cart, and the source label is
        // always "在线开方".
        NetworkController.ChufangAddOrder(yaofangId, userId, zhenduan.getText().toString().trim(), CommonUtils.intOf(jishu), CommonUtils.intOf(cishu),
                CommonUtils.intOf(packnum), CommonUtils.floatOf(zhiliaofei), CommonUtils.floatOf(zhenjin), jianyaofanganId, fuyongfangfa.getText().toString().trim(),
                fuyongfangshi.getText().toString().trim(), "在线开方", yishengjiaozhu.getText().toString().trim(),
                isGouyaoqiankekan.isChecked() ? 1 : 0, isSavemuban.isChecked() ? 1 : 0, mubanName.getText().toString().trim(),
                cart.getChaolianginfo(), cart.getConflictinfo(), isChaoliangqianzi, isChongtuqianzi, new StringCallback() {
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
                            // The screen closes only on success; on failure it stays open with the
                            // form filled in, so the doctor can submit again.
                            finish();
                        }
                    }
                });
    }
}
