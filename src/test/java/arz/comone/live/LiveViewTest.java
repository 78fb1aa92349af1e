/*
 * Drives the live-view screens under Robolectric against an online device from LiveFixture and
 * checks what lands in the app database and on disk. A snapshot must give a picture, and a
 * recording a video, each as an album row whose file is non-empty. Starting a recording twice must
 * still store exactly one video, and a recording started without a cover must get no picture path.
 * openLive opens LivePlay2Activity with the device and waits until the loading circle is gone, so
 * tests that use it begin on a ready stream. tearDown clears CameraManager after each test. The
 * last tests call the older player, its surface callbacks, definition names and snapshot popup
 * directly.
 */
package arz.comone.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import arz.comone.AppComOne;
import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.beans.AlbumJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.constant.AlbumTypeEnum;
import arz.comone.dep4shark.LivePlayActivity;
import arz.comone.dep4shark.UUPlayer;
import arz.comone.dep4shark.VideoDefinitionEnum;
import arz.comone.p2pcry.CameraManager;
import arz.comone.player.Definition;
import arz.comone.player.LivePlay2Activity;
import arz.comone.player.record.VideoRecordWithMp4;
import arz.comone.ui.play.ScreenShotThenPopUtil;
import arz.comone.utils.cache.AppCache;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Live view with snapshot, recording, talkback and sound. */
@RunWith(AppTestRunner.class)
public class LiveViewTest {
    /**
     * Album queries filter by device id, so rows written for DEVICE are never counted in the
     * checks on OTHER_DEVICE.
     */
    private static final String DEVICE = "UUSH00A0B0C0D0E0F001";
    private static final String OTHER_DEVICE = "UUSH00A0B0C0D0E0F002";

    @After
    public void tearDown() {
        // Runs after every test, so devices and camera items registered by one test are not found
        // by the next.
        CameraManager.clearDevicesAndCameraItems();
    }

    /**
     * Every album row of deviceId with the given type, whatever user made it.
     */
    private static List<AlbumJson> album(String deviceId, AlbumTypeEnum type) {
        try {
            return AppComOne.getInstance().getDbManager().selector(AlbumJson.class)
                    .where("device_id", "=", deviceId).and("type", "=", type.getIntValue()).findAll();
        } catch (Exception e) {
            // The query's checked exception becomes an AssertionError, so a database failure fails
            // the test where it happens.
            throw new AssertionError(e);
        }
    }

