package com.velvinex.hrtdoctor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;
import com.lwkandroid.imagepicker.utils.GlideImagePickerDisplayer;
import com.velvinex.hrtdoctor.adapter.ChatAdapter;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.BaseResponse;
import com.velvinex.hrtdoctor.model.ChatMsg;
import com.velvinex.hrtdoctor.model.Zixun;
import com.velvinex.hrtdoctor.utils.JsonUtils;
import com.velvinex.hrtdoctor.utils.MsgHelper;
import com.velvinex.hrtdoctor.utils.NotificationUtils;
import com.velvinex.hrtdoctor.utils.UserManager;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCOnlineMessageAck;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.MIMCUser;
import com.xiaomi.mimc.common.MIMCConstant;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;

/**
 * Chat with the patient of the "user_id" extra: the server's history, then the messages UserManager
 * hands to this screen while it is shown; sends text and pictures; gifts questions, invites an
 * evaluation and starts a phone consultation.
 */
public class UserChatActivity extends BaseNewActivity implements UserManager.OnHandleMIMCMsgListener {
	static int REQUEST_CODE_CHOOSE = 802;
	private int user_id;
	private String user_chat_id;
	private final List<ChatMsg> chatMsgs = new ArrayList<>();
	private ChatAdapter mAdapter;
	private RecyclerView recyclerView;
	private EditText content;

