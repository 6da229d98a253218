/*
 * Shows a full-screen text prompt and requests six runtime permissions as soon as it is created.
 * When the system reports back, it moves on to MainActivity only if
 * AppUtils.hasRequiredPermissions agrees. Otherwise it stays on screen, and each tap on the text
 * repeats the same request.
 */
package com.selvevik.os11.mutitheme.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selvevik.os11.mutitheme.free.util.AppUtils;

/**
 * Asks for the permissions AppUtils.hasRequiredPermissions checks, then opens MainActivity. After
 * a refusal a tap on the screen asks again.
 */
public class ActivityPermission extends Activity implements View.OnClickListener {

    private static final String[] PERMISSIONS = new String[]{"android.permission.READ_SMS",
            "android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
            "android.permission.CALL_PHONE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("Messages needs access to SMS, contacts, phone, storage and microphone.\nTap to allow.");
        textView.setOnClickListener(this);
        setContentView(textView);
        // Request code 1 is never checked in the result callback, so the first request and every
        // tap-triggered request take the same path.
        requestPermissions(PERMISSIONS, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays are ignored: whatever they report, only AppUtils's own check decides
        // whether to continue.
        if (AppUtils.hasRequiredPermissions(this)) {
            startActivity(new Intent(this, MainActivity.class));
            // finish removes this prompt, so Back from MainActivity does not return to it.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        requestPermissions(PERMISSIONS, 1);
    }
}
