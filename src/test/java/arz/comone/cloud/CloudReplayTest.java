/*
 * Drives the cloud replay screen under Robolectric against the TestServer's storage. A user signed
 * in with the seed's cloud device reaches the replay screen either through the device list and
 * detail screen or straight from an intent carrying the device and its first order. Each test
 * waits on the per-day event count text before reading the list, since the listing loads
 * asynchronously. Playback goes through one cached m3u8 file, and a download ends as one merged
 * file with an album database row, compared byte for byte with the storage's .ts objects.
 */
package arz.comone.cloud;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xutils.ex.DbException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import arz.comone.AppComOne;
import arz.comone.AppTestRunner;
import arz.comone.TestServer;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.album.AlbumUser;
import arz.comone.beans.AlbumJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.cloud.CloudDeviceDetailAty;
import arz.comone.ui.cloud.aliyun.AliyunM3u8Obj;
import arz.comone.ui.cloud.aliyun.ReplayCloudActivity;
import arz.comone.ui.cloud.aliyun.ReplayCloudAdapter;
import arz.comone.utils.FileUtil;
import arz.comone.utils.cache.AppCache;
import arz.comone.widget.WidgetRulesTest;
import cn.fuego.uush.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Cloud replay of a device's order, from the device row's Cloud button, on the storage
 * replacement's recordings (three today for the seed's cloud device): listed, one played,
 * downloaded and deleted; a day without recordings shows "no events".
 */
@RunWith(AppTestRunner.class)
public class CloudReplayTest {

    @Test
    public void todaysRecordingsAreListedPlayedDownloadedAndDeleted() throws Exception {
        // The device list is then expected to hold exactly one row, the signed-in cloud device,
        // which the wait below relies on.
        TestUser.signIn(CloudFixture.CLOUD_DEVICE);
        // Started before any download is asked for; the download further down is awaited through
        // AlbumUser.until.
        AlbumUser.startDownloadService();
        MainContainerAty main = Robolectric.buildActivity(MainContainerAty.class).setup().get();
        ListView rows = main.findViewById(R.id.camera_list2);
        TestWait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000);
        // The row is built straight from the adapter, so no layout pass is needed before clicking
        // its Cloud button.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_camera_cloud_btn).performClick();
        CloudDeviceDetailAty detail = TestUser.follow(main, CloudDeviceDetailAty.class);
        View replay = detail.findViewById(R.id.cloud_detail_replay_btn);
        // Waited for because the replay button is hidden until the detail screen has loaded.
        TestWait.until(() -> replay.getVisibility() == View.VISIBLE, 10000);
        replay.performClick();
        ReplayCloudActivity screen = TestUser.follow(detail, ReplayCloudActivity.class);
        // Three is today's recording count for the seed's cloud device; the recycler view is read
        // only after this text shows it.
        waitForEvents(screen, 3);

        ReplayCloudAdapter adapter = (ReplayCloudAdapter) ((RecyclerView) screen.findViewById(R.id.replay_cloud_recycler_view)).getAdapter();
        AliyunM3u8Obj video = adapter.getDatas().get(0);
        File m3u8 = new File(AppCache.getInstance().getCloudM3u8CacheFilePath());
        // ShadowMediaPlayer needs media info registered for the exact data source it will get,
        // here the cached m3u8 file's URI; a 6000 ms duration is given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(m3u8).toString()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        AlbumUser.items(screen, R.id.replay_item_cloud_video_preview_iv).get(0).performClick();
        TextView length = screen.findViewById(R.id.replay_cloud_total_length_tv);
        // 6000 ms is 6 s, shown as minutes and seconds, so the total length reads 00:06.
        TestWait.until(() -> "00:06".equals(length.getText().toString()), 10000);
        // The cached playlist's http lines must be exactly the first video's segment URLs, in the
        // same order.
        assertEquals(video.getTsUrls(), Files.readAllLines(m3u8.toPath()).stream().filter(l -> l.startsWith("http")).collect(Collectors.toList()));

        // The click starts the download of the picked video, which ends in one album row whose
        // videoPath is the merged file.
        TestUser.click(screen, R.id.replay_cloud_definition_switch_btn_test);
        File merged = new File(AppCache.getInstance().getCloudVideoFilePath(video));
        AlbumUser.until(() -> albumRows(merged) == 1);
        String folder = video.getBucketName() + "/" + video.getFolderPrefix();
        ByteArrayOutputStream segments = new ByteArrayOutputStream();
        // The expected bytes are the .ts objects under the video's folder joined in the map's
        // iteration order, so this holds only if that order is the segment order.
        for (Map.Entry<String, byte[]> object : TestServer.storage().objects(folder).entrySet()) {
            if (object.getKey().endsWith(".ts")) {
                segments.write(object.getValue());
            }
        }
        assertArrayEquals(segments.toByteArray(), Files.readAllBytes(merged.toPath()));
        // asked again after a download that stopped before its last segment: that one is fetched
        assertTrue(new File(AppCache.getInstance().getCloudTsCacheFilePath(video, 2)).delete() && merged.delete());
        TestUser.click(screen, R.id.replay_cloud_definition_switch_btn_test);
        // Completion is awaited by size, not by album rows, because the first download's row is
        // already there.
        AlbumUser.until(() -> merged.length() == segments.size());
        assertArrayEquals(segments.toByteArray(), Files.readAllBytes(merged.toPath()));

