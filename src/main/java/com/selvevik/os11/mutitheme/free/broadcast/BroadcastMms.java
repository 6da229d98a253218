package com.selvevik.os11.mutitheme.free.broadcast;

import android.content.Context;
import android.content.Intent;

import com.android.mms.transaction.PushReceiver;
import com.selvevik.os11.mutitheme.free.constants.AppConstants;
import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.model.Conversation;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.service.ServiceMessage;
import com.selvevik.os11.mutitheme.free.util.AppUtils;
import com.selvevik.os11.mutitheme.free.util.BitmapUtils;
import com.selvevik.os11.mutitheme.free.util.SmsMmsHelper;
import com.selvevik.os11.mutitheme.free.util.SmsSender;

/**
 * Extends PushReceiver for incoming MMS and mirrors received messages into the app database.
 */
public class BroadcastMms extends PushReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The parent receiver runs first for every intent. The handling below only applies to the
        // MMS_RECEIVER action.
        super.onReceive(context, intent);

        // Nếu action là MMS_RECEIVER thì xử lý
        if (intent != null && intent.getAction().equals(context.getPackageName() + SmsSender.MMS_RECEIVER_ACTION)) {
            Message message = SmsMmsHelper.loadMms(context, "inbox");
            if (message != null) {
                //Insert cuộc hội thoại vào CSDL nội bộ của ứng dụng
                ConversationDao conversationDao = new ConversationDao();
                conversationDao.insertMessage(message);
                Conversation conversation = SmsMmsHelper.loadConversations(context, true).get(0);
                conversationDao.upsertConversation(conversation);
                // The DAO is closed before the avatar caching and service start, which do not use
                // it.
                conversationDao.close();

                BitmapUtils.cacheAvatar(context, conversation.getAddress());

                // The wake lock is acquired before the service starts. The message id and kind go
                // under "key_sms_id" and "key_sms_type", the same keys the SMS receiver uses.
                AppUtils.acquireWakeLock(context);
                Intent serviceIntent = new Intent(context, ServiceMessage.class);
                serviceIntent.putExtra(AppConstants.KEY_SMS_ID, message.getId());
                serviceIntent.putExtra("key_sms_type", message.getTypeMms());
                context.startService(serviceIntent);
            }
        }
    }

}
