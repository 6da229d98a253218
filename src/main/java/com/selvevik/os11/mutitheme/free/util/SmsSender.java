/*
 * Sends one Message to a list of addresses on a background thread after a delay. Type 0 goes out
 * as SMS: it is written to the outbox provider, then sent by SmsManager. Other types go out as MMS
 * through the klinker Transaction, using MMSC values from MmsSettings, which is cached in a static
 * field. Every send broadcasts a start action prefixed with the package name; the delivery result
 * comes back later as .SMS_SENT or .MMS_SENT.
 */
package com.selvevik.os11.mutitheme.free.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.klinker.android.send_message.ApnUtils;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;
import com.selvevik.os11.mutitheme.free.mms.MmsSettings;
import com.selvevik.os11.mutitheme.free.model.Message;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class SmsSender {
    /**
     * The actions are suffixes; each use prefixes them with the package name.
     */
    public static final String SMS_START_SENT_ACTION = ".SMS_START_SENT";
    public static final String SMS_SENT_ACTION = ".SMS_SENT";
    public static final String MMS_START_SENT_ACTION = ".MMS_START_SENT";
    public static final String MMS_SENT_ACTION = ".MMS_SENT";
    public static final String MMS_RECEIVER_ACTION = ".MMS_RECEIVER";
    /**
     * This field is replaced on every MMS send and again by the APN callback, which runs on the
     * main thread.
     */
    private static MmsSettings smsSettings;
    /**
     * Waits delay ms, then sends to each address in turn. It pauses 20 s after MMS types and 5 s
     * after types 0 and 3; type 3 still goes through the MMS branch of sendSingleMessage. Three
     * SMS addresses with a 1000 ms delay are sent at about 1 s, 6 s and 11 s.
     */
    public static void sendMessagesDelayed(
            final Activity activity,
            final Message newMessage,
            final ArrayList<String> addressesList, final long delay) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(delay);

                    for(int i = 0 ;i < addressesList.size() ; i ++){
                        sendSingleMessage(activity, newMessage, addressesList.get(i));
                        if (newMessage.getTypeMms() != 0 && newMessage.getTypeMms() != 3){
                            Thread.sleep(20000);
                        }else{
                            Thread.sleep(5000);
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    private static void sendSingleMessage(final Activity activity, final Message newMessage, String address) throws InterruptedException {
        Intent rebroadcastIntent = new Intent();
        // Only type 0 is treated as SMS here; every other type takes the MMS branch.
        if (newMessage.getTypeMms() == 0) {
            rebroadcastIntent.setAction(activity.getPackageName() + SMS_START_SENT_ACTION);
            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("body", newMessage.getBody());
            values.put("date", "" + System.currentTimeMillis());
            values.put("read", 1);
            values.put("type", 4); //message type 4 = outbox
            // The outbox row is inserted before sending. Date is the current time in ms, stored as
            // a string.
            activity.getContentResolver().insert(Uri.parse("content://sms/"), values);
            SmsManager smsManager = SmsManager.getDefault();
            // Request code 0 with flags 0 lets repeated sends share one PendingIntent for
            // .SMS_SENT.
            PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0,
                    new Intent(activity.getPackageName() + SMS_SENT_ACTION), 0);
            // Bodies of 160 characters or more are split by divideMessage and sent as one
            // multipart message. The single sentPI goes in a one-element list.
            if (newMessage.getBody().length() < 160) {
                smsManager.sendTextMessage(address, null, newMessage.getBody(), sentPI, null);
            } else {
                ArrayList<String> divdedMsg = smsManager.divideMessage(newMessage.getBody());
                ArrayList<PendingIntent> sentIntents = new ArrayList<>();
                sentIntents.add(sentPI);
                smsManager.sendMultipartTextMessage(address, null, divdedMsg, sentIntents, null);
            }
        }else {
            smsSettings = MmsSettings.get(activity);
            // Without an MMSC the default APNs are set up on the main thread, where ApnUtils may
            // ask the user to choose one; this thread waits for that before the values below are
            // read from smsSettings.
            if (TextUtils.isEmpty(smsSettings.getMmsc())) {
                final CountDownLatch apnsSet = new CountDownLatch(1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApnUtils.initDefaultApns(activity, new ApnUtils.OnApnFinishedListener() {
                            @Override
                            public void onFinished() {
                                smsSettings = MmsSettings.reload(activity, true);
                                apnsSet.countDown();
                            }
                        });
                    }
                });
                // Blocks the sender thread until onFinished counts down. An interrupt here throws
                // out to the catch in sendMessagesDelayed.
                apnsSet.await();
            }
            Settings mmsSettings = new Settings();
            mmsSettings.setMmsc(smsSettings.getMmsc());
            mmsSettings.setProxy(smsSettings.getMmsProxy());
            mmsSettings.setPort(smsSettings.getMmsPort());
            mmsSettings.setGroup(true);

            Transaction transaction = new Transaction(activity, mmsSettings);
            // the phone's result comes back as the app's .MMS_SENT (BroadcastMessageSent)
            transaction.setExplicitBroadcastForSentMms(new Intent(activity.getPackageName() + MMS_SENT_ACTION));
            com.klinker.android.send_message.Message messageMms =
                    new com.klinker.android.send_message.Message(newMessage.getBody(), address);
            // Type 1 attachments are decoded into a bitmap; other types go in as media bytes
            // (voice notes are recorded as 3GPP audio).
            if(newMessage.getTypeMms() == 1){
                messageMms.setImage(BitmapUtils.decodeBitmap(newMessage.getData()));
            }else{
                messageMms.addMedia(newMessage.getData(), "audio/3gpp");
            }
            transaction.sendNewMessage(messageMms, 0L);
            // The MMS start action is set only after sendNewMessage has been called.
            rebroadcastIntent.setAction(activity.getPackageName() + MMS_START_SENT_ACTION);
        }
        // Broadcasts the start action for both branches. For SMS it was set before the provider
        // insert.
        activity.sendBroadcast(rebroadcastIntent);
    }
}
