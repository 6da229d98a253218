/*
 * Tests of sending: single and multipart SMS with their sent and failed results filed, a new
 * message to several numbers, and recipients kept per tap. It also covers MMS of gallery pictures,
 * emoji, drawings and voice notes, which depend on mobile data and a known MMS APN, and the big
 * drawing screen. sim sets up the fake SIM the MMS tests need; the SMS tests go through
 * ShadowSmsManager alone. Sent and failed results are fired by hand through the PendingIntents the
 * app gave SmsManager, then idled. The AppFixture helper stored reports the type the app keeps for
 * a body: 4 while sending, 2 once sent and 5 on failure.
 */
package com.selvevik.os11.mutitheme.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.google.gson.Gson;
import com.klinker.android.send_message.MmsSentReceiver;
import com.rarepebble.colorpicker.ColorPickerView;
import com.selvevik.os11.mutitheme.free.custom.paint.MyPaint;
import com.selvevik.os11.mutitheme.free.mms.MmsSettings;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import phone.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendTest extends AppFixture {

    /** A SIM of an operator klinker knows the MMS APN of, with mobile data on or off. */
    private TelephonyManager sim(boolean data) {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Subscription 1 is made the default data subscription and mapped back to the same
        // TelephonyManager. Lookups by subscription id therefore see the operator and data
        // settings set here.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
        shadowOf(telephony).setNetworkOperator("24205");
        shadowOf(telephony).setDataEnabled(data);
        return telephony;
    }

    @Test
    public void textGoesAsSmsAndSentResultIsFiled() throws Exception {
        // the phone's SMS service, which SmsManager.divideMessage asks for the subscription
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", ReflectionHelpers.createNullProxy(ISms.class));
        sms("5551000", "hi", 1000000L, 1, 1);
        MainActivity main = startApp();
        ListView list = openThread(main);
        EditText input = (EditText) main.findViewById(R.id.edtTabText);
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());

        input.setText("hello");
        click(main, R.id.im_sent);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("5551000", radio.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hello", radio.getLastSentTextMessageParams().getText());
        assertEquals(1, count("content://sms/outbox", "body='hello'"));
        // The row reads 4 until the sent result arrives and 2 after it, matching its move from the
        // outbox to the sent box.
        assertEquals(4, stored("hello"));
        radio.getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
        AppStart.idle();
        assertEquals(1, count("content://sms/sent", "body='hello'"));
        assertEquals(2, stored("hello"));

        String text = new String(new char[170]).replace('\0', 'a');
        input.setText(text.substring(0, 80));
        // At 80 characters the counter stays hidden; at 170 it shows the length.
        assertFalse(visible(main, R.id.tvCountText));
        input.setText(text);
        assertEquals("170", ((TextView) main.findViewById(R.id.tvCountText)).getText().toString());
        click(main, R.id.im_sent);
        await(() -> stored(text) == 4);
        // The 170 characters go as a two-part message.
        assertEquals(2, radio.getLastSentMultipartTextMessageParams().getParts().size());
        // Failing only the first part's intent is enough to move the message to the failed box and
        // give it type 5.
        radio.getLastSentMultipartTextMessageParams().getSentIntents().get(0).send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        AppStart.idle();
        assertEquals(1, count("content://sms/failed", null));
        assertEquals(5, stored(text));
        assertShowsIcon(row(list, 2).findViewById(R.id.im_send_false)); // the theme's error icon
    }

    /**
     * Checks a view is both shown and has an image, which is how the theme's icons are verified.
     */
    static void assertShowsIcon(View view) {
        assertEquals(View.VISIBLE, view.getVisibility());
        assertNotNull(((ImageView) view).getDrawable());
    }

    @Test
    public void newMessageGoesToEachNumber() throws Exception {
        MainActivity main = startApp();
        click(main, R.id.imTabNewSms);
        EditText input = (EditText) main.findViewById(R.id.edtTabText);
        input.setText("hi all");
        click(main, R.id.im_sent);
        // With no recipient entered, the send shows a toast and nothing is sent.
        assertEquals("Enter number. Please.", ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.edtTabNewContact)).setText("5551000,5552000,");
        input.setText("hi all!");
        click(main, R.id.im_sent);
        // the sender waits 5 s between recipients
        await(() -> count("content://sms/outbox", "body='hi all!'") == 2);
        // Each number gets its own stored copy, one per address.
        assertEquals(1, count("content://sms", "address='5552000'"));
    }

    @Test
    public void sendKeepsTheRecipientsOfItsTap() throws Exception {
        sms("5551000", "hi", 1000000L, 1, 1);
        MainActivity main = startApp();
        openThread(main);
        EditText input = (EditText) main.findViewById(R.id.edtTabText);
        input.setText("just you");
        click(main, R.id.im_sent);
        await(() -> count("content://sms/outbox", "body='just you'") == 1);
        main.onBackPressed();
        click(main, R.id.imTabNewSms);
        ((EditText) main.findViewById(R.id.edtTabNewContact)).setText("5552000,5553000,");
        input.setText("hi both"); // typing the text takes in the recipients
        Thread.sleep(6000); // past the sender's 5 s pause
        // The earlier send to 5551000 is not redirected to the recipients entered after it, even
        // once the sender's pause has passed.
        assertEquals(0, count("content://sms", "address='5553000'"));
    }

    @Test
    public void galleryPictureGoesAsMmsWithMobileData() throws Exception {
        sms("5551000", "hi", 1000000L, 1, 1);
        ContentValues image = new ContentValues();
        // The MediaStore row points at the sample picture, so the gallery strip has a real image
        // to offer.
        image.put("_data", new File("sample/picture.png").getAbsolutePath());
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // Data starts off so the first send is refused with a toast; turning it on lets the second
        // go out.
        TelephonyManager telephony = sim(false);
        MainActivity main = startApp();
        ListView list = openThread(main);
        click(main, R.id.im_tab_camera);
        RecyclerView gallery = (RecyclerView) main.findViewById(R.id.gv_gallery);
        int tiles = gallery.getAdapter().getItemCount();
        // its view made again, the strip shows each picture once
        Fragment strip = main.getFragmentManager().findFragmentByTag("GalleryFragment");
        main.getFragmentManager().beginTransaction().detach(strip).commitNow();
        main.getFragmentManager().beginTransaction().attach(strip).commitNow();
        AppStart.idle();
        gallery = (RecyclerView) main.findViewById(R.id.gv_gallery);
        assertEquals(tiles, gallery.getAdapter().getItemCount());
        // The tile at adapter position 1 is tapped, which attaches the picture above the compose
        // box.
        gallery.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.im_item_gallery_top).performClick();
        AppStart.idle();
        assertTrue(visible(main, R.id.rl_mms_image));
        click(main, R.id.im_sent);
        assertEquals("Not connection mobile data", ShadowToast.getTextOfLatestToast());

        shadowOf(telephony).setDataEnabled(true);
        click(main, R.id.im_sent);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(1, count("content://mms/part", "ct LIKE 'image/%'"));
        Message mms = (Message) list.getAdapter().getItem(1);
        // The new row is the MMS as kind 3 and an image, and shows its sending label until the
        // result comes.
        assertEquals(3, mms.getTypeMms());
        assertTrue(mms.isImage());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_sending).getVisibility());
        // the phone reports the MMS sent
        shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
        AppStart.idle();
        assertEquals(1, count("content://mms/sent", null));
        // The MMS has no text, so its row is read under the empty body and reads 2 once sent.
        assertEquals(2, stored(""));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_sending).getVisibility());
    }

    @Test
    public void emojiAndDrawingGoAsMms() throws Exception {
        sms("5551000", "hi", 1000000L, 1, 1);
        sim(true);
        MainActivity main = startApp();
        ListView list = openThread(main);
        click(main, R.id.im_tab_emoji);
        // The first page of the emoji pager is a grid; item 1 is checked for an icon and then
        // picked.
        GridView emoji = (GridView) ((ViewPager) main.findViewById(R.id.vp_emoji)).getChildAt(0);
        assertShowsIcon(emoji.getChildAt(1).findViewById(R.id.item_theme_emoji));
        emoji.performItemClick(emoji.getChildAt(1), 1, 1);
        AppStart.idle();
        assertTrue(visible(main, R.id.rl_mms_image));
        click(main, R.id.im_sent);
        await(() -> count("content://mms/part", "ct LIKE 'image/%'") == 1);
        await(() -> list.getAdapter().getCount() == 2);
        // the phone reports the MMS failed
        shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams().getSentIntent().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        AppStart.idle();
        // A failed MMS lands in message box 5, and its row shows the theme's error icon.
        assertEquals(1, count("content://mms", "msg_box=5"));
        assertEquals(5, stored(""));
        assertShowsIcon(row(list, 1).findViewById(R.id.im_send_false));

        click(main, R.id.im_tab_paint);
        View paint = main.findViewById(R.id.view_fragment_paint);
        // A down and a move leave two points, which the paint view copies into the MMS preview.
        touch(paint, MotionEvent.ACTION_DOWN, 20, 20);
        touch(paint, MotionEvent.ACTION_MOVE, 90, 90);
        click(main, R.id.im_paint_sent);
        assertTrue(visible(main, R.id.rl_mms_paint));
        assertEquals(2, ((MyPaint) main.findViewById(R.id.view_mms_paint)).points.size());
        click(main, R.id.im_sent);
        await(() -> count("content://mms/part", "ct LIKE 'image/%'") == 2);
        await(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void mmsWaitsForTheApnTheUserChooses() throws Exception {
        sms("5551000", "hi", 1000000L, 1, 1);
        shadowOf(sim(true)).setNetworkOperator("20810"); // an operator with three MMS APNs
        ReflectionHelpers.setStaticField(MmsSettings.class, "instance", null); // no APN known yet
        MainActivity main = startApp();
        openThread(main);
        click(main, R.id.im_tab_emoji);
        GridView emoji = (GridView) ((ViewPager) main.findViewById(R.id.vp_emoji)).getChildAt(0);
        emoji.performItemClick(emoji.getChildAt(1), 1, 1);
        click(main, R.id.im_sent);
        // With no APN known for the operator, the send first asks through a dialog. Its positive
        // button leads to a list, and the first item is chosen.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        await(() -> radio.getLastSentMultimediaMessageParams() != null);
        // Any of the operator's three MMSC addresses is accepted, so the check does not depend on
        // which APN is first in the list.
        assertTrue(Arrays.asList("http://mms1", "http://mmsdebitel", "http://mms68").contains(MmsSettings.get(app).getMmsc()));
    }

    @Test
    public void sentResultOfAnMmsNotInTheStoreIsIgnored() throws Exception {
        startApp();
        mms("5559000", "image/png", new byte[0], 3000); // on the phone, not in the store
        app.sendBroadcast(new Intent(app.getPackageName() + ".MMS_SENT").putExtra(MmsSentReceiver.EXTRA_CONTENT_URI, "content://mms/1")
                .putExtra(MmsSentReceiver.EXTRA_FILE_PATH, new File(app.getCacheDir(), "send.1").getPath()));
        AppStart.idle();
        assertEquals(1, count("content://mms", "msg_box=5"));
    }

    @Test
    public void emojiTabOpensWithoutItsFolder() throws Exception {
        sms("5551000", "hi", 1000000L, 1, 1);
        MainActivity main = startApp();
        openThread(main);
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/.emoji");
        // The folder is replaced by an empty file of the same name so the emoji can't be copied.
        // The tab must still open, with no pages.
        assertTrue(folder.delete());
        Files.write(folder.toPath(), new byte[0]); // the emoji can't be copied
        click(main, R.id.im_tab_emoji);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_emoji)).getAdapter().getCount());
    }

    @Test
    public void voiceNoteGoesAsMms() throws Exception {
        sms("5551000", "hi", 1000000L, 1, 1);
        sim(true);
        MainActivity main = startApp();
        ListView list = openThread(main);
        // Tapping send with no text opens the recorder dialog instead of sending.
        click(main, R.id.im_sent);
        Dialog recorder = ShadowDialog.getLatestDialog();
        // The first tap starts recording and the second stops it; the file is written in between,
        // as the microphone would.
        recorder.findViewById(R.id.centerImage).performClick();
        // what the microphone recorded
        Files.write(new File(Environment.getExternalStorageDirectory(), "Android/data/recorder/iMessage.mp3").toPath(), new byte[]{1, 2, 3});
        recorder.findViewById(R.id.centerImage).performClick();
        assertTrue(visible(main, R.id.rl_mms_image));
        click(main, R.id.im_sent);
        // The voice note goes as an audio/3gpp part and shows the theme's sound icon.
        await(() -> count("content://mms/part", "ct='audio/3gpp'") == 1);
        await(() -> list.getAdapter().getCount() == 2);
        assertShowsIcon(row(list, 1).findViewById(R.id.im_item_message_mms)); // the theme's sound icon
    }

    @Test
    public void bigDrawingIsSavedAndAttached() throws Exception {
        sms("5551000", "hi", 1000000L, 1, 1);
        MainActivity main = startApp();
        openThread(main);
        click(main, R.id.im_tab_paint);
        click(main, R.id.im_paint_top);
        Intent request = shadowOf(main).getNextStartedActivity();
        // The big drawing screen is built from the intent the small one started, so its result can
        // be fed back to the same request.
        ActivityBigPaint big = Robolectric.buildActivity(ActivityBigPaint.class, request).setup().get();
        big.findViewById(R.id.im_color_3).performLongClick();
        AppStart.idle();
        assertTrue(visible(big, R.id.rl_pick_color));
        ColorPickerView picker = (ColorPickerView) big.findViewById(R.id.colorPicker);
        // A touch at two-thirds of the picker's width and half its height picks a colour that is
        // not the default.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() * 2 / 3f, picker.getHeight() / 2f);
        click(big, R.id.tv_done);
        // Colour slot 3 is stored at index 2 of the saved JSON array, and choosing it sets the
        // chosen colour to 2.
        String stored = new Gson().fromJson(AppPreferences.getInstance(app).getColorsJson(), String[].class)[2];
        // The picked colour is compared with its alpha forced to opaque, as stored.
        assertEquals(picker.getColor() | 0xFF000000, Color.parseColor(stored));
        click(big, R.id.im_color_3);
        assertEquals(2, AppPreferences.getInstance(app).getChooseColor());

        // the user's own pictures stay
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/holiday.jpg");
        Files.write(photo.toPath(), new byte[]{1});
        View paint = big.findViewById(R.id.view_big_paint);
        touch(paint, MotionEvent.ACTION_DOWN, 20, 20);
        touch(paint, MotionEvent.ACTION_MOVE, 90, 90);
        click(big, R.id.im_paint_sent);
        Intent result = shadowOf(big).getResultIntent();
        // The result's data extra is the path of the saved PNG, under Pictures, as wide as the
        // drawing view.
        String png = result.getStringExtra("data");
        assertTrue(png.contains("/Pictures/"));
        assertEquals(paint.getWidth(), BitmapFactory.decodeFile(png).getWidth());
        assertTrue(photo.exists());
        // Feeding the result back to the main screen attaches the drawing as an image.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        AppStart.idle();
        assertTrue(visible(main, R.id.rl_mms_image));

        // a drawing that can't be written goes back as a cancel: its folder's storage is gone
        File drawings = new File(png).getParentFile();
        // The file and then its now-empty folder are deleted before the folder is replaced by a
        // symbolic link.
        assertTrue(new File(png).delete() && drawings.delete());
        // The link points at a path under phoneDir that does not exist, so writing the next
        // drawing fails.
        Files.createSymbolicLink(drawings.toPath(), new File(phoneDir.getRoot(), "gone").toPath());
        big = Robolectric.buildActivity(ActivityBigPaint.class, request).setup().get();
        click(big, R.id.im_paint_sent);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(big).getResultCode());
    }
}
