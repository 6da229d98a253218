/*
 * Turns the library's per-message callback into an app-wide signal that carries no data: the Uri
 * of the stored message is dropped, so listeners must read the provider to find what arrived.
 */
package com.selvevik.os11.mutitheme.free.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.klinker.android.send_message.MmsReceivedReceiver;
import com.selvevik.os11.mutitheme.free.util.SmsSender;

/**
 * Hears klinker's MMS_RECEIVED when an incoming MMS is downloaded. The library's receiver stores it
 * in the phone's provider and drops its notification row; this then passes it on to BroadcastMms
 * as the package's MMS_RECEIVER action.
 */
public class BroadcastMmsReceived extends MmsReceivedReceiver {

    @Override
    public void onMessageReceived(Context context, Uri uri) {
        // The action is the package name plus SmsSender's suffix, so only receivers registered for
        // this package's action hear it.
        context.sendBroadcast(new Intent(context.getPackageName() + SmsSender.MMS_RECEIVER_ACTION));
    }

    /**
     * Errors are swallowed: no broadcast is sent, so listeners see nothing for a failed download.
     */
    @Override
    public void onError(Context context, String error) {
    }
}
