/*
 * Runs a four-digit passcode pad in one of two modes, chosen by the KEY_LOGIN extra. Login mode
 * compares the entry with the stored password, while setup mode asks for a code twice and saves it
 * once both entries match. Each digit tap appends the button's label and redraws four slots; at
 * four digits, checkPasscode turns input off and decides. A wrong login plays the error animation,
 * whose end turns input back on. A success starts the top and bottom slide animations, and the end
 * of the top one hides both panels, sets RESULT_OK and finishes.
 */
package com.selvevik.os11.mutitheme.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevik.os11.mutitheme.free.constants.AppConstants;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.util.BitmapUtils;

public class ActivityLock extends Activity implements View.OnClickListener, Animation.AnimationListener {
    private Animation errorAnimation;
    private Animation unlockAnimation;
    private RelativeLayout topView;
    private RelativeLayout bottomView;

    private int[] digitIds = new int[]{
            R.id.tv_0,
            R.id.tv_1,
            R.id.tv_2,
            R.id.tv_3,
            R.id.tv_4,
            R.id.tv_5,
            R.id.tv_6,
            R.id.tv_7,
            R.id.tv_8,
            R.id.tv_9};

    /**
     * False while a full code is judged or an animation runs, so further taps cannot grow input
     * past four digits.
     */
    private boolean inputEnabled;
    private String input;
    /**
     * Empty while setup waits for the first entry; it then holds that entry until the confirmation
     * matches.
     */
    private String firstPasscode;
    private TextView passText;
    private TextView passTitle;
    private AppPreferences settings;
    private boolean loginMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        settings = AppPreferences.getInstance(this);

        Intent intent = getIntent();
        if (intent != null) {
            loginMode = intent.getBooleanExtra(AppConstants.KEY_LOGIN, false);
        }

        initViews();
        initAnimations();
    }

    private void initAnimations() {
        errorAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_pass_error);
        errorAnimation.setAnimationListener(this);

        unlockAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_pass_top);
        unlockAnimation.setAnimationListener(this);
    }

    private void initViews() {
        topView = (RelativeLayout) findViewById(R.id.view_top);
        bottomView = (RelativeLayout) findViewById(R.id.view_bottom);

        inputEnabled = true;
        input = "";
        firstPasscode = "";
        passText = (TextView) findViewById(R.id.tv_pass);
        passText.setText(" _  _  _  _ ");

        for (int id : digitIds) {
            findViewById(id).setOnClickListener(this);
        }

        passTitle = (TextView) findViewById(R.id.tv_pass_title);
        passTitle.setText("Enter Passcode");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only errorAnimation and unlockAnimation have this listener, so the else branch is the
        // end of the unlock slide.
        if (animation == errorAnimation) {
            resetPasscodeDisplay();
        } else {
            topView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        if (inputEnabled) {
            for (int id : digitIds) {
                if (v.getId() == id) {
                    // The digit appended is the button's visible text, not its position in
                    // digitIds.
                    String digit = ((TextView) findViewById(id)).getText().toString();
                    input += digit;
                    String display = "";
                    // With input "37", this loop builds " *  *  _  _ ".
                    for (int i = 0; i < 4; i++) {
                        if (i < input.length()) {
                            display += " * ";
                        } else {
                            display += " _ ";
                        }
                    }
                    passText.setText(display);
                    break;
                }
            }

            // Called after every accepted tap, but it acts only once input reaches four
            // characters.
            checkPasscode();
        }
    }

    // Login mode compares with the stored passcode; otherwise a new passcode is entered twice
    private void checkPasscode() {
        if (input.length() == 4) {
            inputEnabled = false;
            if (loginMode) {
                if (settings.getPassword().equals(input)) {
                    animateUnlock();
                } else {
                    onWrongPasscode();
                }
            } else {
                if (firstPasscode.isEmpty()) {
                    // The first entry is kept, the pad is cleared and the title asks for
                    // confirmation.
                    firstPasscode = input;
                    inputEnabled = true;
                    input = "";

                    passTitle.setText("Re-enter Passcode");
                    resetPasscodeDisplay();
                } else {
                    // On a mismatch only the confirmation restarts: firstPasscode is kept, so the
                    // next four digits are compared against the same first entry.
                    if (!input.equals(firstPasscode)) {
                        Toast.makeText(this, "These passwords don't match.", Toast.LENGTH_SHORT).show();
                        inputEnabled = true;
                        input = "";
                        resetPasscodeDisplay();
                    } else {
                        // The new code is saved before the slide starts. onAnimationEnd also sets
                        // RESULT_OK when the slide ends.
                        settings.setPassword(input);
                        setResult(RESULT_OK);
                        animateUnlock();
                    }
                }
            }
        }
    }

    private void animateUnlock() {
        topView.startAnimation(unlockAnimation);
        // The bottom animation is loaded fresh and has no listener, so finishing depends only on
        // the top animation.
        bottomView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_pass_bottom));
    }

    private void onWrongPasscode() {
        // Input is cleared at once, but taps stay ignored until the error animation ends and
        // resetPasscodeDisplay turns input back on.
        input = "";
        passText.startAnimation(errorAnimation);
        BitmapUtils.notifyError(this);
    }

    private void resetPasscodeDisplay() {
        inputEnabled = true;
        passText.setText(" _  _  _  _ ");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }
}
