package com.velvinex.hrtdoctor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils;
import com.google.gson.reflect.TypeToken;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.inapp.InAppMessageManager;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.fragment.ContactFragment;
import com.velvinex.hrtdoctor.fragment.IndexFragment;
import com.velvinex.hrtdoctor.fragment.MyFragment;
import com.velvinex.hrtdoctor.fragment.ZixunFragment;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.ChatMsg;
import com.velvinex.hrtdoctor.model.User;
import com.velvinex.hrtdoctor.model.Yiliaojigou;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.velvinex.hrtdoctor.utils.MsgHelper;
import com.velvinex.hrtdoctor.utils.NotificationUtils;
import com.velvinex.hrtdoctor.utils.PreferencesManager;
import com.velvinex.hrtdoctor.utils.UserManager;
import com.velvinex.hrtdoctor.utils.WXUtil;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCOnlineMessageAck;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.MIMCUser;
import com.xiaomi.mimc.common.MIMCConstant;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Objects;

import net.tsz.afinal.FinalDb;

import okhttp3.Call;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class MainActivity extends BaseNewActivity
        implements BottomNavigationBar.OnTabSelectedListener, UserManager.OnHandleMIMCMsgListener {

    private final String TAG = this.getClass().getName();
    private static MainActivity instance;
    private IndexFragment mIndexFragment;
    private ContactFragment mContactFragment;
    private ZixunFragment mZixunFragment;
    private MyFragment mMyFragment;
    private BadgeItem numberBadgeItem;
    private BottomNavigationBar bottomNavigationBar;
    ArrayList<Yiliaojigou> YiliaojigouLists;
    TextView yiliaojigou;
    private TextView message_icon_text;
    private MyReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Cleared on each creation; getYiliaojigouLists sets it once the institution picker has
        // been requested.
        HrtApplication.getInstance().has_show_yiliaogouselecter = false;
        setContentView(R.layout.app_bar_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }
        setSupportActionBar(toolbar);
        RelativeLayout message_icon = findViewById(R.id.message_icon);
        message_icon_text = findViewById(R.id.message_icon_text);
        message_icon.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, MessageActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MessageActivity already on the stack instead of
            // stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });



        yiliaojigou = findViewById(R.id.yiliaojigou);
        yiliaojigou.setOnClickListener(v -> getYiliaojigouLists());
        if (HrtApplication.getUserinfo()!=null&&HrtApplication.getUserinfo().getYiliaojigou() != null && !HrtApplication.getUserinfo().getYiliaojigou().equals("")) {
            yiliaojigou.setText(HrtApplication.getUserinfo().getYiliaojigou());
        } else  yiliaojigou.setText(getString(R.string.app_name));
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velvinex.hrtdoctor.action.UPDATE_STATUS");
        registerReceiver(myReceiver, intentFilter);
        PushAgent.getInstance(this).onAppStart();
        InitBottomNavigationBar();
        RequestPermisson();
        MiPushRegistar.register(getApplicationContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        HuaWeiRegister.register(getApplication());
        InAppMessageManager.getInstance(this).showCardMessage(this, "main", null);
        InAppMessageManager.getInstance(this).showCardMessage(this, "maintext", null);
        AppUpdateUtils.getInstance().checkUpdate();
    }

    @SuppressLint("CheckResult")
    private void RequestPermisson() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEachCombined(Manifest.permission.INTERNET,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE).subscribe(permission -> {
            // requestEachCombined emits one combined result; granted is true only when every
            // listed permission is granted.
            if (permission.granted) {
                // 用户已经同意该权限
                showUserXieyi();
            } else {
                ToastUtils.show("请给APP授权（存储、相机、电话状态）后才能正常使用");
            }
        });

    }

    private void showUserXieyi() {
        // The agreement is shown until accepted. Accepting stores the flag, and declining finishes
        // this activity. A network error shows nothing, so the check runs again on the next
        // launch.
        if (!PreferencesManager.getInstance(MainActivity.this).getShowXieyi()) {
            NetworkController.getXieyi(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    BaseResponse<String> xieyi = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {
                    }.getType());
                    if (xieyi.isResult()) {
                        MessageDialog.show(MainActivity.this, "服务协议和隐私政策", xieyi.getData(), "同意", "不同意")
                                .setOnOkButtonClickListener((baseDialog, v) -> {
                                    PreferencesManager.getInstance(MainActivity.this).setShowXieyi(true);
                                    return false;
                                })
                                .setOnCancelButtonClickListener((baseDialog, v) -> {
                                    MainActivity.this.finish();
                                    return false;
                                });
                    }
                }
            });
        }
    }

    public void InitBottomNavigationBar() {
        // Clearing first lets this method run again without duplicating tabs.
        if (bottomNavigationBar != null) bottomNavigationBar.clearAll();
        numberBadgeItem = new BadgeItem()
                .setBorderWidth(4)
                .setBackgroundColorResource(R.color.price)
                .setText("0")
                .setHideOnSelect(true);
        bottomNavigationBar = findViewById(R.id.navigation);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setInActiveColor(R.color.tabdefault);
        // Tab order must match the positions handled in onTabSelected: 0 医馆, 1 咨询 (carries the
        // unread badge), 2 患者, 3 我的.
        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.btn_tab_1, "医馆").setActiveColorResource(R.color.colorPrimary))
                .addItem(new BottomNavigationItem(R.drawable.btn_tab_2, "咨询").setActiveColorResource(R.color.colorPrimary).setBadgeItem(numberBadgeItem))
                .addItem(new BottomNavigationItem(R.drawable.btn_tab_3, "患者").setActiveColorResource(R.color.colorPrimary))
                .addItem(new BottomNavigationItem(R.drawable.btn_tab_4, "我的").setActiveColorResource(R.color.colorPrimary))
                .setFirstSelectedPosition(0)
                .initialise();
        // The first tab's content is set directly, and the listener is attached only afterwards.
        setDefaultFragment();
        bottomNavigationBar.setTabSelectedListener(this);
        bottomNavigationBar.setAutoHideEnabled(true);
    }

    @Override
    public void onTabSelected(int position) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        switch (position) {
            case 0:
                // Fragments are created lazily and reused on later switches; replace only swaps
                // which one is shown.
                if (mIndexFragment == null) {
                    mIndexFragment = IndexFragment.newInstance();
                }
                transaction.replace(R.id.fm_content, mIndexFragment);
                transaction.commit();
                break;

            case 1:
                if (mZixunFragment == null) {
                    mZixunFragment = ZixunFragment.newInstance();
                }
                transaction.replace(R.id.fm_content, mZixunFragment);
                transaction.commit();
                break;

            case 2:
                if (mContactFragment == null) {
                    mContactFragment = ContactFragment.newInstance();
                }
                transaction.replace(R.id.fm_content, mContactFragment);
                transaction.commit();
                break;

            case 3:
                if (mMyFragment == null) {
                    mMyFragment = MyFragment.newInstance();
                }
                transaction.replace(R.id.fm_content, mMyFragment);
                transaction.commit();
                break;
        }
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {
        // Tapping the current tab again refreshes the unread count.
        getChatcount();
    }

    private void setDefaultFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Always creates a fresh IndexFragment, replacing any cached one.
        mIndexFragment = IndexFragment.newInstance();
        transaction.replace(R.id.fm_content, mIndexFragment);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            // Sharing needs a logged-in user id above 0, since the link embeds the user's share
            // code; otherwise the login screen opens.
            if (HrtApplication.getInstance().getUserid() > 0) {
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
                api.registerApp("YOUR_WECHAT_APP_ID");
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "https://share.example/wap/index/index/u/" + HrtApplication.getUserinfo().getSharecode() + "/fromclient/androidapp";
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = HrtApplication.getInstance().shareTitle;
                msg.description = HrtApplication.getInstance().shareContent;
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
                // The thumbnail is scaled to 150x150. The full-size source is recycled as soon as
                // the scaled copy exists.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
                thumb.recycle();
                msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is "webpage" plus the current millisecond time, so presses in
                // different milliseconds get distinct ids.
                req.transaction = buildTransaction();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            } else OpenLogin();

            return true;
        }

        if (id == R.id.action_sharetimeline) {
            if (HrtApplication.getInstance().getUserid() > 0) {
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
                api.registerApp("YOUR_WECHAT_APP_ID");
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "https://share.example/wap/index/index/u/" + HrtApplication.getUserinfo().getSharecode() + "/fromclient/androidapp";
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = HrtApplication.getInstance().shareTitle;
                msg.description = HrtApplication.getInstance().shareContent;
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
                thumb.recycle();
                msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            } else OpenLogin();
            return true;
        }

        // Opens the picker but does not consume the event; it still reaches super.
        if (id == R.id.action_qiehuanjigou) {
            getYiliaojigouLists();
        }
        return super.onOptionsItemSelected(item);
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Double-press to exit: the first BACK shows the toast and stamps exitTime, and a
            // second BACK within 2000 ms ends the process. For example, a press at 10000 ms then
            // one at 11500 ms gives a gap of 1500, so the app exits. Because exitTime starts at 0,
            // the very first press always shows the toast.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.show("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else { System.exit(0); }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void InitIm() {
        try {

            // Create the IM user only when none exists or it has no token. Any failure is
            // swallowed, leaving IM offline until the next onResume retries.
            if (UserManager.getInstance().getMIMCUser() == null || UserManager.getInstance().getMIMCUser().getToken() == null) {
                UserManager.getInstance().newMIMCUser(HrtApplication.getUserinfo().getChat_account_id());
            }
            UserManager.getInstance().setHandleMIMCMsgListener(this);
            if (!UserManager.getInstance().getMIMCUser().isOnline())
                UserManager.getInstance().getMIMCUser().login();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onHandleMessage(ChatMsg msg) {
        // Runs on the UI thread because it touches the fragment and badge views. It saves the
        // message before recounting, so getChatcount sees it.
        runOnUiThread(() -> {
            NotificationUtils.show_notification(MainActivity.this, msg);
            MsgHelper.SaveP2PHistory(MainActivity.this, msg);
            // Refresh only if the Zixun tab has been opened at least once and the IM user still
            // holds a token.
            if (mZixunFragment != null && UserManager.getInstance().getMIMCUser().getToken() != null) {
                mZixunFragment.RefreshChatHistory();
            }
            getChatcount();
        });
    }

    @Override
    public void onHandleOnlineMessageAck(MIMCOnlineMessageAck ack) {

    }

    @Override
    public void onHandlePullP2PHistory(String content, boolean isSuccess) {
    }

    @Override
    public void onHandlePullP2THistory(String content, boolean isSuccess) {
    }

    @Override
    public void onHandleSendMessageTimeout(MIMCMessage mimcMessage) {

    }

    @Override
    public void onHandleServerAck(MIMCServerAck serverAck) {
    }

    @Override
    public void onHandleStatusChanged(MIMCConstant.OnlineStatus status) {
        Log.v("IM状态OnlineStatus：", status.toString());
        // Re-login on any status change while a chat account exists and the user is offline. This
        // keeps the connection alive after drops.
        if (HrtApplication.getUserinfo() != null && HrtApplication.getUserinfo().getChat_account_id() != null)
            if (UserManager.getInstance().getMIMCUser() != null && !UserManager.getInstance().getMIMCUser().isOnline())
                UserManager.getInstance().getMIMCUser().login();
    }

    @Override
    public void onPullNotification() {
    }

    private String buildTransaction() {
        return "webpage" + System.currentTimeMillis();
    }

    /**
     * Any broadcast of the UPDATE_STATUS action resubmits the device token.
     */
    static class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            HrtApplication.getInstance().DoUpdateDeviceToken();
        }
    }

    private void getChatcount() {
        try {
            int unReadCount = MsgHelper.getUnReadCount(this);
            // The tab badge is set before the launcher call, so it updates even when that call
            // fails.
            numberBadgeItem.setText(String.valueOf(unReadCount));
            Bundle bundle = new Bundle();
            bundle.putString("package", getPackageName());
            // The launcher class is required for the badge call. If there is no launch intent or
            // no component, requireNonNull throws, the catch swallows it, and only the in-app
            // badge set above is updated.
            bundle.putString("class", Objects.requireNonNull(Objects.requireNonNull(getPackageManager().getLaunchIntentForPackage(getPackageName())).getComponent()).getClassName());
            bundle.putInt("badgenumber", unReadCount);
            // This provider exists only on some launchers. Elsewhere the call throws and is
            // ignored, so the icon badge is silently skipped.
            getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception ignored) { }
    }

    private void getMessageCount() {
        NetworkController.getMessageCount(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<String> resp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {
                }.getType());
                if (resp.isResult()) {
                    // The count is read from the message field, not data. A non-numeric value
                    // makes parseInt throw.
                    int num = Integer.parseInt(resp.getMessage());
                    if (num > 0) {
                        message_icon_text.setText(String.valueOf(num));
                        message_icon_text.setVisibility(View.VISIBLE);
                    } else {
                        message_icon_text.setVisibility(View.GONE);
                    }
                }

            }
        });


    }

    public void getYiliaojigouLists() {
        HrtApplication.getInstance().has_show_yiliaogouselecter = true;
        NetworkController.getYiliaojigouLists(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<ArrayList<Yiliaojigou>> innerResp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<Yiliaojigou>>>() {
                }.getType());
                if (innerResp.isResult()) {
                    // The list is rebuilt per response so that the menu index maps to the same
                    // order as strings.
                    YiliaojigouLists = new ArrayList<>();
                    YiliaojigouLists.addAll(innerResp.getData());
                    String[] strings = new String[YiliaojigouLists.size()];
                    for (int i = 0; i < YiliaojigouLists.size(); i++) {
                        strings[i] = YiliaojigouLists.get(i).getName();
                    }
                    BottomMenu.show(MainActivity.this, "请选择坐诊医疗机构", strings, (text, index) -> {
                        // The label changes before the server confirms. On success getUserInfo
                        // overwrites it with the server's value; on a refusal or a network error
                        // the new label stays and a toast shows.
                        yiliaojigou.setText(YiliaojigouLists.get(index).getName());
                        NetworkController.setmyyiliaojigou(YiliaojigouLists.get(index).getId(), new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.show(getString(R.string.networkerror));
                            }

                            @Override
                            public void onResponse(String response, int id) {

                                BaseResponse<String> innerResp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {
                                }.getType());
                                if (innerResp.isResult()) getUserInfo();
                                else ToastUtils.show(innerResp.getMessage());

                            }
                        });
                    });

                }
            }
        });
    }

    final void getUserInfo() {
        NetworkController.GetUserinfo(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<User> innerResp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<User>>() {
                }.getType());
                if (innerResp.isResult()) {
                    User entity = innerResp.getData();
                    HrtApplication.setUserinfo(entity);
                    FinalDb db = FinalDb.create(MainActivity.this, "hrtdoctor", false);
                    // Updates the stored row of the current user id with the fresh server copy.
                    db.update(entity, "userid = " + HrtApplication.getInstance().getUserid());
                    // Falls back to the app name when the institution is null or empty, the same
                    // rule as in onCreate.
                    if (HrtApplication.getUserinfo()!=null&&HrtApplication.getUserinfo().getYiliaojigou() != null && !HrtApplication.getUserinfo().getYiliaojigou().equals("")) {
                        yiliaojigou.setText(HrtApplication.getUserinfo().getYiliaojigou());
                    } else  yiliaojigou.setText(getString(R.string.app_name));
                }

            }
        });
    }

    /**
     * Returns the most recently created MainActivity, set in onCreate.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts and the IM login are refreshed on every return to this screen.
        getMessageCount();
        getChatcount();
        InitIm();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering twice or never both cause errors.
        unregisterReceiver(myReceiver);
        // The IM user is shared through UserManager. It is logged out before being destroyed, so a
        // later InitIm must create a new one.
        MIMCUser user = UserManager.getInstance().getMIMCUser();
        if (user != null) {
            user.logout();
            user.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void OpenLogin() {
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        // Same flags as the message screen, so repeated login prompts reuse one LoginActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
