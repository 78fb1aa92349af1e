package arz.comone.live;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import arz.comone.AppTestRunner;
import arz.comone.TestWait;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.model.VideoDataModel;
import arz.comone.ui.rePlay.ReplaySDCardCryActivity;
import arz.comone.widget.ScrollTimeLine;
import cn.fuego.uush.R;

import static org.junit.Assert.assertTrue;

/** Job 4: SD-card replay lists the day's recordings on the time line and plays the replay stream. */
@RunWith(AppTestRunner.class)
public class SdCardReplayTest {
    private static final String DEVICE = "UUSH00A0B0C0D0E0F001";

    @After
    public void tearDown() {
        CameraManager.clearDevicesAndCameraItems();
    }

    @Test
    public void dayOfRecordingsIsListedAndReplayStreamPlays() {
        ViewDeviceJson device = LiveFixture.onlineDevice(DEVICE);
        ScrollTimeLine.videoList.clear();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplaySDCardCryActivity.class);
        intent.putExtra("device", device);
        intent.putExtra("eventTime", -1);
        ReplaySDCardCryActivity screen = Robolectric.buildActivity(ReplaySDCardCryActivity.class, intent).setup().get();

        TestWait.until(() -> !ScrollTimeLine.videoList.isEmpty(), 10000);
        for (VideoDataModel video : ScrollTimeLine.videoList) {
            assertTrue(video.toString(), video.getStartTime() > 0 && video.getEndTime() > video.getStartTime());
        }
        View loading = screen.findViewById(R.id.replay_loading_circle_progress);
        TestWait.until(() -> loading.getVisibility() != View.VISIBLE, 10000);
    }
}
