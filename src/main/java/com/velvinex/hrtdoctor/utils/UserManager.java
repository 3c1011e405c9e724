/*
 * Wraps one MIMC SDK user session and relays its traffic to a single app-level listener.
 * newMIMCUser creates the session and registers three inner callbacks: TokenFetcher obtains a
 * login token over HTTP, MessageHandler turns incoming payloads into ChatMsg objects, and
 * OnlineStatusListener records the connection status. sendMsg wraps outgoing content in a Msg JSON
 * envelope, and two REST queries fetch history asynchronously and pass their results to the
 * listener. A session must exist before sending or pulling history, and the listener must be set
 * before any callback fires, since each forward calls it directly.
 */
package com.velvinex.hrtdoctor.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.velvinex.hrtdoctor.HrtApplication;
import com.velvinex.hrtdoctor.model.ChatMsg;
import com.velvinex.hrtdoctor.model.Msg;
import com.xiaomi.mimc.MIMCGroupMessage;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCMessageHandler;
import com.xiaomi.mimc.MIMCOnlineMessageAck;
import com.xiaomi.mimc.MIMCOnlineStatusListener;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.MIMCTokenFetcher;
import com.xiaomi.mimc.MIMCUser;
import com.xiaomi.mimc.common.MIMCConstant;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UserManager {

    private static final String TAG = "UserManager";
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static final UserManager instance = new UserManager();

    /**
     * Single receiver for every forwarded event; calling the setter again replaces the previous
     * one.
     */
    private OnHandleMIMCMsgListener onHandleMIMCMsgListener;

    // 设置消息监听
    public void setHandleMIMCMsgListener(OnHandleMIMCMsgListener listener) {
        onHandleMIMCMsgListener = listener;
    }

    // 句柄监听
    public interface OnHandleMIMCMsgListener {
        /**
         * Each method matches one forward: messages via addMsg, history results from the two pull
         * methods with isSuccess false carrying an error text, and ack, timeout, notification and
         * status events from the inner handlers.
         */
        void onHandleMessage(ChatMsg chatMsg);
        void onHandleServerAck(MIMCServerAck packet);
        void onHandleSendMessageTimeout(MIMCMessage packet);
        void onHandlePullP2THistory(String content, boolean isSuccess);
        void onHandlePullP2PHistory(String content, boolean isSuccess);
        void onPullNotification();
        void onHandleOnlineMessageAck(MIMCOnlineMessageAck packet);
        void onHandleStatusChanged(MIMCConstant.OnlineStatus status);
    }

    // 单例
    public static UserManager getInstance() {
        return instance;
    }

    private String url;
    /**
     * appId, appKey, appSecret and regionKey make up the token request body in TokenFetcher; appId
     * is also passed to MIMCUser.newInstance.
     */
    private long appId = 0L;
    private String appKey = "YOUR_APP_KEY";
    private String appSecret = "YOUR_APP_SECRET";
    private String regionKey = "REGION_CN";
    /**
     * Base address read from the hrt.mimc.base system property with a built-in default; endpoint
     * paths are appended directly, so the value must end with a slash.
     */
    private String domain = System.getProperty("hrt.mimc.base", "https://mimc.chat.xiaomi.net/");

    private MIMCUser mimcUser;

    // 获取用户账号
    public String getAccount() {
        // Returns an empty string instead of failing when no session exists yet.
        return getMIMCUser() != null ? getMIMCUser().getAppAccount() : "";
    }

    /**
     * Last status pushed by OnlineStatusListener; null until the first status change.
     */
    private MIMCConstant.OnlineStatus mStatus;

    public MIMCConstant.OnlineStatus getStatus() {
        return mStatus;
    }

    public void addMsg(ChatMsg msg) {

        // Forwards straight to the listener, both for incoming messages and for locally echoed
        // outgoing ones.
        onHandleMIMCMsgListener.onHandleMessage(msg);
    }

    public void addGroupMsg(ChatMsg msg) {

    }

    /**
     * 发送消息
     */
    public void sendMsg(String toAccount, byte[] payload, String bizType, boolean single) {
        // 包装成统一的 Msg 格式再发送
        Msg msg = new Msg();
        msg.setVersion(1);
        msg.setFromNickname(HrtApplication.getUserinfo().getNickname());
        msg.setFromAvatar(HrtApplication.getUserinfo().getAvatar());
        msg.setFromUserId(HrtApplication.getUserinfo().getId());
        // Prefixes whatever id Msg already holds with the business type and a dash, so a TEXT
        // message gets TEXT-<id>.
        msg.setMsgId(String.format("%s-%s", bizType, msg.getMsgId()));
        msg.setTimestamp(System.currentTimeMillis());
        msg.setPayload(payload);
        // The envelope with sender nickname, avatar, user id, timestamp and raw payload is
        // serialized with fastjson, and its bytes become the SDK payload, so receivers must parse
        // it back as a Msg.
        String jsonStr = JSON.toJSONString(msg);
        String msgId = mimcUser.sendMessage(toAccount, jsonStr.getBytes(), bizType, true);
        Log.v("sendMessage", msgId);

        //保存我们的消息记录
        if (bizType.equals("TEXT") || bizType.equals("PIC_FILE")) {
            ChatMsg ctm = new ChatMsg();
            ctm.setToAccount(toAccount);
            ctm.setBizType(bizType);
            ctm.setFromAccount(mimcUser.getAppAccount());
            ctm.setMsg(msg);
            ctm.setSingle(single);
            addMsg(ctm);
        }
    }

    // 获取用户信息
    public MIMCUser getMIMCUser() {
        return mimcUser;
    }

    // 新生成用户，
    // 通过SDK调用初始化MIMCUser实例
    public MIMCUser newMIMCUser(String appAccount) {
        // A null or empty account returns null and leaves any current session untouched.
        if (appAccount == null || appAccount.isEmpty()) return null;
        if (mimcUser != null) {
            // The previous session is logged out and destroyed before it is replaced, so at most
            // one user stays active through this manager.
            mimcUser.logout();
            mimcUser.destroy();
        }

        // The SDK gets the paths of the external and internal cache directories for its own files.
        mimcUser = MIMCUser.newInstance(appId, appAccount, HrtApplication.getContext().getExternalCacheDir().getPath(), HrtApplication.getContext().getCacheDir().getPath());
        // All three callbacks are inner classes that reach back into this manager: the fetcher
        // reads the current account and app credentials, and the others forward to the listener or
        // update mStatus.
        mimcUser.registerTokenFetcher(new TokenFetcher());
        mimcUser.registerMessageHandler(new MessageHandler());
        mimcUser.registerOnlineStatusListener(new OnlineStatusListener());
        return mimcUser;
    }

    // 拉取单聊消息记录
    public void pullP2PHistory(String toAccount, String fromAccount, String utcFromTime, String utcToTime) {

        String url = domain + "api/msg/p2p/query/";

        // The body is assembled by hand; JSONObject.quote escapes each value and adds the
        // surrounding quotes so the result stays valid JSON.
        String json_str = "{\"toAccount\":" + JSONObject.quote(toAccount) + ", \"fromAccount\":" + JSONObject.quote(fromAccount) + ", \"utcFromTime\":" + JSONObject.quote(utcFromTime) + ", \"utcToTime\":" + JSONObject.quote(utcToTime) + "}";

        final MediaType JSON_CONTENT_TYPE = MediaType.parse("application/json;charset=UTF-8");

        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json;charset=UTF-8")
                .addHeader("token", mimcUser.getToken())
                .post(RequestBody.create(JSON_CONTENT_TYPE, json_str))
                .build();

        try {
            Call call = okHttpClient.newCall(request);
            // enqueue returns at once and OkHttp runs the callback on its own worker thread, so
            // the listener is called off the calling thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures report the exception message with isSuccess false.
                    onHandleMIMCMsgListener.onHandlePullP2PHistory(e.getMessage(), false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // A 2xx reply passes the whole body text with true; otherwise the response
                        // is closed and its status message is passed with false.
                        onHandleMIMCMsgListener.onHandlePullP2PHistory(response.body().string(), true);
                    } else {
                        response.close();
                        onHandleMIMCMsgListener.onHandlePullP2PHistory(response.message(), false);
                    }
                }
            });

        } catch (Exception ex) {
            // This catch only sees errors thrown while creating or queuing the call, not failures
            // inside the callback.
            ex.printStackTrace();
        }
    }

    // 拉取群聊消息记录
    public void pullP2THistory(String account, String topicId, String utcFromTime, String utcToTime) {

        String url = domain + "api/msg/p2t/query/";

        // Same hand-built body and callback pattern as the single-chat query, with account and
        // topicId fields and results routed to onHandlePullP2THistory.
        String json_str = "{\"account\":" + JSONObject.quote(account) + ", \"topicId\":" + JSONObject.quote(topicId) + ", \"utcFromTime\":" + JSONObject.quote(utcFromTime) + ", \"utcToTime\":" + JSONObject.quote(utcToTime) + "}";
        final MediaType JSON_CONTENT_TYPE = MediaType.parse("application/json;charset=UTF-8");

        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json;charset=UTF-8")
                .addHeader("token", mimcUser.getToken())
                .post(RequestBody.create(JSON_CONTENT_TYPE, json_str))
                .build();

        try {
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    onHandleMIMCMsgListener.onHandlePullP2THistory(e.getMessage(), false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        onHandleMIMCMsgListener.onHandlePullP2THistory(response.body().string(), true);
                    } else {
                        response.close();
                        onHandleMIMCMsgListener.onHandlePullP2THistory(response.message(), false);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 监听获取token
    class TokenFetcher implements MIMCTokenFetcher {

        @Override
        public String fetchToken() {
            // Runs synchronously with execute(), blocking whichever thread the SDK uses to call
            // it.
            String url = domain + "api/account/token";
            String appAccount = getAccount();
            // appAccount is escaped with JSONObject.quote, while appKey, appSecret and regionKey
            // sit between literal quotes and appId is written as a bare number.
            String jsonStr = "{\"appId\":" + appId +
                    ",\"appKey\":\"" + appKey +
                    "\",\"appSecret\":\"" + appSecret +
                    "\",\"appAccount\":" + JSONObject.quote(appAccount) +
                    ",\"regionKey\":\"" + regionKey + "\"}";

            final MediaType JSON_CONTENT_TYPE = MediaType.parse("application/json;charset=utf-8");
            OkHttpClient mOkHttpClient = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON_CONTENT_TYPE, jsonStr))
                    .build();

            Call call = mOkHttpClient.newCall(request);
            JSONObject jo = null;
            try {
                Response response = call.execute();
                jo = new JSONObject(response.body().string());
                // Only a response whose code field is 200 counts; any other code, a missing field,
                // unreadable JSON or a network error returns null.
                if (jo.getInt("code") != 200) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // On success the SDK receives the whole response object, re-serialized as a string,
            // rather than a single token field.
            return jo != null ? jo.toString() : null;
        }
    }

    public static int STATE_TIMEOUT = 0;

    class MessageHandler implements MIMCMessageHandler {
        /*
         * 处理单聊消息
         *
         */
        @Override
        public boolean handleMessage(List<MIMCMessage> packets) {

            // Each packet is handled on its own, so one bad payload does not stop the rest.
            for (int i = 0; i < packets.size(); i++) {
                MIMCMessage xmMessage = packets.get(i);

                //因为我们存储的时候参差不齐有不是我们发送的格式，我们需要做个判断
                try {
                    // new String decodes the payload with the platform default charset before
                    // fastjson maps it onto Msg.
                    Msg msg = JSON.parseObject(new String(xmMessage.getPayload()), Msg.class);
                    ChatMsg ctm = new ChatMsg();
                    ctm.setBizType(xmMessage.getBizType());
                    ctm.setFromAccount(xmMessage.getFromAccount());
                    // Incoming single-chat messages are addressed to the signed-in user's chat
                    // account.
                    ctm.setToAccount(HrtApplication.getUserinfo().getChat_account_id());
                    ctm.setMsg(msg);
                    ctm.setSingle(true);

                    addMsg(ctm);

                } catch (Exception ex) {
                    Log.v("Exception", ex.getMessage());

                    // When parsing throws, a bare Msg with the receive time and the raw bytes is
                    // built, so the message still reaches the listener.
                    Msg msg = new Msg();
                    msg.setTimestamp(System.currentTimeMillis());
                    msg.setPayload(xmMessage.getPayload());

                    ChatMsg ctm = new ChatMsg();
                    ctm.setBizType(xmMessage.getBizType());
                    ctm.setFromAccount(xmMessage.getFromAccount());
                    ctm.setToAccount(HrtApplication.getUserinfo().getChat_account_id());
                    ctm.setMsg(msg);
                    ctm.setSingle(true);

                    addMsg(ctm);
                }

            }
            return true;
        }

        /*
         * 处理群聊消息
         */
        @Override
        public boolean handleGroupMessage(List<MIMCGroupMessage> packets) {

            // Group packets follow the same parse-or-fallback path but go to addGroupMsg instead
            // of addMsg, and no recipient account is set.
            for (int i = 0; i < packets.size(); i++) {
                MIMCGroupMessage xmMessage = packets.get(i);

                //因为我们存储的时候参差不齐有不是我们发送的格式，我们需要做个判断
                try {
                    Msg msg = JSON.parseObject(new String(packets.get(i).getPayload()), Msg.class);
                    ChatMsg ctm = new ChatMsg();
                    ctm.setBizType(xmMessage.getBizType());
                    ctm.setFromAccount(xmMessage.getFromAccount());
                    ctm.setMsg(msg);
                    ctm.setSingle(false);

                    addGroupMsg(ctm);

                } catch (Exception ex) {
                    Msg msg = new Msg();
                    msg.setTimestamp(System.currentTimeMillis());
                    msg.setPayload(packets.get(i).getPayload());

                    ChatMsg ctm = new ChatMsg();
                    ctm.setBizType(xmMessage.getBizType());
                    ctm.setFromAccount(xmMessage.getFromAccount());
                    ctm.setMsg(msg);
                    ctm.setSingle(false);

                    addGroupMsg(ctm);
                }
            }
            return true;
        }

        /*
         * 处理无限群消息
         */
        @Override
        public boolean handleUnlimitedGroupMessage(List<MIMCGroupMessage> packets) {

            // Handled the same way as handleGroupMessage.
            for (int i = 0; i < packets.size(); i++) {
                MIMCGroupMessage xmMessage = packets.get(i);

                //因为我们存储的时候参差不齐有不是我们发送的格式，我们需要做个判断
                try {
                    Msg msg = JSON.parseObject(new String(packets.get(i).getPayload()), Msg.class);
                    ChatMsg ctm = new ChatMsg();
                    ctm.setBizType(xmMessage.getBizType());
                    ctm.setFromAccount(xmMessage.getFromAccount());
                    ctm.setMsg(msg);
                    ctm.setSingle(false);

                    addGroupMsg(ctm);

                } catch (Exception ex) {
                    Msg msg = new Msg();
                    msg.setTimestamp(System.currentTimeMillis());
                    msg.setPayload(packets.get(i).getPayload());

                    ChatMsg ctm = new ChatMsg();
                    ctm.setBizType(xmMessage.getBizType());
                    ctm.setFromAccount(xmMessage.getFromAccount());
                    ctm.setMsg(msg);
                    ctm.setSingle(false);

                    addGroupMsg(ctm);
                }
            }
            return true;
        }

        /*
         * 处理服务端返回的ServerAck包
         */
        @Override
        public void handleServerAck(MIMCServerAck packet) {

            // Acks and send timeouts are passed unchanged to the listener.
            onHandleMIMCMsgListener.onHandleServerAck(packet);

        }

        /*
         * send message timeout
         */
        @Override
        public void handleSendMessageTimeout(MIMCMessage message) {

            onHandleMIMCMsgListener.onHandleSendMessageTimeout(message);

        }

        /*
         * send group message timeout
         */
        @Override
        public void handleSendGroupMessageTimeout(MIMCGroupMessage mimcGroupMessage) {

        }

        /*
         * send unlimited group message timeout
         */
        @Override
        public void handleSendUnlimitedGroupMessageTimeout(MIMCGroupMessage mimcGroupMessage) {

        }

        /*
         * 处理拉取离线单聊消息的回调
         */
        @Override
        public boolean onPullNotification() {

            // Only notifies the listener; this method starts no pull itself and returns true.
            onHandleMIMCMsgListener.onPullNotification();

            return true;
        }

        /**
         * 处理
         * 未绑定 Topic 的在线消息的回调
         */
        @Override
        public void handleOnlineMessage(MIMCMessage xmMessage) {

            // Same parse-or-fallback as handleMessage, except that the recipient account is left
            // unset.
            try {
                Msg msg = JSON.parseObject(new String(xmMessage.getPayload()), Msg.class);
                ChatMsg ctm = new ChatMsg();
                ctm.setBizType(xmMessage.getBizType());
                ctm.setFromAccount(xmMessage.getFromAccount());
                ctm.setMsg(msg);
                ctm.setSingle(true);

                addMsg(ctm);

            } catch (Exception ex) {

                Msg msg = new Msg();
                msg.setTimestamp(System.currentTimeMillis());
                msg.setPayload(xmMessage.getPayload());

                ChatMsg ctm = new ChatMsg();
                ctm.setBizType(xmMessage.getBizType());
                ctm.setFromAccount(xmMessage.getFromAccount());
                ctm.setMsg(msg);
                ctm.setSingle(true);

                addMsg(ctm);
            }

        }

        /**
         * 处理未绑定 topic 的在线消息发送成功的回调
         */
        @Override
        public void handleOnlineMessageAck(MIMCOnlineMessageAck packet) {

            onHandleMIMCMsgListener.onHandleOnlineMessageAck(packet);
        }
    }

    // 监听在线状态
    class OnlineStatusListener implements MIMCOnlineStatusListener {

        /*
         * 在线状态变更回调
         */
        @Override
        public void statusChange(MIMCConstant.OnlineStatus status, String errType, String errReason, String errDescription) {
            // The status is saved before the listener is called, so getStatus already returns the
            // new value inside onHandleStatusChanged.
            mStatus = status;

            onHandleMIMCMsgListener.onHandleStatusChanged(status);

            // Error type, reason and description are only logged, not forwarded.
            Log.d(TAG, String.format("statusChange status:%s errType:%s errReason:%s errDescription:%s", status, errType, errReason, errDescription));

        }
    }
}
