/*
 * Logs in an album user with two devices, starts the download service and opens the steward tab,
 * then waits for its list to hold two rows. Each row's AlbumIndexBean is put in a map by device
 * id. The map is then used to check type, fish id and date, and that the file at the row's path is
 * not empty, which shows the picture was downloaded. pickType opens the type filter popup and
 * clicks a row by position, so the same list is filtered down to one row and then back to two.
 */
package arz.comone.album;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.beans.AlbumIndexBean;
import arz.comone.constant.AlbumTypeEnum;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.MainContainerInfo;
import arz.comone.ui.album.StewardFragment;

import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The steward tab loads the alarms and face alarms of the user's devices, downloads their pictures and lists them. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmTest {

    @Test
    public void stewardLoadsAlarmsDownloadsPicturesAndListsThem() {
        // Two device ids go to AlbumUser.logIn, and each gives one row below.
        AlbumUser.logIn("UUSH00A0B0C0D0E0F002", "UUZG92W4P4Z9I7D6H849");
        // This service fetches the pictures, and the file length checks below depend on it.
        AlbumUser.startDownloadService();

        MainContainerAty main = AlbumUser.mainTab(MainContainerInfo.getIndexByClass(StewardFragment.class));
        ListView list = (ListView) main.findViewById(R.id.album_list_view);
        AlbumUser.until(() -> list.getAdapter().getCount() == 2);

        // Kept by device id, because the order of the rows is not asserted.
        Map<String, AlbumIndexBean> byDevice = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            AlbumIndexBean bean = (AlbumIndexBean) list.getAdapter().getItem(i);
            byDevice.put(bean.getAlbumIndexDeviceId(), bean);
            // length() is 0 for a missing file, so this shows the picture exists and has content.
            assertTrue(new File(bean.getAlbumIndexPath()).length() > 0);
        }
        assertEquals(AlbumTypeEnum.ALARM_PIC_TYPE.getIntValue(), byDevice.get("UUSH00A0B0C0D0E0F002").getAlbumIndexType());
        assertEquals("FISH00A0B0C0002", byDevice.get("UUSH00A0B0C0D0E0F002").getAlbumFishID());
        assertEquals(AlbumTypeEnum.FACE_DETECT_PIC.getIntValue(), byDevice.get("UUZG92W4P4Z9I7D6H849").getAlbumIndexType());
        assertEquals("2024-06-02", byDevice.get("UUZG92W4P4Z9I7D6H849").getAlbumIndexDate());
        // Builds a fresh view for the first row to read its count text; contains("1") is a loose
        // check on that count.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.item_album_type_total_tv)).getText().toString().contains("1"));

        // the type filter: "alarm pictures" keeps one row, "all alarms" (its first row) both again
        pickType(main, 1);
        AlbumUser.until(() -> list.getAdapter().getCount() == 1);
        pickType(main, 0);
        AlbumUser.until(() -> list.getAdapter().getCount() == 2);
        assertEquals(main.getString(R.string.media_file_filter_type_show_all_alarm),
                ((TextView) main.findViewById(R.id.album_filter_type_name_text_view)).getText().toString());
    }

    private static void pickType(MainContainerAty main, int row) {
        main.findViewById(R.id.album_filter_by_type_l_layout_btn).performClick();
        ListView types = (ListView) TestUser.latestPopup().findViewById(R.id.album_type_filter_list_view);
        // A null view, with the row used as both position and id, is enough to reach the popup's
        // item listener.
        types.performItemClick(null, row, row);
    }
}
