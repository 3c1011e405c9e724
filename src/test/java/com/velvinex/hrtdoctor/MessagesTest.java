/*
 * Tests the system messages list opened from the main screen's message icon: paging, the read or
 * unread look of each row, opening a message, and the swipe menu's mark-read and delete.
 * openMessages, row, shownUnread and confirm are shared with MessagesReadAllTest. row scrolls a
 * position into view before returning it, and binding a row there can load the next page, so
 * reading a late row can change what rows returns.
 */
package com.velvinex.hrtdoctor;

import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.velvinex.hrtdoctor.adapter.MessageListsAdapter;
import com.velvinex.hrtdoctor.model.Message;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.velvinex.hrtdoctor.MainScreenTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends ServerTest {

	/** Opens the system messages from the main screen's message icon, which shows the unread count. */
	static MessageActivity openMessages(String mobile, String unread) {
		MainActivity main = openMain(mobile);
		// The unread count on the main screen must match before the list is opened.
		waitFor("unread count", () -> unread.equals(((TextView) main.findViewById(R.id.message_icon_text)).getText().toString()));
		click(main, R.id.message_icon);
		MessageActivity messages = launch(nextStarted(main), MessageActivity.class);
		waitFor("first page", () -> !rows(messages).isEmpty());
		return messages;
	}

	static List<Message> rows(MessageActivity messages) {
		// The data list behind the recycler view, read through the original adapter of
		// SwipeMenuRecyclerView rather than the adapter it wraps around it.
		return ((MessageListsAdapter) ((SwipeMenuRecyclerView) messages.findViewById(R.id.rv_list)).getOriginAdapter()).getData();
	}

	/** Scrolls the row into view (binding it, which may ask for the next page) and returns it. */
	static View row(MessageActivity messages, int position) {
		SwipeMenuRecyclerView rv = messages.findViewById(R.id.rv_list);
		rv.scrollToPosition(position);
		// The holder is null until the scrolled position has been laid out and bound, hence the
		// wait.
		waitFor("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Unread: dark texts and the red dot; read: grey texts, no dot; any other mix fails. */
	static boolean shownUnread(View row) {
		// Because any other mix fails inside this method, a false result always means the read
		// style.
		int type = ((TextView) row.findViewById(R.id.type)).getCurrentTextColor();
		int title = ((TextView) row.findViewById(R.id.title)).getCurrentTextColor();
		boolean dot = row.findViewById(R.id.hongdian).getVisibility() == View.VISIBLE;
		if (type == Color.parseColor("#333333") && title == Color.parseColor("#555555") && dot) return true;
		assertTrue(type == Color.parseColor("#777777") && title == Color.parseColor("#888888") && !dot);
		return false;
	}

	/** The shown confirmation with this message (the institution picker may open after it). */
	static AlertDialog confirm(String message) {
		// The one-element array lets the lambda keep the match it found, so the dialog is returned
		// without a second search.
		AlertDialog[] dialog = new AlertDialog[1];
		// Matches the text in android.R.id.message rather than a title.
		waitFor("confirm " + message, () -> (dialog[0] = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && d.isShowing() && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString()))
				.findFirst().orElse(null)) != null);
		return dialog[0];
	}

	private static void swipeMenu(MessageActivity messages, int position, String item) {
		// Fetched first so the row is bound and in view before its menu opens.
		View row = row(messages, position);
		((SwipeMenuRecyclerView) messages.findViewById(R.id.rv_list)).smoothOpenRightMenu(position);
		// The menu slides open over the next frames; a frame after the slide's time draws it open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// computeScroll applies the finished scroll position, so isRightMenuOpen reports the menu
		// as open.
		row.computeScroll();
		assertTrue(((SwipeMenuLayout) row).isRightMenuOpen());
		// clickText returns false when no view has this text, which fails the test.
		assertTrue(clickText(row, item));
	}

	private static boolean clickText(View v, String text) {
		// Clicks the parent of the matching text, which is the menu item, not the text view
		// itself.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return ((View) v.getParent()).performClick();
		// Searches the children depth-first and stops at the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	public void pagingEndsOnShortPageAndRowsShowReadState() throws Exception {
		// The doctor with mobile 13800000002 has six unread messages, and page 1 holds 10 rows.
		MessageActivity messages = openMessages("13800000002", "6");
		assertEquals(10, rows(messages).size());
		// Binding row 9, the last row of page 1, asks for page 2, which adds one row. A page
		// shorter than 10 ends the paging.
		row(messages, 9);
		waitFor("second page", () -> rows(messages).size() == 11);
		row(messages, 10);
		settle();
		// Binding row 10 after the short page must not ask again, so the private page counter
		// stays at 2. It is read through reflection.
		Field page = MessageActivity.class.getDeclaredField("page");
		page.setAccessible(true);
		assertEquals(2, page.getInt(messages));
		// Each row's look must follow its is_read field, where 0 means unread.
		for (int i = 0; i < 11; i++) assertEquals(rows(messages).get(i).getIs_read() == 0, shownUnread(row(messages, i)));
		assertTrue(shownUnread(row(messages, 0)));
		assertFalse(shownUnread(row(messages, 1)));
		List<Message> before = rows(messages);
		// Refresh puts a new list object in place, so identity with before shows that page 1 came
		// back. Paging then works again from there.
		messages.Refresh();
		waitFor("page 1 again", () -> rows(messages) != before);
		row(messages, 9);
		waitFor("second page again", () -> rows(messages).size() == 11);
	}

	@Test
	public void tappingMessageOpensDetailPage() {
		MessageActivity messages = openMessages("13800000002", "6");
		((View) row(messages, 0).findViewById(R.id.type).getParent().getParent()).performClick();
		WebviewActivity web = launch(nextStarted(messages), WebviewActivity.class);
		assertEquals("详情", web.getSupportActionBar().getTitle());
		// The first row's message opens in the web view at a URL that carries id 14.
		assertEquals("https://portal.example/user/index/messageinfo/id/14", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void swipeMarksReadAndDeletesAfterConfirm() {
		MessageActivity messages = openMessages(DOCTOR_MOBILE, "2");
		// A reload that fails keeps the rows shown, and the menu acts on them.
		offline(messages::Refresh);
		assertTrue(shownUnread(row(messages, 0)));
		// Marking a message read restyles the row in place.
		swipeMenu(messages, 0, "设为已读");
		waitFor("row read", () -> !shownUnread(row(messages, 0)));
		swipeMenu(messages, 2, "删除");
		// Cancelling keeps the row, and the menu is opened again for the delete that goes through.
		confirm("确定删除该消息？").getButton(BUTTON_NEGATIVE).performClick();
		swipeMenu(messages, 2, "删除");
		// A message arriving while the dialog is open moves the rows down; the swiped one is still the one deleted.
		serverData(db -> db.getAsJsonArray("messages").add(JsonParser.parseString(
				"{id:99,doctor_id:1,title:'系统通知',content:'新消息',create_time:'2024-06-02 09:00',is_read:0}")));
		messages.Refresh();
		waitFor("the new message on top", () -> rows(messages).get(0).getId() == 99);
		confirm("确定删除该消息？").getButton(BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> rows(messages).size() == 3);
		// Message 2 had moved into position 2 when message 99 arrived. Its survival shows that the
		// message swiped before the reload was the one deleted.
		assertEquals(Arrays.asList(99, 3, 2), rows(messages).stream().map(Message::getId).collect(Collectors.toList()));
	}
}
