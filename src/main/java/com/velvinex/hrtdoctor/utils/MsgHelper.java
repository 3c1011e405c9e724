/*
 * Keeps chat history in the local FinalDb database and derives read state from it: SaveP2PHistory
 * writes one row per message, setMessageRead flips a patient's received rows to read, and the
 * count and newest-message queries scan every stored row in memory. Read state is decided once on
 * save, by comparing the sender with UserManager's account, so rows the doctor sent never count as
 * unread.
 */
package com.velvinex.hrtdoctor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velvinex.hrtdoctor.model.ChatMsg;
import com.velvinex.hrtdoctor.model.LocalImMsg;

import net.tsz.afinal.FinalDb;

import java.util.List;

/**
 * Chat messages kept on the phone (FinalDb "hrtdoctor", LocalImMsg rows) with their read state.
 * A chat is keyed by the patient's chat account: the sender of what came in, the receiver of what
 * the doctor sent.
 */
public class MsgHelper {

    private static List<LocalImMsg> all(Context context) {
        // Loads every stored row; all filtering below happens in memory on this list.
        return FinalDb.create(context, "hrtdoctor", false).findAll(LocalImMsg.class);
    }

    /**
     * Saves one message. What the logged-in account sent is stored as read, the rest as unread.
     */
    public static void SaveP2PHistory(Context context, ChatMsg chatMsg) {
        LocalImMsg item = new LocalImMsg();
        // msgId is copied as is, including any biz-type prefix set by sendMsg, and is not checked
        // for duplicates, so saving the same message twice adds two rows.
        item.setMsgId(chatMsg.getMsg().getMsgId());
        item.setFromAccount(chatMsg.getFromAccount());
        item.setToAccount(chatMsg.getToAccount());
        item.setBizType(chatMsg.getBizType());
        byte[] payload = chatMsg.getMsg().getPayload();
        // Bytes are decoded with the platform default charset; a null payload is stored as an
        // empty string rather than null.
        item.setPayload(payload == null ? "" : new String(payload));
        item.setTimestamp(chatMsg.getMsg().getTimestamp());
        // TextUtils.equals accepts nulls, so a message without a sender still compares without
        // throwing.
        item.setIs_read(TextUtils.equals(chatMsg.getFromAccount(), UserManager.getInstance().getAccount()) ? 1 : 0);
        FinalDb.create(context, "hrtdoctor", false).save(item);
    }

    /**
     * Marks every message received from account as read.
     */
    public static void setMessageRead(Context context, String account) {
        FinalDb db = FinalDb.create(context, "hrtdoctor", false);
        for (LocalImMsg item : all(context)) {
            // Only rows still at 0 are written back, so calling this again changes nothing; rows
            // the doctor sent to account are left alone, since their fromAccount differs.
            if (item.getIs_read() == 0 && TextUtils.equals(item.getFromAccount(), account)) {
                item.setIs_read(1);
                db.update(item);
            }
        }
    }

    public static int getUnReadCount(Context context) {
        int count = 0;
        for (LocalImMsg item : all(context)) {
            // Counts unread rows of every chat together, so the figure is the total over all
            // patients.
            if (item.getIs_read() == 0) count++;
        }
        return count;
    }

    public static int getUnReadMessageCount(Context context, String account) {
        int count = 0;
        for (LocalImMsg item : all(context)) {
            // Same filter as setMessageRead, so right after that call this returns 0 for the same
            // account until a new message arrives.
            if (item.getIs_read() == 0 && TextUtils.equals(item.getFromAccount(), account)) count++;
        }
        return count;
    }

    /**
     * The newest message of the chat with account, either direction; null when there is none.
     */
    public static LocalImMsg getlastMessage(Context context, String account) {
        LocalImMsg last = null;
        for (LocalImMsg item : all(context)) {
            if ((TextUtils.equals(item.getFromAccount(), account) || TextUtils.equals(item.getToAccount(), account))
                    && (last == null || item.getTimestamp() >= last.getTimestamp())) {
                last = item;
            }
        }
        return last;
    }
}
