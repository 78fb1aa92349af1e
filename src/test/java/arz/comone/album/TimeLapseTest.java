/*
 * Signs in with a single device, opens the album tab on MainContainerAty and waits until its list
 * holds the one time-lapse entry. The entry's fields and its row views are checked before the
 * row's image is clicked. The started intent then builds LocalMediaPlayActivity, which downloads
 * and unpacks the archive and loads a GIF into a WebView. The test compares that GIF with the
 * frames unpacked into the cache folder.
 */
package arz.comone.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import arz.comone.AppTestRunner;
import arz.comone.beans.AlbumIndexBean;
import arz.comone.constant.AlbumTypeEnum;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.MainContainerInfo;
import arz.comone.ui.album.AlbumFragment;
import arz.comone.ui.album.LocalMediaPlayActivity;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album tab fetches the time-lapse files of the user's devices and lists them, not yet
 * received; tapping one fetches its archive from the camera, unpacks it and shows the GIF made of its frames.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeLapseTest {

    @Test
    public void timeLapseRowBecomesAGif() {
        // The device id given here is the one the album entry must report back.
        AlbumUser.logIn("UUSH00A0B0C0D0E0F003");

        // The tab index is looked up from the fragment class, so the test keeps working if the tab
        // order changes.
        MainContainerAty main = AlbumUser.mainTab(MainContainerInfo.getIndexByClass(AlbumFragment.class));
        ListView list = (ListView) main.findViewById(R.id.album_list_view);
        // One entry means the list holds exactly the time-lapse file of this single device.
        AlbumUser.until(() -> list.getAdapter().getCount() == 1);

        AlbumIndexBean tam = (AlbumIndexBean) list.getAdapter().getItem(0);
        assertEquals(AlbumTypeEnum.BRINNO.getIntValue(), tam.getAlbumIndexType());
        assertEquals("UUSH00A0B0C0D0E0F003", tam.getAlbumIndexDeviceId());
        // The file has not been fetched from the camera yet, so the row starts out as not
        // received.
        assertFalse(tam.isAlbumIndexIsReceived());
        assertTrue(tam.getAlbumIndexPath().endsWith(".gif.tar"));
        // Passing null as the convertView makes the adapter inflate a new row, which gives the
        // test views it can read and click.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Desk lamp", ((TextView) row.findViewById(R.id.item_album_index_device_name_tv)).getText().toString());
        assertEquals("07:00:00", ((TextView) row.findViewById(R.id.item_album_index_time_tv)).getText().toString());

        // Clicking the row's image starts the player, and the test builds it from the intent taken
        // from the main screen's shadow.
        row.findViewById(R.id.item_album_content_image_view).performClick();
        LocalMediaPlayActivity play = Robolectric.buildActivity(LocalMediaPlayActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WebView gif = (WebView) play.findViewById(R.id.local_play_brinno_web_view);
        // A URL set on the WebView marks the end of the fetch, unpack and GIF steps.
        AlbumUser.until(() -> shadowOf(gif).getLastLoadedUrl() != null);
        // When the GIF is shown, the progress ring has been hidden.
        assertEquals(View.GONE, play.findViewById(R.id.local_play_brinno_cycle_progress).getVisibility());
        String path = shadowOf(gif).getLastLoadedUrl().substring("file://".length());
        assertTrue(path.endsWith(".gif"));
        // the GIF is made of the frames unpacked from the camera's archive
        File[] frames = new File(AppCache.getInstance().getCachePath(), "tam_20240603_0700").listFiles();
        // More than one frame file means the archive really was unpacked into a sequence.
        assertTrue(frames.length > 1);
        Bitmap first = BitmapFactory.decodeFile(path);
        // Decoding the GIF gives its first frame, which has to be as wide as the first unpacked
        // frame.
        assertEquals(BitmapFactory.decodeFile(frames[0].getAbsolutePath()).getWidth(), first.getWidth());
    }
}
