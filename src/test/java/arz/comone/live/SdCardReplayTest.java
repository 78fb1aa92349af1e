/*
 * Checks the SD-card replay screens under Robolectric. The first test opens
 * ReplaySDCardCryActivity for an online fixture device and waits until the day's recordings fill
 * the static ScrollTimeLine.videoList. It then moves the time line's cursor and draws it to check
 * the hasData flag, the no-video toast and the date label at midnight. The second test hands the
 * older ReplaySDCardActivity an empty recording list through its handler and checks that the time
 * line stays empty and the loading layout goes. videoList and hasData are static, so they are
 * shared by both screens.
 */
package arz.comone.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import arz.comone.AppTestRunner;
import arz.comone.TestWait;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dep4shark.ReplaySDCardActivity;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.model.DeviceRspModel;
import arz.comone.p2pcry.model.VideoDataModel;
import arz.comone.p2pcry.model.VideoListModel;
import arz.comone.ui.rePlay.ReplaySDCardCryActivity;
import arz.comone.widget.ScrollTimeLine;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SD-card replay lists the day's recordings on the time line and plays the replay stream. */
@RunWith(AppTestRunner.class)
public class SdCardReplayTest {
    private static final String DEVICE = "UUSH00A0B0C0D0E0F001";

    @After
    public void tearDown() {
        // Runs after each test, so the fixture device registered by one test is not seen by the
        // next.
        CameraManager.clearDevicesAndCameraItems();
    }

    @Test
    public void dayOfRecordingsIsListedAndReplayStreamPlays() {
        ViewDeviceJson device = LiveFixture.onlineDevice(DEVICE);
        // The list is static and may hold a previous screen's entries; it is cleared so the wait
        // below sees only what this screen loads.
        ScrollTimeLine.videoList.clear();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplaySDCardCryActivity.class);
        intent.putExtra("device", device);
        intent.putExtra("eventTime", -1);
        ReplaySDCardCryActivity screen = Robolectric.buildActivity(ReplaySDCardCryActivity.class, intent).setup().get();

        // Times are in seconds, as the multiplication by 1000 further down shows; each entry must
        // be a non-empty span after 0.
        TestWait.until(() -> !ScrollTimeLine.videoList.isEmpty(), 10000);
        for (VideoDataModel video : ScrollTimeLine.videoList) {
            assertTrue(video.toString(), video.getStartTime() > 0 && video.getEndTime() > video.getStartTime());
        }
        View loading = screen.findViewById(R.id.replay_loading_circle_progress);
        // Waits up to 10000 ms for the replay's loading circle to leave the screen, that is, for
        // the stream to start playing.
        TestWait.until(() -> loading.getVisibility() != View.VISIBLE, 10000);

        // The cursor inside a recording plays it; moved into the gap after it, the screen says so.
        ScrollTimeLine timeLine = screen.findViewById(R.id.replay_sdcard_time_line);
        // An off-screen 400 × 100 canvas: drawing is what makes the time line work out hasData for
        // its cursor.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        VideoDataModel first = ScrollTimeLine.videoList.get(0);
        // One minute into the first recording, so hasData must be true.
        timeLine.reset2Time(first.getStartTime() + 60);
        timeLine.draw(canvas);
        assertTrue(ScrollTimeLine.hasData);
        // One minute after the first recording ends, which the test takes to be a gap; hasData
        // turns false and the no-video toast is shown.
        timeLine.reset2Time(first.getEndTime() + 60);
        timeLine.draw(canvas);
        assertFalse(ScrollTimeLine.hasData);
        assertEquals(screen.getString(R.string.replay_sdcard_tip_no_video_current_time_point), ShadowToast.getTextOfLatestToast());

        // At 22:00 UTC the next long tick (2 h) is midnight: it carries the new day's date.
        long tenPm = first.getStartTime() / 86400 * 86400 + 22 * 3600;
        List<String> texts = new ArrayList<>();
        timeLine.reset2Time(tenPm);
        // A canvas that records the string of every drawText call, so the test can read the labels
        // drawn.
        timeLine.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        // Formatted in UTC to match the epoch arithmetic above; in the example, 165600 + 7200 =
        // 172800 is the next midnight.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(texts.toString(), texts.contains(day.format(new Date((tenPm + 7200) * 1000L))));
    }

    @Test
    public void dayWithoutRecordingsShowsAnEmptyTimeLine() {
        ViewDeviceJson device = LiveFixture.onlineDevice(DEVICE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplaySDCardActivity.class);
        intent.putExtra("device", device);
        ReplaySDCardActivity screen = Robolectric.buildActivity(ReplaySDCardActivity.class, intent).setup().get();

        // An empty listing, to show how the screen handles a day without recordings.
        VideoListModel noRecordings = new VideoListModel();
        noRecordings.setVideoList(new ArrayList<VideoDataModel>());
        // The empty listing is handed straight to the screen's handler instead of being fetched
        // from the device.
        screen.sdcardInfoHandler.obtainMessage(0, new DeviceRspModel(6, 0, noRecordings)).sendToTarget();
        // Runs the queued message now, so the checks below see its effects.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ScrollTimeLine.videoList.isEmpty());
        // The loading layout must go even though nothing was found.
        assertEquals(View.GONE, screen.findViewById(R.id.replay_loading_l_layout).getVisibility());
    }
}
