/*
 * End-to-end Robolectric tests of KaifangActivity and PaifangActivity against the test server.
 * Each picker a screen opens is either launched for real by pick, driven, and its result handed
 * back with receiveResult, or skipped by answer, which feeds the screen a chosen result. After
 * submitting, the tests read the server's prescription list through
 * NetworkController.MychufangLists and fetch the listed page with a separate OkHttpClient to check
 * what was stored. Toast checks reset ShadowToast first so an older toast cannot satisfy the wait.
 */
package com.velvinex.hrtdoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KaifangPaifangTest extends ServerTest {

	@Test
	public void onlinePrescriptionFromHomeGridIsSubmittedAndListed() throws Exception {
		// Grid position 0 opens KaifangActivity; fromHomeGrid taps that home grid cell the way a
		// user would.
		KaifangActivity k = launch(fromHomeGrid(0), KaifangActivity.class);
		// The configuration answer fills zhiliaofei; 15.0 is the test server's value.
		waitFor("the configuration", () -> "15.0".equals(text(k, R.id.zhiliaofei)));
		assertFalse(text(k, R.id.kaifangxuzhi).isEmpty());
		assertFalse(text(k, R.id.yaopintips).isEmpty());
		// pickFirst returns the patient name the screen then shows, matched later against the
		// listed row.
		String patient = pickFirst(k, R.id.huanzhe, XuanzehuanzheActivity.class);
		pickFirst(k, R.id.yaofang, XuanzeyaofangActivity.class);
		pickFirst(k, R.id.jianyaofangan, XuanzeJianyaofanganActivity.class);
		// The diagnosis list is a RecyclerView; the parent of the first row's content view is
		// clicked, and 气血两虚证 then appears in zhenduan.
		pick(k, R.id.xuanzezhenduan, ZhenduanListsActivity.class, p -> {
			RecyclerView rv = p.findViewById(R.id.rv_list);
			waitFor("diagnoses", () -> rv.findViewHolderForAdapterPosition(0) != null);
			((View) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content).getParent()).performClick();
		});
		assertEquals("气血两虚证", text(k, R.id.zhenduan));
		type(k, R.id.jishu, "7");
		type(k, R.id.cishu, "2");
		type(k, R.id.packnum, "2");
		// Choosing a template asks for confirmation; after the positive button the cart holds the
		// template's four medicines, two of which the page check below finds as 柴胡 9g and 茯苓 15g.
		pick(k, R.id.muban, XuanzeMubanListActivity.class, p -> {
			ListView list = p.findViewById(R.id.pull_refresh_list);
			waitFor("templates", () -> list.getChildCount() > 2);
			list.getChildAt(1).findViewById(R.id.xuanze).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		});
		waitForCart(k, 4);
		addMedicine(k, "桂枝", "6");
		addMedicine(k, "当归", "10");
		// Four template rows plus the two medicines just added make six.
		waitForCart(k, 6);
		type(k, R.id.fuyongfangfa, "饭后温服");
		type(k, R.id.fuyongfangshi, "内服");
		// Success shows as this toast and the screen finishing.
		clickForToast(k, R.id.submit, "处方已提交，等待患者支付");
		assertTrue(k.isFinishing());

		// The status 0 list is newest first, so row 0 is the prescription just sent.
		JsonObject row = listed(0).get(0).getAsJsonObject();
		assertEquals(patient, row.get("xingming").getAsString());
		assertEquals("在线开方", row.get("leixing").getAsString());
		// The row's url page is fetched directly and must name the diagnosis and each medicine
		// with its grams.
		String page = get(row.get("url").getAsString());
		for (String s : new String[]{"气血两虚证", "柴胡 9g", "茯苓 15g", "桂枝 6g", "当归 10g"}) assertTrue(s, page.contains(s));
	}

	@Test
	public void photoPrescriptionWithTwoPicturesIsSubmittedAndListed() throws Exception {
		// Grid position 2 opens PaifangActivity.
		PaifangActivity p = launch(fromHomeGrid(2), PaifangActivity.class);
		waitFor("the configuration", () -> "30.0".equals(text(p, R.id.zhenjin)));
		String patient = pickFirst(p, R.id.huanzhe, XuanzehuanzheActivity.class);
		pickFirst(p, R.id.yaofang, XuanzeyaofangActivity.class);
		type(p, R.id.jishu, "5");
		type(p, R.id.leixing, "颗粒剂");
		type(p, R.id.yaojia, "88.5");
		addPhoto(p, "a");
		addPhoto(p, "b");
		assertEquals(2, ((android.view.ViewGroup) p.findViewById(R.id.photos)).getChildCount());
		clickForToast(p, R.id.submit, "拍方已提交，药房审核后通知患者支付");
		assertTrue(p.isFinishing());

		JsonObject row = listed(0).get(0).getAsJsonObject();
		assertEquals(patient, row.get("xingming").getAsString());
		assertEquals("颗粒剂", row.get("leixing").getAsString());
		// order_amount is the entered price plus the zhenjin fee shown earlier: 88.5 + 30.0 =
		// 133.5.
		assertEquals(133.5, row.get("order_amount").getAsDouble(), 0.001);
		// Splitting on "<img" gives one more piece than there are images, so 3 pieces means both
		// photos are on the page.
		assertEquals(3, get(row.get("url").getAsString()).split("<img").length);
	}

	@Test
	public void disabledPrescribingShowsServerMessageAndCloses() {
		// This doctor is not certified, so each screen shows the message as a toast and finishes
		// itself.
		login("13800000002", DOCTOR_PASS);
		for (Class<? extends Activity> screen : new Class[]{KaifangActivity.class, PaifangActivity.class}) {
			// Reset per screen so the second wait cannot pass on the first screen's toast.
			ShadowToast.reset();
			Activity a = launch(screen, new Intent());
			waitForToast("您的执业资料尚未通过认证，请先提交认证资料");
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void missingChoicesAreRefusedBeforeAnythingIsSent() throws Exception {
		login(DOCTOR_MOBILE, DOCTOR_PASS);
		// Counted before any attempt; every refused submit below must leave this count unchanged.
		int before = listed(0).size();
		KaifangActivity k = launch(KaifangActivity.class, new Intent());
		waitFor("the configuration", () -> !text(k, R.id.zhiliaofei).isEmpty());
		clickForToast(k, R.id.submit, "请选择患者");
		// A screen opened with the profile's extras starts with the patient already chosen, so the
		// first refusal moves on to the yaofang check.
		KaifangActivity k2 = launch(KaifangActivity.class, fromProfile());
		assertEquals("王建国", text(k2, R.id.huanzhe));
		clickForToast(k2, R.id.submit, "请选择药房");
		// Tapping muban before a yaofang is chosen is refused with the same toast.
		clickForToast(k2, R.id.muban, "请选择药房");
		// answer returns yaofang_id 1 as if the picker had chosen it.
		answer(k2, R.id.yaofang, new Intent().putExtra("yaofang_id", 1));
		clickForToast(k2, R.id.submit, "请填写诊断结果");
		type(k2, R.id.zhenduan, "脾胃虚弱证");
		clickForToast(k2, R.id.submit, "请添加药品");

		PaifangActivity p = launch(PaifangActivity.class, new Intent());
		clickForToast(p, R.id.submit, "请选择患者");
		answer(p, R.id.huanzhe, new Intent().putExtra("user_id", 102).putExtra("user_name", "王建国"));
		clickForToast(p, R.id.submit, "请选择药房");
		answer(p, R.id.yaofang, new Intent().putExtra("yaofang_id", 2));
		// The photo check comes before jishu: the photo refusal shows while jishu is still empty,
		// and jishu is asked for only after a photo is added.
		clickForToast(p, R.id.submit, "请上传处方照片");
		assertEquals(before, listed(0).size());
		addPhoto(p, "c");
		clickForToast(p, R.id.submit, "请填写剂数");
		// A refused submit leaves the screen open and the server list unchanged.
		assertFalse(p.isFinishing());
		assertEquals(before, listed(0).size());
	}

	@Test
	public void cartRowsTotalsWarningsAndSignOff() throws Exception {
		login(DOCTOR_MOBILE, DOCTOR_PASS);
		KaifangActivity k = launch(KaifangActivity.class, new Intent().putExtra("user_id", 101).putExtra("user_name", "李秀英"));
		answer(k, R.id.yaofang, new Intent().putExtra("yaofang_id", 1));
		addMedicine(k, "甘草", "6");
		addMedicine(k, "甘草", "8");
		// Adding the same medicine twice replaces its amount, leaving one row that shows 8g.
		waitFor("one row of 8g", () -> cartRows(k).getChildCount() == 1 && row(k, 0, R.id.name).contains("8g"));
		type(k, R.id.jishu, "3");
		// 1.92元 over the 3 doses is 0.64元 a dose for the 8g row.
		waitFor("subtotal for 3 doses", () -> "1.92元".equals(row(k, 0, R.id.subtotal)));

		// Adding jingfang 1 brings the cart to five rows; deleting the first row leaves four and
		// clearcart empties it.
		answer(k, R.id.jingfang, new Intent().putExtra("jingfang_id", 1));
		waitForCart(k, 5);
		cartRows(k).getChildAt(0).findViewById(R.id.delete).performClick();
		waitForCart(k, 4);
		click(k, R.id.clearcart);
		waitForCart(k, 0);
		// With the cart empty the refusals come in order: diagnosis first, then medicines.
		clickForToast(k, R.id.submit, "请填写诊断结果");
		type(k, R.id.zhenduan, "气血两虚证");
		clickForToast(k, R.id.submit, "请添加药品");

		addMedicine(k, "甘草", "6");
		addMedicine(k, "海藻", "20");
		waitForCart(k, 2);
		// The two medicines are chosen so that cartwarning carries both warning phrases at once.
		waitFor("warnings", () -> text(k, R.id.cartwarning).contains("超过最大用量") && text(k, R.id.cartwarning).contains("配伍禁忌"));
		type(k, R.id.cishu, "2");
		// With warnings present, submit first asks for sign-off in an AlertDialog whose message
		// repeats the 配伍禁忌 warning; the negative button declines it.
		click(k, R.id.submit);
		AlertDialog signOff = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(signOff).getMessage().toString().contains("配伍禁忌"));
		signOff.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// signOffForToast confirms the dialog each time; after sign-off the checks refuse a
		// missing jianyaofangan, then a missing template name once is_savemuban is ticked.
		signOffForToast(k, "请选择煎药方案");
		answer(k, R.id.jianyaofangan, new Intent().putExtra("jianyaofangan_id", 2));
		click(k, R.id.is_savemuban);
		signOffForToast(k, "请填写模板名称");
		type(k, R.id.muban_name, "甘草海藻方");
		signOffForToast(k, "处方已提交，等待患者支付");
		assertTrue(k.isFinishing());
		// The saved template must appear in the list XuanzeYaofangmubanLists returns.
		assertTrue(call(c -> NetworkController.XuanzeYaofangmubanLists(0, 1, c)).contains("甘草海藻方"));
	}

	private static Intent fromHomeGrid(int position) {
		MainActivity main = home();
		// The grid is waited for because it is not found until the home layout is in place.
		waitFor("the home grid", () -> main.findViewById(R.id.navlists) != null);
		((AdapterView<?>) main.findViewById(R.id.navlists)).performItemClick(null, position, position);
		return nextStarted(main);
	}

	/** The patient profile opens the screens with its patient. */
	private static Intent fromProfile() {
		return new Intent().putExtra("user_id", 102).putExtra("user_name", "王建国");
	}

	/** Runs a picker the screen opens until it answers, then hands its result back. */
	private static <T extends Activity> void pick(Activity screen, int id, Class<T> type, Consumer<T> tap) {
		// The picker runs as its own activity; the wait ends when it finishes, and receiveResult
		// then delivers its result code and intent to screen under the original request, as the
		// framework would on return.
		click(screen, id);
		Intent started = nextStarted(screen);
		T picker = launch(started, type);
		tap.accept(picker);
		waitFor(type.getSimpleName() + " to answer", picker::isFinishing);
		shadowOf(screen).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Picks the first row of a list picker and returns what the screen then shows for it. */
	private static String pickFirst(Activity screen, int id, Class<? extends Activity> type) {
		pick(screen, id, type, p -> {
			ListView list = p.findViewById(R.id.pull_refresh_list);
			// List positions count header views, so the first row sits right after them; the wait
			// needs rows beyond both headers and footers.
			int first = list.getHeaderViewsCount();
			waitFor("rows", () -> list.getCount() > first + list.getFooterViewsCount());
			list.performItemClick(null, first, first);
		});
		// The screen shows the chosen row's text in the view that was tapped to open the picker.
		return text(screen, id);
	}

	/** A tap that opens a picker, answered by a stand-in for the picker's choice. */
	private static void answer(Activity screen, int id, Intent result) {
		click(screen, id);
		// The intent the click started is passed back so the result matches that request.
		shadowOf(screen).receiveResult(nextStarted(screen), Activity.RESULT_OK, result);
	}

	/** The picture picker stand-in, answered by the system chooser with a file. */
	private static void addPhoto(Activity screen, String name) throws Exception {
		// The photo is written into the app's files directory because it is handed over as a file
		// Uri.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".jpg");
		Files.write(file.toPath(), ("photo " + name).getBytes());
		// Inside the image picker, the activity it starts is answered with the file's Uri; pick
		// then waits for the picker to finish and passes its result on to the screen.
		pick(screen, R.id.addphoto, com.lwkandroid.imagepicker.ui.grid.view.ImageDataActivity.class, picker ->
				shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
						new Intent().setData(Uri.fromFile(file))));
	}

	private static void addMedicine(KaifangActivity k, String name, String number) {
		// The wait needs the first result to start with the name, so rows left from an earlier
		// search are never tapped.
		type(k, R.id.keyword, name);
		click(k, R.id.search);
		RecyclerView rv = k.findViewById(R.id.yaopinlists);
		waitFor(name + " found", () -> rv.findViewHolderForAdapterPosition(0) != null
				&& ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString().startsWith(name));
		// lets the tap detector's timers of the last tap run out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View row = rv.findViewHolderForAdapterPosition(0).itemView;
		// The row's left and top are in the RecyclerView's coordinates, so adding half its width
		// and height gives its centre.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The tap is sent as a down and an up 20 ms apart through the RecyclerView, so it goes
		// through the list's touch handling and its tap detector.
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.number)).setText(number);
		// Reset just before confirming so the wait sees only this medicine's 已添加 toast.
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("已添加" + name);
	}

	private static android.view.ViewGroup cartRows(KaifangActivity k) {
		// cartlists is a ViewGroup whose children are the cart rows, so its child count is the row
		// count.
		return k.findViewById(R.id.cartlists);
	}

	private static String row(KaifangActivity k, int i, int id) {
		return ((TextView) cartRows(k).getChildAt(i).findViewById(id)).getText().toString();
	}

	private static void waitForCart(KaifangActivity k, int rows) {
		waitFor(rows + " cart rows", () -> cartRows(k).getChildCount() == rows);
	}

	private static void clickForToast(Activity a, int id, String toast) {
		ShadowToast.reset();
		click(a, id);
		waitForToast(toast);
	}

	private static void signOffForToast(KaifangActivity k, String toast) {
		ShadowToast.reset();
		click(k, R.id.submit);
		// A sign-off dialog is expected on every submit here, since the cart still holds the
		// warned pair.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(toast);
	}

	/**
	 * The callback stores either the body or the error's text, so an error comes back as a string
	 * instead of failing here.
	 */
	private static String call(Consumer<StringCallback> request) {
		String[] body = new String[1];
		request.accept(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				body[0] = e.toString();
			}

			@Override
			public void onResponse(String response, int id) {
				body[0] = response;
			}
		});
		waitFor("the answer", () -> body[0] != null);
		return body[0];
	}

	/** The prescriptions of one status, newest first, as the prescription list reads them. */
	private static JsonArray listed(int status) {
		// Page 1 of the given status; the body's data array holds the rows.
		return JsonParser.parseString(call(c -> NetworkController.MychufangLists(1, status, c))).getAsJsonObject().getAsJsonArray("data");
	}

	private static String get(String url) throws Exception {
		// The page is fetched synchronously on the test thread with a new OkHttpClient.
		return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
	}
}
