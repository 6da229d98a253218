/*
 * Wraps a single MediaPlayer for previewing notification sounds. play replaces any current player,
 * and the completion listener releases it and calls the Callback passed at construction. Each play
 * call ends in one onFinished, unless a later play replaces its player first.
 */
package com.selvevik.os11.mutitheme.free.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.provider.Settings;

/**
 * Plays one notification sound at a time and reports when it ends.
 */
public class RingtonePlayer {

    public interface Callback {
        void onFinished();
    }

    private Callback callback;
    private MediaPlayer player;

    public RingtonePlayer(Callback callback) {
        this.callback = callback;
    }

    /**
     * A raw sound, or the system notification sound for 0 ("Default"). A sound still playing is
     * stopped without a callback, since its row is already cleared. Ends with onFinished, also
     * when the sound cannot be played.
     */
    public void play(Context context, int rawResId) {
        if (player != null) {
            player.release();
        }
        // MediaPlayer.create returns null when the sound cannot be prepared, which leads to the
        // early finish below.
        player = rawResId == 0 ? MediaPlayer.create(context, Settings.System.DEFAULT_NOTIFICATION_URI)
                : MediaPlayer.create(context, rawResId);
        if (player == null) {
            // Runs synchronously, before play returns, so the callback must cope with being called
            // from inside play.
            callback.onFinished();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                // Cleared so the next play does not release an already released player.
                player = null;
                callback.onFinished();
            }
        });
        player.start();
    }
}
