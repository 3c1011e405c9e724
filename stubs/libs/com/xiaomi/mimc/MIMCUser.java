// Stand-in for Xiaomi MIMC SDK's MIMCUser: gets its token through the registered MIMCTokenFetcher, then sends
// and long-polls one-to-one messages over HTTP (OkHttp) at the MIMC service that the token's feDomainName names
// (the stub server).
package com.xiaomi.mimc;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.mimc.common.MIMCConstant;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Only handleMessage, handleServerAck and handleSendMessageTimeout are ever called here, so group,
 * unlimited-group, pull-notification and online messages never reach the handler, whereas the MIMC
 * SDK delivers those through the other handler methods.
 */
public class MIMCUser {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private static final Gson GSON = new Gson();

    private final String appAccount;
    private final OkHttpClient http = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();
    private MIMCTokenFetcher tokenFetcher;
    private MIMCMessageHandler messageHandler;
    private MIMCOnlineStatusListener statusListener;
    private volatile String token, base;
    private volatile boolean online, connecting, destroyed;
    private volatile Call poll;
    private long lastSequence = -1;

    private MIMCUser(String appAccount) {
        this.appAccount = appAccount;
    }

    /**
     * appId and both cache paths are ignored here, while the MIMC SDK uses appId for the app and
     * the paths for its log and token caches.
     */
    public static MIMCUser newInstance(long appId, String appAccount, String logCachePath, String tokenCachePath) {
        return new MIMCUser(appAccount);
    }

    public void registerTokenFetcher(MIMCTokenFetcher fetcher) {
        tokenFetcher = fetcher;
    }

    public void registerMessageHandler(MIMCMessageHandler handler) {
        messageHandler = handler;
    }

    public void registerOnlineStatusListener(MIMCOnlineStatusListener listener) {
        statusListener = listener;
    }

    /** Connects on a background thread; the listener hears ONLINE once the token is fetched. */
    public synchronized boolean login() {
        if (online || connecting || destroyed || tokenFetcher == null) return false;
        connecting = true;
        Thread t = new Thread(this::run, "MIMC-" + appAccount);
        t.setDaemon(true);
        t.start();
        return true;
    }

    public boolean logout() {
        boolean wasOnline = online;
        online = false;
        token = null;
        Call c = poll;
        if (c != null) c.cancel();
        return wasOnline;
    }

    public void destroy() {
        destroyed = true;
        logout();
    }

    public boolean isOnline() {
        return online;
    }

    public String getToken() {
        return token;
    }

    public String getAppAccount() {
        return appAccount;
    }

    /** Hands the message to the MIMC service and returns its packet id; the service's ack reaches handleServerAck. */
    public String sendMessage(String toAccount, byte[] payload, String bizType, boolean isStore) {
        final MIMCMessage message = new MIMCMessage(UUID.randomUUID().toString().replace("-", ""), appAccount, toAccount, payload, bizType);
        String sessionToken = token;
        if (!online || sessionToken == null) {
            messageHandler.handleSendMessageTimeout(message);
            return message.packetId;
        }
        JsonObject body = GSON.toJsonTree(message).getAsJsonObject();
        body.addProperty("isStore", isStore);
        http.newCall(new Request.Builder().url(base + "api/msg/p2p/send").header("token", sessionToken)
                .post(RequestBody.create(JSON, body.toString())).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                messageHandler.handleSendMessageTimeout(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonObject res = JsonParser.parseString(response.body().string()).getAsJsonObject();
                if (res.get("code").getAsInt() == 200) {
                    messageHandler.handleServerAck(GSON.fromJson(res.get("data"), MIMCServerAck.class));
                } else {
                    messageHandler.handleSendMessageTimeout(message);
                }
            }
        });
        return message.packetId;
    }

    private void run() {
        try {
            String json = tokenFetcher.fetchToken();
            JsonObject data = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data");
            base = data.get("feDomainName").getAsString();
            token = data.get("token").getAsString();
        } catch (Exception e) {
            connecting = false;
            return;
        }
        if (!destroyed) setOnline(true, null);
        connecting = false;
        String sessionToken = token;
        while (online && sessionToken != null && sessionToken.equals(token)) {
            try {
                Call call = http.newCall(new Request.Builder().header("token", sessionToken)
                        .url(base + "api/msg/p2p/receive?wait=20" + (lastSequence >= 0 ? "&after=" + lastSequence : "")).build());
                poll = call;
                JsonObject res = JsonParser.parseString(call.execute().body().string()).getAsJsonObject();
                if (res.get("code").getAsInt() != 200) throw new IOException(res.get("message").getAsString());
                List<MIMCMessage> messages = GSON.fromJson(res.get("data"), new TypeToken<List<MIMCMessage>>() {
                }.getType());
                if (!messages.isEmpty() && online) {
                    lastSequence = messages.get(messages.size() - 1).sequence;
                    messageHandler.handleMessage(messages);
                }
            } catch (Exception e) {
                if (online && sessionToken.equals(token)) setOnline(false, String.valueOf(e.getMessage()));
            }
        }
    }

    private synchronized void setOnline(boolean on, String reason) {
        online = on;
        if (statusListener != null) {
            statusListener.statusChange(on ? MIMCConstant.OnlineStatus.ONLINE : MIMCConstant.OnlineStatus.OFFLINE,
                    on ? null : "CONNECTION_LOST", reason, reason);
        }
    }
}
