/*
 * Shows a spinning icon while ExportDataTask runs, after FileUtils.setup has prepared things for
 * it. When the task reports it has finished, the sync flag in preferences is cleared, MainActivity
 * starts and this screen finishes.
 */
package com.selvevik.os11.mutitheme.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.tasks.ExportDataTask;
import com.selvevik.os11.mutitheme.free.util.FileUtils;

public class ActivitySyncMessage extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_message);

        startSyncAnimation();

        startSync();
    }

    private void startSyncAnimation() {
        ImageView imageView = (ImageView) findViewById(R.id.im_sync);
        // The 0.5 relative pivots turn the icon about its own center.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(1000);
        // The icon spins one turn per 1000 ms until the screen finishes.
        anim.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(anim);
    }

    private void startSync() {
        FileUtils.setup(this);

        new ExportDataTask(this, new ExportDataTask.ExportListener() {
            @Override
            public void onFinished() {
                AppPreferences.getInstance(ActivitySyncMessage.this).setSyncMessage(false);
                startActivity(new Intent(ActivitySyncMessage.this, MainActivity.class));
                finish();
            }
        }).execute();
    }
}
