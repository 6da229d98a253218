/*
 * Handles an incoming SMS broadcast. It joins the PDUs into one sender and body, and writes the
 * message to the system inbox itself when this app is the default SMS app. It then mirrors the
 * loaded inbox message into the local conversation store and passes the message to ServiceMessage
 * by id and kind. Last it closes the DAO, takes a wake lock and caches the sender's avatar.
 */
package com.selvevik.os11.mutitheme.free.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.gsm.SmsMessage;

import com.selvevik.os11.mutitheme.free.constants.AppConstants;
import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.service.ServiceMessage;
import com.selvevik.os11.mutitheme.free.util.AppUtils;
import com.selvevik.os11.mutitheme.free.util.BitmapUtils;
import com.selvevik.os11.mutitheme.free.util.SmsMmsHelper;

public class BroadcastSms extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            ConversationDao conversationDao = new ConversationDao();

            // This comparison decides whether the receiver must write the SMS into the system
            // inbox further down.
            boolean isDefaultApp = false;
            if (Telephony.Sms.getDefaultSmsPackage(context).equals(context.getPackageName())) {
                isDefaultApp = true;
            }

            //Đoạn code lấy ra tin nhắn
            //Một tin nhắn dài có thể gồm nhiều phần, nên ghép nội dung các phần lại
            Object[] pdus = (Object[]) bundle.get("pdus");
            String address = "";
            String body = "";
            SmsMessage[] msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                // Each part overwrites the address, so the last part's sender is kept; with zero
                // parts the address and body stay empty strings.
                address = msgs[i].getOriginatingAddress(); //Lấy ra số điện thoại gửi
                body += msgs[i].getDisplayMessageBody(); //Nội dung tin nhắn
            }

            if (isDefaultApp) {
                //Đoạn code này để viết lại message vào CSDL mặc định của Android
                ContentValues values = new ContentValues();
                values.put("address", address);
                values.put("body", body);
                // The stored date is the time of receipt on this device, not a timestamp taken
                // from the PDUs.
                values.put("date", System.currentTimeMillis());
                context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
            }

            // The local insert and the service start happen only when loadSms returns a message;
            // the DAO close, wake lock and avatar cache run either way.
            Message message = SmsMmsHelper.loadSms(context, "inbox");
            if (message != null) {
                conversationDao.insertMessage(message);
                conversationDao.upsertConversation(SmsMmsHelper.loadConversations(context, true).get(0));

                Intent serviceIntent = new Intent(context, ServiceMessage.class);
                serviceIntent.putExtra(AppConstants.KEY_SMS_ID, message.getId());
                serviceIntent.putExtra("key_sms_type", message.getTypeMms());
                context.startService(serviceIntent);
            }
            conversationDao.close();
            AppUtils.acquireWakeLock(context);
            BitmapUtils.cacheAvatar(context, address);
        }
    }

}