	/**
	 * The actions answer with a message either way; it is shown as it is.
	 */
	private final StringCallback answer = new StringCallback() {
		@Override
		public void onError(Call call, Exception e, int id) {
			showToast(getString(R.string.networkerror));
		}

		@Override
		public void onResponse(String response, int id) {
			BaseResponse<String> resp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>(){}.getType());
			showToast(resp.getMessage());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userchat);
		initTopBar("在线咨询");
		user_id = getIntent().getIntExtra("user_id", 0);
		recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		content = findViewById(R.id.content);
		findViewById(R.id.send).setOnClickListener(v -> {
			String text = content.getText().toString().trim();
			if (text.isEmpty()) {
				showToast("请输入消息内容");
			} else if (send(text.getBytes(), "TEXT")) {
				content.setText("");
			}
		});
		findViewById(R.id.pic).setOnClickListener(v -> new ImagePicker().pickType(ImagePickType.SINGLE)
				.maxNum(1)
				.cachePath(Objects.requireNonNull(getExternalCacheDir()).getAbsolutePath())
				.displayer(new GlideImagePickerDisplayer())
				.start(this, REQUEST_CODE_CHOOSE));
		findViewById(R.id.zensongtiwen).setOnClickListener(v -> {
			View view = LayoutInflater.from(this).inflate(R.layout.view_input_number, null);
			EditText inputtext = view.findViewById(R.id.inputtext);
			inputtext.setHint("请填写赠送的提问次数");
			new AlertDialog.Builder(this).setTitle("赠送提问次数").setView(view)
					.setPositiveButton("确定", (dialog, which) -> {
						String number = inputtext.getText().toString();
						if (number.matches("\\d{1,9}")) {
							NetworkController.Zensongtiwen(user_id, Integer.parseInt(number), answer);
						} else {
							showToast("请填写赠送的提问次数");
						}
					})
					.setNegativeButton("取消", null).show();
		});
		findViewById(R.id.yaoqingpingjia).setOnClickListener(v -> NetworkController.Yaoqingpingjia(user_id, answer));
		findViewById(R.id.teltouser).setOnClickListener(v -> NetworkController.TeltoUser(user_id, answer));
		getUserChatInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserManager.getInstance().setHandleMIMCMsgListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Back to the main screen's handling (notification, local store, badge).
		if (MainActivity.getInstance() != null) {
			UserManager.getInstance().setHandleMIMCMsgListener(MainActivity.getInstance());
		}
	}

	private void getUserChatInfo() {
		NetworkController.getUserChatInfo(user_id, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				showToast(getString(R.string.networkerror));
			}

			@Override
			public void onResponse(String response, int id) {
				BaseResponse<Zixun> resp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<Zixun>>(){}.getType());
				if (resp.isResult()) {
					user_chat_id = resp.getData().getUser_chat_id();
					initTopBar(resp.getData().getUser_nickname());
					mAdapter = new ChatAdapter(UserChatActivity.this, chatMsgs, resp.getData().getUser_nickname(), resp.getData().getAvatar());
					recyclerView.setAdapter(mAdapter);
					getHistory();
				} else {
					showToast(resp.getMessage());
				}
			}
		});
	}

	private void getHistory() {
		MIMCUser user = UserManager.getInstance().getMIMCUser();
		NetworkController.getChatHistory(user != null ? user.getToken() : null, user_id, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				showToast(getString(R.string.networkerror));
			}

			@Override
			public void onResponse(String response, int id) {
				BaseResponse<ArrayList<ChatMsg>> resp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<ChatMsg>>>(){}.getType());
				if (resp.isResult()) {
					chatMsgs.clear();
					for (ChatMsg chatMsg : resp.getData()) {
						add(chatMsg);
					}
					readMessages();
				} else {
					showToast(resp.getMessage());
				}
			}
		});
	}

	/**
	 * The time row shows above the first message and after a pause of more than five minutes.
	 */
	private void add(ChatMsg chatMsg) {
		chatMsg.setShowTimestamp(chatMsgs.isEmpty()
				|| chatMsg.getMsg().getTimestamp() - chatMsgs.get(chatMsgs.size() - 1).getMsg().getTimestamp() > 5 * 60 * 1000);
		chatMsgs.add(chatMsg);
		mAdapter.notifyDataSetChanged();
		recyclerView.scrollToPosition(chatMsgs.size() - 1);
	}

	private void readMessages() {
		MsgHelper.setMessageRead(this, user_chat_id);
		NetworkController.DoctorReadChatMsg(user_id, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
			}

			@Override
			public void onResponse(String response, int id) {
			}
		});
	}

	/**
	 * Hands the message to UserManager, which gives its local copy back to onHandleMessage.
	 */
	private boolean send(byte[] payload, String bizType) {
		MIMCUser user = UserManager.getInstance().getMIMCUser();
		if (user_chat_id == null || user == null || !user.isOnline()) {
			showToast("聊天服务未连接，请稍后重试");
			return false;
		}
		UserManager.getInstance().sendMsg(user_chat_id, payload, bizType, true);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE) {
			ArrayList<ImageBean> imageBeans = data.getParcelableArrayListExtra(ImagePicker.INTENT_RESULT_DATA);
			if (imageBeans == null || imageBeans.isEmpty()) return;
			showProgressDialog(getString(R.string.submitting));
			NetworkController.UploadImage(imageBeans.get(0).getImagePath(), new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					dismissProgressDialog();
					showToast(getString(R.string.networkerror));
				}

				@Override
				public void onResponse(String response, int id) {
					dismissProgressDialog();
					BaseResponse<String> resp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>(){}.getType());
					if (resp.isResult()) {
						send(resp.getData().getBytes(), "PIC_FILE");
					} else {
						showToast(resp.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Every message is kept on the phone; this patient's join the list and are read at once, the
	 * others are notified.
	 */
	@Override
	public void onHandleMessage(ChatMsg chatMsg) {
		runOnUiThread(() -> {
			MsgHelper.SaveP2PHistory(this, chatMsg);
			if (user_chat_id != null && (user_chat_id.equals(chatMsg.getFromAccount()) || user_chat_id.equals(chatMsg.getToAccount()))) {
				add(chatMsg);
				if (user_chat_id.equals(chatMsg.getFromAccount())) readMessages();
			} else {
				NotificationUtils.show_notification(this, chatMsg);
			}
		});
	}

	@Override
	public void onHandleServerAck(MIMCServerAck packet) {
	}

	@Override
	public void onHandleSendMessageTimeout(MIMCMessage packet) {
		runOnUiThread(() -> showToast("消息发送失败"));
	}

	@Override
	public void onHandlePullP2THistory(String content, boolean isSuccess) {
	}

	@Override
	public void onHandlePullP2PHistory(String content, boolean isSuccess) {
	}

	@Override
	public void onPullNotification() {
	}

	@Override
	public void onHandleOnlineMessageAck(MIMCOnlineMessageAck packet) {
	}

	/**
	 * As on the main screen: a dropped connection logs in again; once online the history can load.
	 */
	@Override
	public void onHandleStatusChanged(MIMCConstant.OnlineStatus status) {
		if (status == MIMCConstant.OnlineStatus.OFFLINE) {
			UserManager.getInstance().getMIMCUser().login();
		} else if (mAdapter != null) {
			runOnUiThread(this::getHistory);
		}
	}
}
