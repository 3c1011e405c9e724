/*
 * Checks the message list's mark-all-read menu for the doctor with two unread messages: after
 * confirming, a toast reports 2 messages and every row shows the read style.
 */
package com.velvinex.hrtdoctor;

import org.junit.Test;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.velvinex.hrtdoctor.MessagesTest.confirm;
import static com.velvinex.hrtdoctor.MessagesTest.openMessages;
import static com.velvinex.hrtdoctor.MessagesTest.row;
import static com.velvinex.hrtdoctor.MessagesTest.shownUnread;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A class (and server) of its own: marking all read changes the rows MessagesTest reads. */
public class MessagesReadAllTest extends ServerTest {

	@Test
	public void menuMarksAllReadAfterConfirm() {
		MessageActivity messages = openMessages(DOCTOR_MOBILE, "2");
		assertTrue(shownUnread(row(messages, 0)));
		shadowOf(messages).clickMenuItem(R.id.action_index);
		confirm("确定将所有消息标记为已读？").getButton(BUTTON_POSITIVE).performClick();
		waitForToast("已将2条消息设为已读");
		waitFor("rows read", () -> !shownUnread(row(messages, 0)));
		// Rows 1 and 2 are checked as well, so the change reaches rows beyond the first.
		for (int i = 1; i < 3; i++) assertFalse(shownUnread(row(messages, i)));
	}
}
