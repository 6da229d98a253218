/*
 * Runs the compose bar of a conversation screen. It looks up the activity's input, tab and preview
 * views, styles them from the current theme, and turns a send click into a Message that SmsSender
 * sends to a copy of the stored numbers. Attachments arrive along three paths: gallery, emoji and
 * paint-image picks go through showImage, voice recordings come from RecorderDialog, and paint
 * replays go through showPaintResult. Each path makes imageLayout or paintLayout visible and sets
 * sentAsImage. The send handler reads those visibilities and that flag to pick the message type,
 * so they act as shared state, while the text watcher keeps the send icon and the length counter
 * in step with text and attachments.
 */
package com.selvevik.os11.mutitheme.free.input;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.custom.dialog.RecorderDialog;
import com.selvevik.os11.mutitheme.free.custom.paint.MyPaint;
import com.selvevik.os11.mutitheme.free.custom.paint.PaintPoint;
import com.selvevik.os11.mutitheme.free.fragments.EmojiFragment;
import com.selvevik.os11.mutitheme.free.fragments.GalleryFragment;
import com.selvevik.os11.mutitheme.free.fragments.PaintFragment;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;
import com.selvevik.os11.mutitheme.free.util.AppUtils;
import com.selvevik.os11.mutitheme.free.util.BitmapUtils;
import com.selvevik.os11.mutitheme.free.util.NinePatchUtils;
import com.selvevik.os11.mutitheme.free.util.SmsSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Acts as the click listener for its own tabs and buttons, the text watcher of inputText, and the
 * gallery's selection listener, so a gallery pick lands in showImage through onImageSelected.
 */
public class MediaInputBar implements View.OnClickListener, TextWatcher, GalleryFragment.ImageSelectListener {
    /**
     * Panel holding the fragment frame; it shows on a tab click and hides when the text field is
     * touched or the input is reset.
     */
    private LinearLayout mediaTab;
    /**
     * Built in initDialog and shown when the send icon is clicked with no text and no attachment
     * showing.
     */
    private RecorderDialog recorderDialog;
    /**
     * Row of camera, paint and emoji tabs; it and addButton are shown alternately.
     */
    private LinearLayout modeLayout;

    private RelativeLayout imageLayout;
    private RelativeLayout paintLayout;
    private MyPaint paintView;
    private SelectableRoundedImageView imagePreview;
    private ImageView addButton, sendButton;
    private ImageView cameraTab, paintTab, emojiTab;

    /**
     * Copied into each new PaintFragment on a paint-tab click, so the caller must set it before
     * that tab is used.
     */
    public long threadId;
    /**
     * Recipients of the next send; an empty list makes a send stop with a toast and keep the
     * input.
     */
    private ArrayList<String> numbers;
    private TextView countText;

    private EditText inputText;
    private Activity activity;

    private LinearLayout textTab;
    /**
     * When true, a send click that gets past every early break, or that opens the recorder, ends
     * by calling the activity's onBackPressed.
     */
    boolean showNewMediaFlag;
    /**
     * Last URI passed to showImage, read again at send time either as a MediaStore image or as a
     * raw stream.
     */
    private Uri imageUri;
    /**
     * True for photos, emoji and paint, false for recordings; at send time it selects type 1
     * (bitmap bytes) over type 2 (raw file bytes).
     */
    private boolean sentAsImage;

    /**
     * Views are looked up and styled here, so the activity's content view must already hold every
     * id used in initViews.
     */
    public MediaInputBar(Activity activity) {
        this.activity = activity;
        initViews();
        numbers = new ArrayList<>();
        initDialog();
    }

