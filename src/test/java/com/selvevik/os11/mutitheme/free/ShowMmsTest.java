/*
 * Opens MMS parts from a conversation and checks the viewer: a picture part is shown and saved to
 * shared storage, and an audio part is handed to the media player. Two MMS go into one thread, the
 * thread is opened, and tapBubble builds ActivityShowMMS from the intent each tap starts. The
 * audio check runs inside a scheduled media-player event, which finds the temporary file the
 * player points at and collects its bytes for the last assertion.
 */
package com.selvevik.os11.mutitheme.free;

import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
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

    /**
     * Wraps the checked IOException in an unchecked one so the method can be called inside the
     * media-player event lambda.
     */
    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the bubble of row i in the conversation and opens the screen it starts. */
    private ActivityShowMMS tapBubble(ListView list, int i) throws Exception {
        // The tap only records a started intent. The screen is built from that intent and idled so
        // that posted loading finishes before the assertions.
        list.getChildAt(i).findViewById(R.id.im_item_message_mms).performClick();
        ActivityShowMMS show = (ActivityShowMMS) Robolectric.buildActivity(ActivityShowMMS.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        AppStart.idle();
        return show;
    }

    @Test
    public void pictureShowsAndSavesAndVoicePlays() throws Exception {
        // The picture is inserted first and the voice second. The row indexes 0 and 1 used below
        // rely on this order.
        mms("5551000", "image/png", Files.readAllBytes(Paths.get("sample/picture.png")), 1000);
        mms("5551000", "audio/amr", new byte[]{1, 2, 3}, 2000);
        List<Object> heard = new ArrayList<>();
        // Every data source gets the same 1000 ms media info. Its event at 500 ms fires during
        // playback and searches the temp directory for the file matching the player's source.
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
        ListView list = openThread(startApp());

        ActivityShowMMS picture = tapBubble(list, 0);
        assertTrue(visible(picture, R.id.im_show_mms));
        assertNotNull(((ImageView) picture.findViewById(R.id.im_show_mms)).getDrawable());
        click(picture, R.id.im_save);
        // The saved path is read from the media scanner, which the save must notify. The path must
        // point to a non-empty file under Pictures/message on external storage.
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(saved.startsWith(Environment.getExternalStorageDirectory() + "/Pictures/message"));
        assertTrue(new File(saved).length() > 0);

        ActivityShowMMS voice = tapBubble(list, 1);
        // An audio part shows the play button and hides the save button.
        assertTrue(visible(voice, R.id.im_play));
        assertFalse(visible(voice, R.id.im_save));
        click(voice, R.id.im_play);
        // the voice part's bytes reached half a second of playing
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) heard.get(0));
    }
}
