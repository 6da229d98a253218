package com.selvevik.os11.mutitheme.free.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.klinker.android.send_message.MmsSentReceiver;
import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.util.SmsMmsHelper;
import com.selvevik.os11.mutitheme.free.util.SmsSender;

/**
 * Tracks outgoing SMS and MMS. Action names are prefixed with the package name, so only this app's
 * own intents match.
 */
public class BroadcastMessageSent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        // The DAO is closed at the end on every path, including unmatched actions.
        ConversationDao conversationDao = new ConversationDao();

        if (action.equals(context.getPackageName() + SmsSender.SMS_START_SENT_ACTION)) {
            //Insert cuộc hội thoại vào CSDL nội bộ của ứng dụng
            Message message = SmsMmsHelper.loadSms(context, "outbox");
            if (message != null) {
                conversationDao.insertMessage(message);
                // The first entry of loadConversations(context, true) is upserted as the
                // conversation this message belongs to.
                conversationDao.upsertConversation(SmsMmsHelper.loadConversations(context, true).get(0));
            }
        } else if (action.equals(context.getPackageName() + SmsSender.SMS_SENT_ACTION)) {
            //Cập nhật lại trạng thái tin nhắn (đã gửi hoặc thất bại)
            Message message = SmsMmsHelper.loadSms(context, "outbox");
            if (message != null) {
                ContentValues values = new ContentValues();
                // The result code is the one set for the sent broadcast. Types 2 and 5 are the
                // Android SMS provider values for sent and failed.
                if (getResultCode() == Activity.RESULT_OK) {
                    values.put("type", 2); //Đã gửi
                    message.setType(Message.TYPE_SENT);
                } else {
                    values.put("type", 5); //Thất bại
                    message.setType(5);
                }
                // Only the row whose _id matches the loaded message is updated. The same type is
                // then mirrored into the local database so both stores agree.
                context.getContentResolver().update(Uri.parse("content://sms/sent"), values
                        , "_id=" + message.getId(), null);

                //Cập nhật lại message trong CSDL nội bộ
                conversationDao.setMessageType(message.getId(), message.getTypeMms(), message.getType());
            }
        } else if (action.equals(context.getPackageName() + SmsSender.MMS_START_SENT_ACTION)) {
            //Insert cuộc hội thoại vào CSDL nội bộ của ứng dụng
            Message message = SmsMmsHelper.loadMms(context, "outbox");
            if (message != null) {
                conversationDao.insertMessage(message);
                conversationDao.upsertConversation(SmsMmsHelper.loadConversations(context, true).get(0));
            }
        } else if (action.equals(context.getPackageName() + SmsSender.MMS_SENT_ACTION)) {
            // klinker's receiver moves the sent row (the intent's content_uri) to the sent box and
            // deletes the send file; a failed send goes on to the failed box
            new MmsSentReceiver().updateInInternalDatabase(context, intent, getResultCode());
            if (getResultCode() != Activity.RESULT_OK) {
                ContentValues values = new ContentValues();
                values.put("msg_box", 5); //Thất bại
                context.getContentResolver().update(Uri.parse(intent.getStringExtra(MmsSentReceiver.EXTRA_CONTENT_URI)), values, null, null);
            }
            //Cập nhật lại message trong CSDL nội bộ
            Message message = SmsMmsHelper.loadMms(context, "");
            if (message != null) {
                conversationDao.updateMessage(message);
            }
        }
        conversationDao.close();
    }
}