    /**
     * Tab 0 is camera, 1 is paint, and any other value is emoji; the chosen icon gets the theme's
     * color_icon_choose filter and the other two a transparent filter, which removes their tint.
     */
    private void setActiveTab(int i) {
        switch (i) {
            case 0:
                cameraTab.setColorFilter(Color.parseColor(ThemeManager.currentTheme.detailScreen.boxSend.color_icon_choose));
                paintTab.setColorFilter(Color.TRANSPARENT);
                emojiTab.setColorFilter(Color.TRANSPARENT);
                break;
            case 1:
                paintTab.setColorFilter(Color.parseColor(ThemeManager.currentTheme.detailScreen.boxSend.color_icon_choose));
                cameraTab.setColorFilter(Color.TRANSPARENT);
                emojiTab.setColorFilter(Color.TRANSPARENT);
                break;
            default:
                emojiTab.setColorFilter(Color.parseColor(ThemeManager.currentTheme.detailScreen.boxSend.color_icon_choose));
                paintTab.setColorFilter(Color.TRANSPARENT);
                cameraTab.setColorFilter(Color.TRANSPARENT);
        }
    }

    /**
     * Replaces whatever fragment sits in frame_media, tagged with the given name; the transaction
     * is only committed, so the swap happens asynchronously.
     */
    private void showFragment(Fragment fragment, String name) {
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_media, fragment, name);
        fragmentTransaction.commit();
    }

    /**
     * The send icon stays disabled until the replay listener fires, so a send cannot capture
     * paintView while the drawing is still being replayed onto it.
     */
    private void showPaintResult(ArrayList<PaintPoint> arr, int bg) {
        sendButton.setEnabled(false);
        paintView.setArrPointPaint(arr);
        paintView.replay(bg, new MyPaint.ReplayListener() {
            @Override
            public void onReplayFinished() {
                sendButton.setEnabled(true);
            }
        });
    }

    /**
     * A null URI is ignored and leaves the previous attachment and flag unchanged. Hiding
     * paintLayout keeps one attachment showing at a time. Recordings show the theme's sound
     * picture rather than their content, and the send icon switches to the filled one.
     */
    private void showImage(Uri uri, boolean isPhoto) {
        if (uri == null) {
            return;
        }
        imageUri = uri;

        imageLayout.setVisibility(View.VISIBLE);
        paintLayout.setVisibility(View.GONE);

        if (isPhoto) {
            Glide.with(activity).load(uri).into(this.imagePreview);
        } else {
            this.imagePreview.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.contentMesseer.img_sound));
        }

        this.sendButton.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.boxSend.img_sent));
        sentAsImage = isPhoto;
    }

    /**
     * The recorder returns a file path; it is wrapped as a file URI and shown with isPhoto false,
     * so a later send takes the type 2 path and reads the file's bytes.
     */
    private void initDialog() {
        recorderDialog = new RecorderDialog(activity, R.style.Theme_Dialog, new RecorderDialog.RecordListener() {
            @Override
            public void onRecorded(String path) {
                showImage(Uri.fromFile(new File(path)), false);
            }
        });
    }

    private void initViews() {
        // Colours the divider line above the media area with the theme's color_line.
        activity.findViewById(R.id.view_line_media).setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.boxSend.color_line));

        // Tapping this button swaps it for the tab row, which is handled in onClick.
        addButton = (ImageView) activity.findViewById(R.id.imTabTextAdd);
        addButton.setOnClickListener(this);
        addButton.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.boxSend.img_add));
        modeLayout = (LinearLayout) activity.findViewById(R.id.ll_media_mode);
        cameraTab = (ImageView) activity.findViewById(R.id.im_tab_camera);
        cameraTab.setOnClickListener(this);
        cameraTab.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.boxSend.img_take_photo));

        paintTab = (ImageView) activity.findViewById(R.id.im_tab_paint);
        paintTab.setOnClickListener(this);
        paintTab.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.boxSend.img_paint));

        emojiTab = (ImageView) activity.findViewById(R.id.im_tab_emoji);
        emojiTab.setOnClickListener(this);
        emojiTab.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.boxSend.img_emoji));

        // With no tab background image in the theme, a rounded rectangle is drawn from theme
        // colours with a 2-pixel stroke; otherwise the image is decoded from themeDir and wrapped
        // as a nine-patch. On IOException the background is left unchanged.
        LinearLayout linearContentInput = (LinearLayout) activity.findViewById(R.id.ll_content_input);
        if (ThemeManager.currentTheme.detailScreen.boxSend.img_bg_tab.isEmpty()) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.boxSend.color_box_editext));
            shape.setCornerRadius(activity.getResources().getDimension(R.dimen.radius_text));
            shape.setStroke(2, Color.parseColor(ThemeManager.currentTheme.detailScreen.boxSend.color_stroke));
            linearContentInput.setBackground(shape);
        } else {
            try {
                InputStream ims = new FileInputStream(ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.boxSend.img_bg_tab);
                Bitmap b = BitmapFactory.decodeStream(ims);
                NinePatchDrawable ninePatchDrawable = NinePatchUtils.createDrawable(activity.getResources(), b);
                ims.close();
                linearContentInput.setBackground(ninePatchDrawable);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        imageLayout = (RelativeLayout) activity.findViewById(R.id.rl_mms_image);
        imagePreview = (SelectableRoundedImageView) activity.findViewById(R.id.imTabTextMms);
        activity.findViewById(R.id.imTabTextClose).setOnClickListener(this);

        paintLayout = (RelativeLayout) activity.findViewById(R.id.rl_mms_paint);
        paintView = (MyPaint) activity.findViewById(R.id.view_mms_paint);
        // Touch is turned off because this view only replays drawings handed back by
        // PaintFragment.
        paintView.setTouchActive(false);
        activity.findViewById(R.id.imTabTextClosePaint).setOnClickListener(this);

        textTab = (LinearLayout) activity.findViewById(R.id.llTabText);
        // Same choice as the content box: a plain theme colour when img_bg_tab_text is empty,
        // otherwise a nine-patch decoded from the theme directory.
        if (ThemeManager.currentTheme.detailScreen.boxSend.img_bg_tab_text.isEmpty()) {
            textTab.setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.boxSend.color_bg_wrap_box_small));
        } else {
            try {
                InputStream ims = new FileInputStream(ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.boxSend.img_bg_tab_text);
                Bitmap b = BitmapFactory.decodeStream(ims);
                NinePatchDrawable ninePatchDrawable = NinePatchUtils.createDrawable(activity.getResources(), b);
                ims.close();
                textTab.setBackground(ninePatchDrawable);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        inputText = (EditText) activity.findViewById(R.id.edtTabText);
        inputText.setTypeface(ThemeManager.normalTypeface);
        inputText.setHintTextColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.boxSend.color_text_hint));
        inputText.setTextColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.boxSend.color_text_input));
        inputText.addTextChangedListener(this);
        // Touching the text field closes the tab row and the media panel. Returning false lets the
        // EditText still take the touch for focus and cursor placement.
        inputText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                modeLayout.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                mediaTab.setVisibility(View.GONE);
                return false;
            }
        });
        inputText.requestFocus();
        sendButton = (ImageView) activity.findViewById(R.id.im_sent);
        sendButton.setOnClickListener(this);
        // Starts with the empty-state send icon; onTextChanged and showImage switch it later.
        sendButton.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.boxSend.img_sent_void));

        countText = (TextView) activity.findViewById(R.id.tvCountText);
        countText.setTextColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.boxSend.color_text_count));

        // Looked up last, which is enough because the touch listener above reads it only when a
        // touch happens, after construction.
        mediaTab = (LinearLayout) activity.findViewById(R.id.llTabMedia);
    }

    /**
     * The show animation runs only when the panel was GONE, so switching between tabs does not
     * replay it; the soft keyboard is hidden on every call.
     */
    private void openMediaTab() {
        if (mediaTab.getVisibility() == View.GONE) {
            mediaTab.setFocusable(true);
            mediaTab.setVisibility(View.VISIBLE);
            mediaTab.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_tab_media_show));
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
    }

    /**
     * Replaces the themed background of the text tab with a fixed drawable resource.
     */
    public void resetTextBackground() {
        textTab.setBackgroundResource(R.drawable.shape_bg_activity_resent);
    }

    @Override
    public void onImageSelected(Uri image, boolean isPhoto) {
        showImage(image, isPhoto);
    }

    /**
     * Makes this number the only recipient.
     */
    public void setNumber(String number) {
        numbers.clear();
        numbers.add(number);
    }

    /**
     * Replaces the recipients with the given list's contents; the list itself is not kept.
     */
    void setNumbers(ArrayList<String> arr) {
        numbers.clear();
        numbers.addAll(arr);
    }

    void clearNumbers() {
        numbers.clear();
    }

    /**
     * Clearing the text fires onTextChanged, which resets the send icon. An attachment that is
     * still visible stays, and keeps the icon filled.
     */
    void resetInput() {
        if (mediaTab.getVisibility() == View.VISIBLE) {
            mediaTab.setVisibility(View.GONE);
        }
        if (modeLayout.getVisibility() == View.VISIBLE) {
            modeLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        }
        inputText.setText("");
    }

    EditText getInputText() {
        return inputText;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the tab row in place of the add button.
            case R.id.imTabTextAdd:
                modeLayout.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                break;
            // Hides the picture preview; the send icon goes back to empty only when there is no
            // text as well.
            case R.id.imTabTextClose:
                imageLayout.setVisibility(View.GONE);
                if (inputText.getText().toString().isEmpty()) {
                    sendButton.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.boxSend.img_sent_void));
                }
                break;
            // Same as closing the picture, but for the paint preview.
            case R.id.imTabTextClosePaint:
                paintLayout.setVisibility(View.GONE);
                if (inputText.getText().toString().isEmpty()) {
                    sendButton.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.boxSend.img_sent_void));
                }
                break;

            // Sends when there is text or either preview is visible. The emptiness test uses the
            // untrimmed text, so spaces alone still count as text.
            case R.id.im_sent:
                String text = inputText.getText().toString();
                if (!text.isEmpty() || imageLayout.getVisibility() != View.GONE || paintLayout.getVisibility() != View.GONE) {
                        // This break, the mobile-data break and the unreadable-attachment
                        // breaks below leave the text and attachment in place and skip the
                        // showNewMediaFlag back navigation.
                        if (numbers.size() == 0) {
                            Toast.makeText(activity ,"Enter number. Please." ,Toast.LENGTH_SHORT).show();
                            break;
                        }
                    Message message = new Message();
                    // sentAsImage is stored through setRead on the outgoing message.
                    message.setRead(sentAsImage);
                    message.setDate(System.currentTimeMillis());
                    if (text.isEmpty()) {
                        message.setBody("");
                    } else {
                        message.setBody(text);
                    }
                    // Both previews hidden means a text-only message, type 0, which needs no
                    // mobile data check.
                    if (imageLayout.getVisibility() == View.GONE && paintLayout.getVisibility() == View.GONE) {
                        message.setTypeMms(0);
                    } else {
                        // Any attachment requires mobile data; without it the send stops and the
                        // input and preview stay as they are.
                        if (!AppUtils.isMobileDataEnabled(activity)) {
                            Toast.makeText(activity, "Not connection mobile data", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (sentAsImage) {
                            message.setTypeMms(1);
                            Bitmap b = null;
                            // A visible image preview means a photo or emoji read through
                            // MediaStore and passed to BitmapUtils.resizeBitmap; otherwise a paint
                            // result is shown and paintView itself is captured as a bitmap.
                            if (imageLayout.getVisibility() == View.VISIBLE) {
                                try {
                                    b = BitmapUtils.resizeBitmap(MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri), 500);
                                } catch (IOException e) {
                                    // Nothing is sent without its picture; the input stays.
                                    e.printStackTrace();
                                    Toast.makeText(activity, "Can't read the attachment", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            } else {
                                b = BitmapUtils.captureView(paintView);
                            }
                            // If no bitmap came back, the message goes out with the body but no
                            // data.
                            if (b != null) {
                                message.setData(BitmapUtils.toBytes(b));
                            }
                        } else {
                            // Recordings are sent as the raw bytes of the file behind imageUri,
                            // with no decoding.
                            message.setTypeMms(2);
                            try {
                                message.setData(BitmapUtils.readStream(activity.getContentResolver().openInputStream(imageUri)));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Toast.makeText(activity, "Can't read the attachment", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }

                    // The input and attachment views are cleared before sending. The message
                    // already holds copies of the body and data. The text goes last, so its
                    // change resets the send icon with no attachment showing.
                    if (imageLayout.getVisibility() == View.VISIBLE) {
                        imageLayout.setVisibility(View.GONE);
                    }
                    if (paintLayout.getVisibility() == View.VISIBLE) {
                        paintLayout.setVisibility(View.GONE);
                    }
                    inputText.setText("");

                    // A copy of the list is passed, so later setNumber or clearNumbers calls do
                    // not change the recipients of this send.
                    SmsSender.sendMessagesDelayed(activity, message, new ArrayList<>(numbers), 1L);
                } else {
                    // Nothing to send: open the recorder dialog instead
                    recorderDialog.show();
                }
                // Also runs after the recorder dialog opens; the early breaks above jump past it.
                if (showNewMediaFlag) {
                    activity.onBackPressed();
                }
                break;
            case R.id.im_tab_camera:
                setActiveTab(0);
                openMediaTab();
                GalleryFragment galleryFragment = new GalleryFragment();
                // The fragment reports picks through onImageSelected on this object.
                galleryFragment.listener = this;
                showFragment(galleryFragment, GalleryFragment.class.getSimpleName());
                break;
            case R.id.im_tab_paint:
                setActiveTab(1);
                openMediaTab();
                PaintFragment paintFragment = new PaintFragment();
                // The fragment gets the current threadId, and its two callbacks lead either to
                // showImage or to a replay in paintView.
                paintFragment.threadId = threadId;
                paintFragment.setCallback(new PaintFragment.PaintListener() {
                    @Override
                    public void onImageReady(Uri uri) {
                        showImage(uri, true);
                    }

                    @Override
                    public void onPaintSent(ArrayList<PaintPoint> paintArray, int backgroundResId) {
                        // Set before the replay so a send right after it takes the type 1 path and
                        // captures paintView; imageLayout is hidden to keep one attachment
                        // showing.
                        sentAsImage = true;
                        sendButton.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.boxSend.img_sent));
                        paintLayout.setVisibility(View.VISIBLE);
                        imageLayout.setVisibility(View.GONE);
                        showPaintResult(paintArray, backgroundResId);
                    }
                });
                showFragment(paintFragment, PaintFragment.class.getSimpleName());
                break;
            case R.id.im_tab_emoji:
                setActiveTab(2);
                openMediaTab();
                EmojiFragment emojiFragment = new EmojiFragment();
                // The chosen emoji file path becomes a file URI shown with isPhoto true, so Glide
                // loads it and it is sent as a bitmap.
                emojiFragment.listener = new EmojiFragment.EmojiListener() {
                    @Override
                    public void onEmojiSelected(String fileName) {
                        showImage(Uri.fromFile(new File(fileName)), true);
                    }
                };
                showFragment(emojiFragment, EmojiFragment.class.getSimpleName());
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * The counter shows the trimmed length only above 80: for example 81 visible characters show
     * "81", while 80 or fewer hide it. The send icon uses the untrimmed length, so "   " hides the
     * counter but still shows the filled icon.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String text = charSequence.toString().trim();
        if (text.length() > 80) {
            countText.setText(String.valueOf(text.length()));
            if (countText.getVisibility() == View.GONE) {
                countText.setVisibility(View.VISIBLE);
            }
        } else {
            countText.setVisibility(View.GONE);
        }
        // A visible attachment keeps the filled icon even when the text becomes empty.
        if (charSequence.length() > 0 || (imageLayout.getVisibility() == View.VISIBLE || paintLayout.getVisibility() == View.VISIBLE)) {
            sendButton.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.boxSend.img_sent));
        } else {
            sendButton.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.boxSend.img_sent_void));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
