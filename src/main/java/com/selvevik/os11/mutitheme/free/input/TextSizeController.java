/*
 * Ties a four-step seek bar to a text size. Moving the bar resizes two preview labels to 13, 15,
 * 17 or 19 sp, and releasing it saves the last chosen size to AppPreferences. The constructor
 * needs a MainActivity whose layout holds the seek bar and both labels. It installs the listener
 * before restoring the saved size, so a restore that changes the progress also updates
 * selectedSize.
 */
package com.selvevik.os11.mutitheme.free.input;

import android.content.Context;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvevik.os11.mutitheme.free.MainActivity;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;

class TextSizeController {

    private MainActivity activity;
    /**
     * Set only by onProgressChanged and saved by onStopTrackingTouch.
     */
    private int selectedSize;
    private AppPreferences settings;
    private TextView sizeLabel, dragSizeLabel;

    TextSizeController(Context context) {
        this.activity = (MainActivity) context;
        settings = AppPreferences.getInstance(activity);
        setupSeekBar();
    }

    private void setupSeekBar() {
        sizeLabel = (TextView) activity.findViewById(R.id.tvTextSize);
        dragSizeLabel = (TextView) activity.findViewById(R.id.tvTextSizeDrag);

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekSize);
        // Change listening for SeekBar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress 0 to 3 maps to steps 1 to 4, each two sp larger than the last; progress
                // 2, for example, gives 17 sp. Any other progress leaves the labels and
                // selectedSize unchanged.
                switch (progress + 1) {
                    case 1:
                        sizeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        dragSizeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        selectedSize = 13;
                        break;
                    case 2:
                        sizeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        dragSizeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        selectedSize = 15;
                        break;
                    case 3:
                        sizeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        dragSizeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        selectedSize = 17;
                        break;
                    case 4:
                        sizeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                        dragSizeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                        selectedSize = 19;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                settings.setTextSize(selectedSize);
            }
        });

        // Restore the saved size
        int size = settings.getTextSize();
        // Only the four known sizes move the seek bar; any other saved value leaves the bar where
        // it is, although the labels below still take that size.
        switch (size) {
            case 13:
                seekBar.setProgress(0);
                break;
            case 15:
                seekBar.setProgress(1);
                break;
            case 17:
                seekBar.setProgress(2);
                break;
            case 19:
                seekBar.setProgress(3);
                break;
        }
        // The labels are sized directly so they match the saved size even when setProgress fires
        // no change callback because the bar is already at that step.
        sizeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        dragSizeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

    }
}
