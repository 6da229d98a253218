/*
 * Displays one message attachment full screen, located by the "data" id and "type" extras.
 * loadMedia picks the source: a non-null subject is used as a location, loaded through Glide when
 * the message is an image and kept for playback otherwise. Without a subject, the message's own
 * bytes are decoded as an image or kept for playback, depending on its MMS type. showImage and
 * showPlayer swap which view is visible. Save writes the shown bitmap under the public Pictures
 * folder and passes the path to FileUtils.scanFile, while play hands on either the bytes or the
 * location.
 */
package com.selvevik.os11.mutitheme.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selvevik.os11.mutitheme.free.custom.TouchImageView;
import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.util.BitmapUtils;
import com.selvevik.os11.mutitheme.free.util.FileUtils;

public class ActivityShowMMS extends Activity implements View.OnClickListener {
    private long dataId;
    private int type;
    private ConversationDao repository;
    private Bitmap bitmap;
    private String url;
    private byte[] bytes;
    private TouchImageView imageView;
    private TextView saveButton;
    private ImageView playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_mms);
        repository = new ConversationDao();

        Intent intent = getIntent();
        if (intent != null) {
            // -1 is the default for a missing id; that case shows a toast and closes.
            dataId = intent.getLongExtra("data", -1);
            type = intent.getIntExtra("type", -1);

            if (dataId != -1) {
                // Views are bound first because loadMedia's show methods use them.
                bindViews();
                loadMedia();

            } else {
                Toast.makeText(this, "Load error", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, "Load error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        repository.close();
    }

    // Images are shown directly; audio and video get a play button
    private void loadMedia() {
        Message message = repository.findMessage(dataId, type);
        if (message.getSubject() != null) {
            if (message.isImage()) {
                // The bitmap field is set only when Glide delivers it, so the image view's
                // visibility at that point comes from the layout.
                Glide.with(this).load(message.getSubject()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        bitmap = resource;
                        showImage();
                    }
                });
            } else {
                url = message.getSubject();
                showPlayer();
            }
        } else {
            // Type 1, or any image, is decoded to a bitmap; types 2 and 3 keep the raw bytes for
            // playback. Any other type with no subject leaves both views as laid out.
            if (message.getTypeMms() == 1 || message.isImage()) {
                bitmap = BitmapUtils.decodeBitmap(message.getData());
                showImage();
            } else if (message.getTypeMms() == 2 || message.getTypeMms() == 3) {
                bytes = message.getData();
                showPlayer();
            }
        }
    }

    private void bindViews() {
        saveButton = (TextView) findViewById(R.id.im_save);
        saveButton.setOnClickListener(this);

        imageView = (TouchImageView) findViewById(R.id.im_show_mms);

        playButton = (ImageView) findViewById(R.id.im_play);
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_save: {
                // Saving needs a visible image; showPlayer also hides the save button.
                if (imageView.getVisibility() == View.VISIBLE) {
                    String path = Environment.getExternalStorageDirectory() + "/Pictures/";
                    String fileName = "message" + System.currentTimeMillis() + ".png";
                    BitmapUtils.saveBitmap(this, path, fileName, bitmap, true);
                    FileUtils.scanFile(this, path + fileName);
                }
                break;
            }

            case R.id.im_play: {
                // Bytes win when present; otherwise the location string taken from the subject is
                // played.
                if (bytes != null) {
                    BitmapUtils.playMedia(bytes);
                } else {
                    BitmapUtils.playMedia(this, url);
                }
                break;
            }
        }
    }

    private void showImage() {
        playButton.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    private void showPlayer() {
        playButton.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
    }
}