        // Deleting the played video must take it off the list, three rows to two, and remove every
        // object in its folder.
        TestUser.click(screen, R.id.replay_cloud_delete_video_btn);
        TestUser.latestPopup().findViewById(R.id.dialog_confirm_btn).performClick();
        TestWait.until(() -> adapter.getDatas().size() == 2, 10000);
        assertTrue(TestServer.storage().objects(folder).isEmpty());
    }

    /**
     * Builds the exact text the screen shows for count: the no-event string for 0, else the total
     * format filled with count; up to 30 s is allowed for the listing.
     */
    private static void waitForEvents(ReplayCloudActivity screen, int count) {
        TextView events = screen.findViewById(R.id.replay_cloud_event_count_per_day_tv);
        String expected = count == 0 ? screen.getString(R.string.replay_cloud_no_event) : String.format(screen.getString(R.string.replay_cloud_event_total), count);
        TestWait.until(() -> expected.equals(events.getText().toString()), 30000);
    }

    /**
     * Counts album rows for the merged file's absolute path; DbException becomes an AssertionError
     * so this can be called inside a lambda.
     */
    private static long albumRows(File merged) {
        try {
            return AppComOne.getInstance().getDbManager().selector(AlbumJson.class).where("videoPath", "=", merged.getAbsolutePath()).count();
        } catch (DbException e) {
            throw new AssertionError(e);
        }
    }

    /** A day picked in ReplayCalendarPicker is listed under that date, whatever the phone's zone; it has no recordings. */
    @Test
    public void pickedDayKeepsItsDateInAnotherZone() {
        TimeZone saved = TimeZone.getDefault();
        // Shanghai is ahead of UTC: local midnight on the 5th is 16:00 UTC on the 4th, so the
        // picked day must not slip back when converted.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            ReplayCloudActivity screen = openReplay(3);
            TextView dateBtn = (TextView) screen.findViewById(R.id.replay_cloud_calendar_pick_btn_tv);
            dateBtn.performClick();

            // Month 0 is January, as the assertion of 2018-01-05 below shows.
            WidgetRulesTest.tapDay(TestUser.latestPopup(), 2018, 0, 5);
            assertEquals("2018-01-05", dateBtn.getText().toString());
            waitForEvents(screen, 0);
        } finally {
            // The default zone is restored even when an assertion fails, so later tests in the
            // same JVM are unaffected.
            TimeZone.setDefault(saved);
        }
    }

    /** The replay screen of the seed's cloud device, opened from its order, once its day is listed. */
    private static ReplayCloudActivity openReplay(int events) {
        ViewDeviceJson device = TestUser.signIn(CloudFixture.CLOUD_DEVICE)[0];
        // The device and its first running order go in as extras, skipping the list and detail
        // screens.
        Intent intent = CloudFixture.deviceIntent(ReplayCloudActivity.class, device)
                .putExtra("cloud_order", CloudFixture.orders(device).get(0));
        ReplayCloudActivity screen = Robolectric.buildActivity(ReplayCloudActivity.class, intent).setup().get();
        waitForEvents(screen, events);
        return screen;
    }

    /** The storage's "bucket/device/day/" of the seed's cloud device today. */
    private static String todaysFolder() {
        // Storage keys run bucket/device/day/..., the day being today's UTC date in LocalDate's
        // yyyy-MM-dd form.
        String day = "/" + CloudFixture.CLOUD_DEVICE + "/" + LocalDate.now(ZoneOffset.UTC) + "/";
        for (String key : TestServer.storage().objects("").keySet()) {
            if (key.contains(day)) {
                // Returns the key's prefix up to and including the day part, so the bucket name
                // comes from the storage rather than being built here.
                return key.substring(0, key.indexOf(day) + day.length());
            }
        }
        // Reached when no stored key has the cloud device's folder for today's UTC date.
        throw new AssertionError("no recording today");
    }

    /** More recordings in a day than one listing holds (1000): the rest are listed once, when the list reaches its end. */
    @Test
    public void dayOfMoreThanAPageListsTheRestOnceAtTheEnd() {
        // A fresh TestServer, so the 1000 added recordings start from the seed only.
        TestServer.start();
        String folder = todaysFolder();
        // Seconds at today's UTC midnight; the added folders are named dayStart plus 0 to 999, so
        // they never collide with each other.
        long dayStart = LocalDate.now(ZoneOffset.UTC).toEpochDay() * 86400;
        for (int i = 0; i < 1000; i++) {
            TestServer.storage().objects(folder).put(folder + (dayStart + i) + "/kwlive.m3u8", new byte[0]);
        }
        // Distinct folders, from keys with the file name cut off, counted rather than assumed;
        // with the three seed folders apart from the added ones this is 1003.
        int folders = (int) TestServer.storage().objects(folder).keySet().stream().map(k -> k.substring(0, k.lastIndexOf('/'))).distinct().count();
        // The first listing shows 1000 events, one listing's worth, not the total.
        ReplayCloudActivity screen = openReplay(1000);

        RecyclerView list = screen.findViewById(R.id.replay_cloud_recycler_view);
        // Reaching the list's end is what asks for the rest.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitForEvents(screen, folders);
        List<AliyunM3u8Obj> listed = ((ReplayCloudAdapter) list.getAdapter()).getDatas();
        // As many distinct object keys as folders means no recording was listed twice, and an item
        // count of the same number leaves no footer row.
        assertEquals(folders, listed.stream().map(AliyunM3u8Obj::getObjKey).distinct().count());
        assertEquals(folders, list.getAdapter().getItemCount());
    }

    /** Rows keep their place after a removal: a later row picked is the one marked, and removing the last row also takes the footer. */
    @Test
    public void removedRowsLeaveTheMarkAndTheFooterRight() {
        ReplayCloudActivity screen = openReplay(3);
        RecyclerView list = screen.findViewById(R.id.replay_cloud_recycler_view);
        ReplayCloudAdapter adapter = (ReplayCloudAdapter) list.getAdapter();
        // Copied before cleanDatas, which empties the adapter's data.
        List<AliyunM3u8Obj> videos = new ArrayList<>(adapter.getDatas());
        adapter.cleanDatas();
        // Two videos plus a footer give the three children asserted below.
        adapter.appendCloudVideos(videos.subList(0, 2));
        // Called for its side effect of bringing the list's children up to date before they are
        // counted.
        AlbumUser.items(screen, R.id.replay_cloud_recycler_view);
        assertEquals(3, list.getChildCount());

        adapter.remove(videos.get(0));
        AlbumUser.items(screen, R.id.replay_cloud_recycler_view);
        File m3u8 = new File(AppCache.getInstance().getCloudM3u8CacheFilePath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(m3u8).toString()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        // After the first video's removal the second sits at position 0; picking it must mark this
        // row, not the position it held before.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.replay_item_cloud_video_preview_iv).performClick();
        AlbumUser.items(screen, R.id.replay_cloud_recycler_view);
        View picked = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.replay_item_cloud_video_preview_iv);
        // A marked row's preview background is the selector colour.
        assertEquals(screen.getResources().getColor(R.color.cloud_video_border_selector), ((ColorDrawable) picked.getBackground()).getColor());

        // Removing the remaining video must leave zero items, the footer included, so position 0
        // has no holder.
        adapter.remove(videos.get(1));
        AlbumUser.items(screen, R.id.replay_cloud_recycler_view);
        assertEquals(0, adapter.getItemCount());
        assertNull(list.findViewHolderForAdapterPosition(0));
    }

    /** FileUtil's stream merge joins the files in order and passes over an empty one. */
    @Test
    public void streamMergePassesOverAnEmptyFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "parts");
        dir.mkdirs();
        // A zero-byte file in the middle: the output must be abc followed directly by de.
        File[] parts = {new File(dir, "a"), new File(dir, "empty"), new File(dir, "b")};
        Files.write(parts[0].toPath(), "abc".getBytes());
        Files.write(parts[1].toPath(), new byte[0]);
        Files.write(parts[2].toPath(), "de".getBytes());
        // Runs on a daemon thread with a 5 s join, so a merge that never returns fails the
        // assertion instead of stalling the run.
        Thread merge = new Thread(() -> new FileUtil().mergeFilesByStream(parts));
        merge.setDaemon(true);
        merge.start();
        merge.join(5000);
        assertFalse("the merge hangs", merge.isAlive());
        // The merge writes into a Recorder folder on external storage, and exactly one output file
        // is expected there.
        File[] out = new File(Environment.getExternalStorageDirectory().getCanonicalFile(), "Recorder").listFiles();
        assertEquals(1, out.length);
        assertEquals("abcde", new String(Files.readAllBytes(out[0].toPath())));
    }
}
