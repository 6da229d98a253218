package com.selvevik.os11.mutitheme.free;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.Telephony;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import phone.AppStart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShowMmsTest extends AppFixture {

    /** Puts an MMS from 5551000 with one part of this type on the phone, as a phone keeps it. */
    private void mms(String type, byte[] bytes, long seconds) throws Exception {
        ContentValues v = new ContentValues();
        v.put("thread_id", Telephony.Threads.getOrCreateThreadId(app, "5551000"));
        v.put("date", seconds);
        v.put("msg_box", 1);
        v.put("read", 1);
        String id = resolver.insert(Uri.parse("content://mms"), v).getLastPathSegment();
        v = new ContentValues();
        v.put("ct", type);
        OutputStream os = resolver.openOutputStream(resolver.insert(Uri.parse("content://mms/" + id + "/part"), v));
        os.write(bytes);
        os.close();
        v = new ContentValues();
        v.put("address", "5551000");
        v.put("type", 137);
        resolver.insert(Uri.parse("content://mms/" + id + "/addr"), v);
    }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the bubble of row i in the conversation and opens the screen it starts. */
    private ActivityShowMMS tapBubble(ListView list, int i) throws Exception {
        list.getChildAt(i).findViewById(R.id.im_item_message_mms).performClick();
        ActivityShowMMS show = (ActivityShowMMS) Robolectric.buildActivity(ActivityShowMMS.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        AppStart.idle();
        return show;
    }

    @Test
    public void pictureShowsAndSavesAndVoicePlays() throws Exception {
        mms("image/png", Files.readAllBytes(Paths.get("sample/picture.png")), 1000);
        mms("audio/amr", new byte[]{1, 2, 3}, 2000);
        List<Object> heard = new ArrayList<>();
        ShadowMediaPlayer.MediaInfo sound = new ShadowMediaPlayer.MediaInfo(1000, 0);
        sound.scheduleEventAtOffset(500, (player, shadow) -> {
            // the player is given a copy of the part's bytes in a temporary file
            for (File file : new File(System.getProperty("java.io.tmpdir")).listFiles()) {
                if (shadow.getDataSource().equals(DataSource.toDataSource(file.getPath()))) {
                    heard.add(read(file.getPath()));
                }
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> sound);
        ListView list = ConversationTest.openThread(startApp());

        ActivityShowMMS picture = tapBubble(list, 0);
        assertTrue(visible(picture, R.id.im_show_mms));
        assertNotNull(((ImageView) picture.findViewById(R.id.im_show_mms)).getDrawable());
        click(picture, R.id.im_save);
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(saved.startsWith(Environment.getExternalStorageDirectory() + "/Pictures/message"));
        assertTrue(new File(saved).length() > 0);

        ActivityShowMMS voice = tapBubble(list, 1);
        assertTrue(visible(voice, R.id.im_play));
        assertFalse(visible(voice, R.id.im_save));
        click(voice, R.id.im_play);
        // the voice part's bytes reached half a second of playing
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) heard.get(0));
    }
}
