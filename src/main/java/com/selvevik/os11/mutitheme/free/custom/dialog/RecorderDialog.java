/*
 * Records microphone audio into one fixed file under external storage and, when the user finishes
 * a recording, hands that file's path to a RecordListener. Taps on the mic image toggle between
 * starting and finishing; the cancel text stops any recording without reporting it. The
 * MediaRecorder is built on the first start and released after every stop, so each recording uses
 * a fresh one and overwrites the same output file.
 */
package com.selvevik.os11.mutitheme.free.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevik.os11.mutitheme.free.R;
import com.skyfishjy.library.RippleBackground;

import java.io.File;
import java.io.IOException;

public class RecorderDialog extends Dialog implements View.OnClickListener {
    private RippleBackground ripple;
    private String outputPath;
    private ImageView micImage;

    private RecordListener callback;
    /**
     * True between a successful start and the next stop; it decides what a mic tap does.
     */
    private boolean recording;

    private MediaRecorder recorder;

    public RecorderDialog(Context context, int themeResId, RecordListener callback) {
        super(context, themeResId);
        // Back presses and outside taps cannot close the dialog, so it ends only through its click
        // handlers.
        setCancelable(false);

        this.callback = callback;
        // The folder is created when the dialog is built, ahead of any recording.
        String path = Environment.getExternalStorageDirectory() + "/Android/data/recorder";
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        outputPath = path + "/iMessage.mp3";
    }

    private void initRecorder() {
        // MediaRecorder needs source, output format, encoder and output file set in this order
        // before prepare may be called.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(outputPath);
    }

    private void bindViews() {
        ripple = (RippleBackground) findViewById(R.id.content);
        micImage = (ImageView) findViewById(R.id.centerImage);
        micImage.setOnClickListener(this);

        TextView tvCancel = (TextView) findViewById(R.id.tv_dialog_cancel);
        tvCancel.setOnClickListener(this);
    }

    private void startRecording() {
        // Built lazily; stopRecording and a failed prepare both set the field back to null.
        if (recorder == null) initRecorder();

        try {
            recorder.prepare();
            recorder.start();
            recording = true;
            micImage.setImageResource(R.drawable.ic_stop);

            ripple.startRippleAnimation();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // A recorder that failed to prepare can't be used again; the next tap builds a new one.
            recorder.release();
            recorder = null;
        }
    }

    private void finishRecording() {
        stopRecording();
        // A stop before any audio was captured leaves no file to hand on.
        if (new File(outputPath).exists()) {
            callback.onRecorded(outputPath);
        }
    }

    private void stopRecording() {
        recording = false;

        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop throws when no audio was captured yet; the file is then no recording.
                new File(outputPath).delete();
            }
            // reset then release frees the microphone and native resources; clearing the field
            // makes the next start build a new recorder.
            recorder.reset();
            recorder.release();
            recorder = null;
            micImage.setImageResource(R.drawable.ic_voice);

            ripple.stopRippleAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // default shares this branch, so any clicked view other than cancel toggles recording.
            case R.id.centerImage:
            default:
                if (!recording) startRecording();
                else {
                    // The listener gets the path before the dialog is closed.
                    finishRecording();
                    cancel();
                }
                break;
            case R.id.tv_dialog_cancel:
                // Stops without calling the listener.
                if (recording) { stopRecording(); }
                cancel();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_recorder);

        bindViews();
    }

    public interface RecordListener {
        void onRecorded(String path);
    }
}
