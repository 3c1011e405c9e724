/*
 * Robolectric tests of the consultation screens: the consult tab list, the chat screen and its
 * actions, and the list row adapter. The doctor app talks to the stub server and logs into MIMC.
 * patientOnline starts a second MIMC client as patient_101 whose incoming messages collect in
 * inbox, and say sends messages as that patient. Views are found by their text through row, which
 * lays lists out first, and through clickable; api reads values straight from the server with the
 * doctor's token. The patient client is destroyed after each test.
 */
package com.velvinex.hrtdoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.hrtdoctor.adapter.ZixunEventListsAdapter;
import com.velvinex.hrtdoctor.fragment.ZixunFragment;
import com.velvinex.hrtdoctor.model.Msg;
import com.velvinex.hrtdoctor.model.ZixunEvent;
import com.velvinex.hrtdoctor.utils.MsgHelper;
import com.velvinex.hrtdoctor.utils.UserManager;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCMessageHandler;
import com.xiaomi.mimc.MIMCUser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends ServerTest {
	/**
	 * Filled by the patient client's handler while received() iterates it; a copy-on-write list
	 * lets that iteration run without ConcurrentModificationException.
	 */
	private final List<MIMCMessage> inbox = new CopyOnWriteArrayList<>();
	private MIMCUser patient;

	@After
	public void patientOff() {
		// Only tests that called patientOnline have a client to destroy.
		if (patient != null) patient.destroy();
	}

	@Test
	public void patientTextReachesConsultTabAndChatAndDoctorReplyReachesPatient() {
		MainActivity main = home();
		// Waits for the doctor's MIMC login before any message is sent.
		waitFor("the doctor online", () -> UserManager.getInstance().getMIMCUser().isOnline());
		RecyclerView list = consultTab(main);
		waitFor("the consultations", () -> row(list, "李秀英") != null);
		// The unread badge is hidden while the row has no new message.
		assertEquals(View.GONE, row(list, "李秀英").findViewById(R.id.zixuncount).getVisibility());

		patientOnline();
		say("张医生，今天血压140/90。");
		// The badge updates after the message arrives, hence the wait.
		waitFor("the unread count of the row", () -> "1".equals(text(row(list, "李秀英"), R.id.zixuncount)));
		assertEquals("张医生，今天血压140/90。", text(row(list, "李秀英"), R.id.zixun_content));
		// The message also raises a system notification that carries its text.
		Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("张医生，今天血压140/90。", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		ViewGroup tabs = main.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
		// Tab index 1, the consult tab, shows the same count as its badge.
		assertEquals("1", text(tabs.getChildAt(1), com.ashokvarma.bottomnavigation.R.id.fixed_bottom_navigation_badge));

		// Clears earlier start intents, so nextStarted returns the chat opened by this click.
		shadowOf(main).clearNextStartedActivities();
		clickable(row(list, "李秀英")).performClick();
		UserChatActivity chat = launch(nextStarted(main), UserChatActivity.class);
		RecyclerView rv = chat.findViewById(R.id.recyclerView);
		waitFor("the history", () -> row(rv, "张医生，今天血压140/90。") != null);
		// Opening the chat marks the history read, and a message that arrives while it is open is
		// not counted as unread.
		assertEquals(0, MsgHelper.getUnReadCount(chat));
		say("还需要复诊吗？");
		waitFor("the live message", () -> row(rv, "还需要复诊吗？") != null);
		assertEquals(0, MsgHelper.getUnReadCount(chat));
		type(chat, R.id.content, "一周后复诊。");
		click(chat, R.id.send);
		waitFor("the reply at the patient", () -> received("一周后复诊。") != null);
		// text() reads the field itself, since findViewById on a view returns that view when the
		// id matches; the field is emptied after sending.
		assertEquals("", text(chat.findViewById(R.id.content), R.id.content));
		assertTrue(row(rv, "一周后复诊。") != null);
	}

	@Test
	public void chatFromProfileShowsNameHistorySidesAndMarksRead() {
		home();
		waitFor("the doctor online", () -> UserManager.getInstance().getMIMCUser().isOnline());
		// The server reports 2 unread chats before the chat opens and 1 after, so opening it marks
		// only this patient's chat read.
		assertEquals("2", api("Doctor/getchatcount"));
		ContactInfoActivity profile = launch(ContactInfoActivity.class, new Intent().putExtra("user_id", 101));
		waitFor("the profile", () -> profile.findViewById(R.id.zhenduan).hasOnClickListeners());
		click(profile, R.id.zhenduan);
		UserChatActivity chat = launch(nextStarted(profile), UserChatActivity.class);
		RecyclerView rv = chat.findViewById(R.id.recyclerView);
		waitFor("the history", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
		assertEquals("李秀英", chat.getSupportActionBar().getTitle().toString());
		// RecyclerView builds no child views until it is measured and laid out.
		layout(rv);
		// The patient's message is row 0 and the doctor's is row 1, which uses view type 1 for the
		// doctor's side.
		assertEquals("李秀英", text(rv.getChildAt(0), R.id.account));
		assertEquals("张明远", text(rv.getChildAt(1), R.id.account));
		assertEquals(1, rv.getAdapter().getItemViewType(1));
		waitFor("the server's read mark", () -> "1".equals(api("Doctor/getchatcount")));
	}

	@Test
	public void pickedPictureIsUploadedAndSentAsPicFile() throws Exception {
		UserChatActivity chat = openChat();
		patientOnline();
		click(chat, R.id.pic);
		Intent pick = nextStarted(chat);
		// The pick intent is launched as the picker activity. That activity starts its own screen,
		// whose result is the file URI of an 8×8 PNG in the cache.
		Activity picker = launch(pick, com.lwkandroid.imagepicker.ui.grid.view.ImageDataActivity.class);
		File png = new File(chat.getCacheDir(), "x.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picker gets the file back first; its result intent is then handed to the chat as the
		// answer to the pick.
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		waitFor("the picture at the patient", () -> !inbox.isEmpty());
		// The patient receives a PIC_FILE message whose Msg payload is a URL under the stub
		// server's files path. The chat's last stored message for patient_101 has the same type.
		assertEquals("PIC_FILE", inbox.get(0).getBizType());
		String url = new String(JSON.parseObject(new String(inbox.get(0).getPayload()), Msg.class).getPayload());
		assertTrue(url, url.startsWith(server.getBaseUrl() + "/files/"));
		assertEquals("PIC_FILE", MsgHelper.getlastMessage(chat, "patient_101").getBizType());
	}

	@Test
	public void actionsShowServerAnswersAndEmptyInputsAreRefused() {
		UserChatActivity chat = openChat();
		click(chat, R.id.send);
		// Empty text and an empty gift are refused, and 0 falls outside the accepted range of 1 to
		// 50.
		waitForToast("请输入消息内容");
		gift(chat, "");
		waitForToast("请填写赠送的提问次数");
		gift(chat, "0");
		waitForToast("赠送次数须在1到50之间");
		gift(chat, "3");
		// The toast reports the server's answer, including the patient's new total.
		waitForToast("已赠送3次提问机会，患者现有3次");
		click(chat, R.id.yaoqingpingjia);
		waitForToast("已邀请李秀英评价");
		click(chat, R.id.yaoqingpingjia);
		// A second invite to the same patient is refused.
		waitForToast("已邀请过该患者评价");
		click(chat, R.id.teltouser);
		waitForToast("已发起电话咨询，系统将呼叫患者139****0101");
	}

	@Test
	public void consultTabKeepsAssistantAndDeletesPatientRow() {
		MainActivity main = home();
		RecyclerView list = consultTab(main);
		waitFor("the consultations", () -> row(list, "陈晓雨") != null);
		delete(row(list, "消息助理"));
		// The assistant row is refused with a toast; the patient row below asks for confirmation
		// first.
		waitForToast("消息助理不能删除");
		delete(row(list, "陈晓雨"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The other row must remain, which shows only the chosen row was removed.
		waitFor("the row gone", () -> row(list, "陈晓雨") == null && row(list, "李秀英") != null);
	}

	@Test
	public void zixunEventRowsShowAgeSexIconAndTypeBackgroundByTheirRules() {
		ZixunEventListsAdapter adapter = new ZixunEventListsAdapter();
		// Three events cover the rules: ages 30, 0 and -1; sex 男 exactly versus 女 and 男性; types
		// text, TEXT and image.
		adapter.setNewData(Arrays.asList(event(30, "男", "text"), event(0, "女", "TEXT"), event(-1, "男性", "image")));
		ViewGroup parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
		// Expected results per row: only a positive age is shown in years, and the others show as
		// unknown. Only an exact 男 gets the male icon. Only lowercase text gets the plain type
		// background, so that match is case-sensitive.
		String[] ages = {"30岁", "未知", "未知"};
		int[] sex = {R.mipmap.icon_male, R.mipmap.icon_female, R.mipmap.icon_female};
		int[] type = {R.drawable.bg_zixun_type, R.drawable.bg_zixun_type_on, R.drawable.bg_zixun_type_on};
		for (int i = 0; i < 3; i++) {
			BaseViewHolder row = adapter.onCreateViewHolder(parent, 0);
			adapter.onBindViewHolder(row, i);
			assertEquals(ages[i], text(row.itemView, R.id.age));
			// The content index proves that row i was bound to event i.
			assertEquals("问诊" + i, text(row.itemView, R.id.zixun_content));
			assertEquals(sex[i], shadowOf(row.itemView.findViewById(R.id.sex).getBackground()).getCreatedFromResId());
			assertEquals(type[i], shadowOf(row.itemView.findViewById(R.id.zixun_type).getBackground()).getCreatedFromResId());
		}
	}

	private static ZixunEvent event(int age, String sex, String messageType) {
		ZixunEvent e = new ZixunEvent();
		e.setAge(age);
		e.setSex(sex);
		e.setMessage_type(messageType);
		// The content index comes from the age and matches the list order: 30 gives 0, 0 gives 1,
		// -1 gives 2.
		e.setZixun_content("问诊" + (age > 0 ? 0 : age == 0 ? 1 : 2));
		return e;
	}

	private static RecyclerView consultTab(MainActivity main) {
		// Pending work settles before the tab switch. Index 1 is the consult tab, whose fragment
		// is read from the platform fragment manager.
		settle();
		((BottomNavigationBar) main.findViewById(R.id.navigation)).selectTab(1);
		waitFor("the consult tab", () -> main.getFragmentManager().findFragmentById(R.id.fm_content) instanceof ZixunFragment);
		return main.getFragmentManager().findFragmentById(R.id.fm_content).getView().findViewById(R.id.recyclerView);
	}

	private UserChatActivity openChat() {
		home();
		waitFor("the doctor online", () -> UserManager.getInstance().getMIMCUser().isOnline());
		// Opens the chat with patient 101 directly, once the doctor is online, and waits until the
		// history adapter is set.
		UserChatActivity chat = launch(UserChatActivity.class, new Intent().putExtra("user_id", 101));
		waitFor("the history", () -> ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter() != null);
		return chat;
	}

	private static void gift(UserChatActivity chat, String number) {
		click(chat, R.id.zensongtiwen);
		// The latest dialog is the gift input. The number is typed and confirmed, even when it is
		// empty.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.inputtext)).setText(number);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The patient's own MIMC client, its token fetched for patient_101 as UserManager's fetcher does for the doctor. */
	@SuppressWarnings("unchecked")
	private void patientOnline() {
		patient = MIMCUser.newInstance(0, "patient_101", null, null);
		// The token fetcher posts the patient's account to the stub server's token endpoint.
		patient.registerTokenFetcher(() -> new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + "/api/account/token")
				.post(RequestBody.create(MediaType.parse("application/json"), "{\"appAccount\":\"patient_101\"}")).build()).execute().body().string());
		// A dynamic proxy implements MIMCMessageHandler: handleMessage adds each batch to inbox,
		// methods returning boolean answer true, and all other methods return null.
		patient.registerMessageHandler((MIMCMessageHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{MIMCMessageHandler.class},
				(proxy, method, args) -> {
					if (method.getName().equals("handleMessage")) inbox.addAll((List<MIMCMessage>) args[0]);
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				}));
		patient.login();
		// The test blocks here until the patient's client reports being online.
		waitFor("the patient online", patient::isOnline);
	}

	private void say(String text) {
		Msg msg = new Msg();
		msg.setFromNickname("李秀英");
		msg.setTimestamp(System.currentTimeMillis());
		msg.setPayload(text.getBytes());
		// Sends a TEXT message to doctor_1 whose body is a Msg serialised as JSON, carrying the
		// text as its payload bytes and the current time.
		patient.sendMessage("doctor_1", JSON.toJSONString(msg).getBytes(), "TEXT", true);
	}

	private MIMCMessage received(String text) {
		for (MIMCMessage m : inbox) {
			// Each inbox message holds a Msg as JSON whose payload is the text; the first match is
			// returned, or null if none matches.
			if (text.equals(new String(JSON.parseObject(new String(m.getPayload()), Msg.class).getPayload()))) return m;
		}
		return null;
	}

	private static String api(String action) {
		// Posts the doctor's current token and returns the reply's message field. IOException is
		// rethrown unchecked, so the call can sit inside waitFor lambdas.
		RequestBody form = new FormBody.Builder().add("token", HrtApplication.getInstance().getToken()).build();
		try {
			return JSON.parseObject(new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + "/Api/" + action).post(form).build())
					.execute().body().string()).getString("message");
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	private static void layout(View v) {
		// Exact 1080×1920 specs give the view a full screen in which to lay out its children.
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 1920);
	}

	/** The child of a list (laid out first) or the view inside a row that holds a TextView with this text; null if none. */
	private static View row(View parent, String text) {
		// For a RecyclerView the result is the direct child, i.e. the whole list row; for any
		// other group it is the innermost group holding the matching TextView. For example, delete
		// passes a row view and gets back the group around the 删除 label, which it then clicks.
		if (parent instanceof RecyclerView) layout(parent);
		if (!(parent instanceof ViewGroup)) return null;
		ViewGroup g = (ViewGroup) parent;
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if (c instanceof TextView && text.equals(((TextView) c).getText().toString())) return parent instanceof RecyclerView ? c : g;
			if (row(c, text) != null) return parent instanceof RecyclerView ? c : row(c, text);
		}
		return null;
	}

	private static View clickable(View v) {
		// Searches depth-first, checking the view itself and then its children in order; returns
		// null when nothing has a click listener.
		if (v.hasOnClickListeners()) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = clickable(((ViewGroup) v).getChildAt(i));
			if (c != null) return c;
		}
		return null;
	}

	/** Swipes the row's menu open and taps 删除. */
	private static void delete(View row) {
		// Scrolling the row by its own width moves its swipe menu into view before the label is
		// clicked.
		row.scrollTo(row.getWidth(), 0);
		row(row, "删除").performClick();
	}

	private static String text(View row, int id) {
		// Throws if the id is missing or is not a TextView.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
