/*
 * Shows a two-button confirm dialog from one layout and reports the user's choice through a
 * Callback. The five-argument constructor takes caller text and styles every part from the current
 * theme's delete-dialog settings; the three-argument one fixes the text to a phone-number question
 * and keeps the layout's own look. onCreate sets the layout first, then either themes it or just
 * binds it.
 */
package com.selvevik.os11.mutitheme.free.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;

public class DeleteConfirmDialog extends Dialog implements View.OnClickListener {
    private Callback callback;
    /**
     * Chooses between bindViews and applyTheme in onCreate.
     */
    private boolean plain;
    private String title;
    private String message;

    public DeleteConfirmDialog(Context context, int themeResId, String title, String message, Callback callback) {
        super(context, themeResId);
        this.callback = callback;
        this.title = title;
        this.message = message;
        plain = false;
    }

    public DeleteConfirmDialog(Context context, int themeResId, Callback callback) {
        super(context, themeResId);
        this.callback = callback;
        this.title = "Confirm Number";
        this.message = "You want to use this phone number?";
        // plain means applyTheme is skipped and only text and click handlers are bound.
        plain = true;
    }

    /**
     * Must run after setContentView, because every findViewById here looks in the inflated layout.
     */
    private void applyTheme() {
        LinearLayout llBackground = (LinearLayout) findViewById(R.id.ll_dialog_background);

        // A non-empty image name wins: the background is loaded from the file named by themeDir
        // plus that name, and the background colour and stroke settings are not used.
        if (!ThemeManager.currentTheme.homeScreen.dialogDelete.img_bg.isEmpty())
            llBackground.setBackground(BitmapDrawable.createFromPath(ThemeManager.themeDir + ThemeManager.currentTheme.homeScreen.dialogDelete.img_bg));
        else {
            GradientDrawable shape = new GradientDrawable();
            // Color.parseColor throws IllegalArgumentException on text it cannot read, so every
            // colour value used here must be a valid colour string.
            shape.setColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.dialogDelete.color_bg));
            shape.setCornerRadius(10);

            // An empty stroke colour means no border; otherwise a 2-pixel outline is drawn.
            if (!ThemeManager.currentTheme.homeScreen.dialogDelete.color_stroke.isEmpty())
                shape.setStroke(2, Color.parseColor(ThemeManager.currentTheme.homeScreen.dialogDelete.color_stroke));

            shape.setShape(GradientDrawable.RECTANGLE);

            llBackground.setBackground(shape);
        }

        TextView tvCancel = (TextView) findViewById(R.id.tv_dialog_cancel);
        tvCancel.setOnClickListener(this);
        tvCancel.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.dialogDelete.color_tv_choose));

        TextView tvDelete = (TextView) findViewById(R.id.tv_dialog_delete);
        tvDelete.setOnClickListener(this);
        tvDelete.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.dialogDelete.color_tv_choose));

        TextView textviewTitle = (TextView) findViewById(R.id.tv_dialog_title);
        textviewTitle.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.dialogDelete.color_title));

        TextView tvContent = (TextView) findViewById(R.id.tv_dialog_content);
        tvContent.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.dialogDelete.color_content));
        tvContent.setText(message);
        textviewTitle.setText(title);

        // Both divider lines share one colour.
        findViewById(R.id.view_horizontal).setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.dialogDelete.color_line));
        findViewById(R.id.view_vertical).setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.dialogDelete.color_line));
    }

    private void bindViews() {
        TextView tvCancel = (TextView) findViewById(R.id.tv_dialog_cancel);
        tvCancel.setOnClickListener(this);

        TextView tvDelete = (TextView) findViewById(R.id.tv_dialog_delete);
        tvDelete.setOnClickListener(this);

        TextView textviewTitle = (TextView) findViewById(R.id.tv_dialog_title);
        TextView tvContent = (TextView) findViewById(R.id.tv_dialog_content);
        tvContent.setText(message);

        textviewTitle.setText(title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dialog_cancel:
                // Reports true for cancel and then closes the dialog.
                callback.onChoice(true);
                cancel();
                break;
            case R.id.tv_dialog_delete:
                // Reports false; this branch does not close the dialog itself.
                callback.onChoice(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and taps outside cannot close the dialog, so a choice comes only through
        // the two buttons.
        setCancelable(false);

        setContentView(R.layout.dialog_del_message);

        if (!plain) applyTheme();
        else bindViews();
    }

    public interface Callback {
        void onChoice(boolean cancel);
    }
}