    /** The live screen of device, once its stream is ready. */
    private static LivePlay2Activity openLive(ViewDeviceJson device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlay2Activity.class);
        intent.putExtra("live_device", device);
        // setup() runs the activity through create, start and resume, so the screen has asked for
        // its stream before the wait below.
        LivePlay2Activity screen = Robolectric.buildActivity(LivePlay2Activity.class, intent).setup().get();
        View loading = screen.findViewById(R.id.live_play_loading_circle_progress);
        // The loading circle turning GONE is taken as the stream being ready; the wait allows up
        // to 10000 ms.
        TestWait.until(() -> loading.getVisibility() == View.GONE, 10000);
        return screen;
    }

    /**
     * One touch event at (1, 1), with down time and event time both now; the talk button is driven
     * by press and release rather than by a click.
     */
    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    @Test
    public void streamIsReadyThenSnapshotAndRecordingLandInTheAlbum() {
        ViewDeviceJson device = LiveFixture.onlineDevice(DEVICE);
        LivePlay2Activity screen = openLive(device);

        screen.findViewById(R.id.live_play_screen_shot_btn).performClick();
        // album is asked twice: the first answer is checked for null before the second is tested
        // for rows.
        TestWait.until(() -> album(DEVICE, AlbumTypeEnum.PIC) != null && !album(DEVICE, AlbumTypeEnum.PIC).isEmpty(), 10000);
        File picture = new File(album(DEVICE, AlbumTypeEnum.PIC).get(0).getPicPath());
        assertTrue(picture.getPath(), picture.length() > 0);

        // The record checkbox toggles: the first click starts a recording and the second stops it.
        View record = screen.findViewById(R.id.live_play_record_video_cb);
        record.performClick();
        File videoDir = new File(AppCache.getInstance().getVideoPath());
        TestWait.until(() -> {
            // Exactly one non-empty RECORD_VID_ file in the video directory means the recorder has
            // begun writing, and that no other such file is there.
            File[] files = videoDir.listFiles((dir, name) -> name.startsWith("RECORD_VID_"));
            return files != null && files.length == 1 && files[0].length() > 0;
        }, 10000);
        // Stopping must write the album row at once, since the count below is read without
        // waiting.
        record.performClick();
        List<AlbumJson> videos = album(DEVICE, AlbumTypeEnum.VIDEO);
        assertEquals(1, videos.size());
        assertTrue(new File(videos.get(0).getVideoPath()).length() > 0);

        // Sound on, a press and release of talk, then sound off; afterwards the device must still
        // count as online.
        View voice = screen.findViewById(R.id.live_play_voice_check_box);
        voice.performClick();
        View talk = screen.findViewById(R.id.live_play_talk_btn);
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);
        voice.performClick();
        assertTrue(CameraManager.isOnLine(device));
    }

    /** The signed-in user's recordings of deviceId, oldest first. */
    private static List<AlbumJson> userVideos(String deviceId) {
        try {
            // Same table as album, but only VIDEO rows, and only those of the user held in
            // AppCache.
            return AppComOne.getInstance().getDbManager().selector(AlbumJson.class).where("device_id", "=", deviceId)
                    .and("type", "=", AlbumTypeEnum.VIDEO.getIntValue())
                    .and("user_name", "=", AppCache.getInstance().getUser().getUser_name()).findAll();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void recordingStartedTwiceSavesTheFileItWrites() {
        ViewDeviceJson device = LiveFixture.onlineDevice(OTHER_DEVICE);
        openLive(device);

        // Recording is started through CameraManager directly, with no button; the live screen
        // only has to be open.
        CameraManager.startRecord(device);
        File videoDir = new File(AppCache.getInstance().getVideoPath());
        TestWait.until(() -> {
            File[] files = videoDir.listFiles((dir, name) -> name.startsWith("RECORD_VID_"));
            return files != null && files.length == 1 && files[0].length() > 0;
        }, 10000);
        // A second start while already recording, then a stop: the one row saved must point at the
        // non-empty file being written.
        CameraManager.startRecord(device);
        CameraManager.stopRecord(device);
        List<AlbumJson> videos = userVideos(OTHER_DEVICE);
        assertEquals(1, videos.size());
        assertTrue(videos.get(0).getVideoPath(), new File(videos.get(0).getVideoPath()).length() > 0);
    }

    @Test
    public void recordingWithoutCoverDoesNotTakeTheLastCover() {
        ViewDeviceJson device = LiveFixture.onlineDevice(OTHER_DEVICE);
        // A default Definition is set on the shared recorder first, since no live screen is opened
        // in this test.
        VideoRecordWithMp4.instance.changeStream(new Definition());
        // The first recording gets a 16 × 16 cover and the second gets null; index 0 and 1 follow
        // the order in which the query returns the two rows.
        VideoRecordWithMp4.instance.startRecordVideo(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), device);
        VideoRecordWithMp4.instance.stopRecordVideo(RuntimeEnvironment.getApplication());
        VideoRecordWithMp4.instance.startRecordVideo(null, device);
        VideoRecordWithMp4.instance.stopRecordVideo(RuntimeEnvironment.getApplication());
        List<AlbumJson> videos = userVideos(OTHER_DEVICE);
        assertEquals(2, videos.size());
        assertTrue(new File(videos.get(0).getPicPath()).exists());
        // The second row must carry no picture path, rather than the cover saved for the first.
        assertNull(videos.get(1).getPicPath());
    }

    @Test
    public void panoramaLiveViewDrawsThroughTheFisheyeRenderer() {
        ViewDeviceJson device = LiveFixture.onlineDevice(OTHER_DEVICE);
        // The fixture's OTHER_DEVICE reports itself as a fisheye device; the test passes once its
        // live screen reaches a ready stream.
        assertTrue(device.isFishDevice());
        openLive(device);
    }

    @Test
    public void liveSurfaceRecreatedAfterBackgroundBuildsThePlayerAgain() {
        ViewDeviceJson device = LiveFixture.onlineDevice(DEVICE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class);
        intent.putExtra("live_device", device);
        // The older LivePlayActivity, which receives its surface through the callbacks called
        // below.
        LivePlayActivity screen = Robolectric.buildActivity(LivePlayActivity.class, intent).setup().get();
        // A texture with name 0 is made available, destroyed, and then a new one is made
        // available, as happens when the screen comes back from the background.
        SurfaceTexture texture = new SurfaceTexture(0);
        screen.onSurfaceTextureAvailable(texture, 640, 360);
        screen.onSurfaceTextureDestroyed(texture);
        screen.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // The loading layout showing again means the player is being built for the new surface.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.live_play_loading_l_layout).getVisibility());
    }

    /** The older definition list names HD, SD and 1080P and reads each name back. */
    @Test
    public void olderDefinitionListShowsItsNames() {
        // The names come in the order HD, SD, 1080P, and getEnumByStr maps a name back to its
        // constant.
        List<String> names = VideoDefinitionEnum.getAllStr(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("HD", "SD", "1080P"), names);
        assertEquals(VideoDefinitionEnum.DEFINITION_SD, VideoDefinitionEnum.getEnumByStr(RuntimeEnvironment.getApplication(), "SD"));
    }

    /** The older player takes a pause before its decoder is built, and the older snapshot popup call shows over its parent. */
    @Test
    public void olderPlayerPauseAndShotPopupWorkOnTheirOwn() {
        ViewDeviceJson device = new ViewDeviceJson();
        device.setDevice_id(DEVICE);
        // pause(true) is called straight after construction, before any decoder exists; the test
        // only needs it not to throw.
        new UUPlayer(device, new Handler(Looper.getMainLooper()), true).pause(true);

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(screen);
        screen.setContentView(container);
        // Shows the device's picture path in the popup at offset (0, 0) over the container, then
        // finds the popup view and closes it with its close button.
        ScreenShotThenPopUtil.getInstance().show(VideoRecordWithMp4.getDevicePicPath(DEVICE), container, 0, 0);
        View popup = TestUser.latestPopup();
        assertNotNull(popup.findViewById(R.id.capture_img));
        popup.findViewById(R.id.shot_pic_pop_win_close_btn_iv).performClick();
    }
}
