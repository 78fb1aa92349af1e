/*
 * Tests the album tab against the database. saveSnapshot writes the same AlbumJson and
 * AlbumIndexBean pair that a snapshot of the live screen saves. The first test checks that two
 * snapshots show as one index row with a count of two and open a grid of two pictures. Deleting
 * one from the grid must remove its file and its AlbumJson row and lower the index count, and
 * opening the tab again must still give two rows, the first a time-lapse. The second test stores
 * 20 index rows and checks that the list shows 15 until it is scrolled to the end, when the other
 * 5 are added.
 */
package arz.comone.album;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import arz.comone.AppComOne;
import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.TestWait;
import arz.comone.beans.AlbumIndexBean;
import arz.comone.beans.AlbumJson;
import arz.comone.beans.UserJson;
import arz.comone.constant.AlbumTypeEnum;
import arz.comone.dao.DDbUtils;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.MainContainerInfo;
import arz.comone.ui.album.AlbumFragment;
import arz.comone.ui.album.AtyGridAlbumCommon2;
import arz.comone.utils.cache.AppCache;
import arz.comone.widget.CheckBoxPro;

import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Snapshots saved through DDbUtils show in the album index and grid; deleting them from the grid. The
 * album opened again lists the device's time-lapse once.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
    private static final String DEVICE = "UUSH00A0B0C0D0E0F001";

    /** What a snapshot of the live screen saves (VideoRecordWithMp4 / RecordItem). */
    private static void saveSnapshot(UserJson user, long mills, String path) {
        AlbumJson album = new AlbumJson();
        album.setDevice_id(DEVICE);
        album.setDevice_name("Camera");
        album.setAlbumJsonIsReceived(true);
        album.setUser_name(user.getUser_name());
        album.setEventTimeMills(mills);
        album.setAlbum_date("2024-06-01");
        // The time text ends in the last digit of mills, so the two snapshots get distinct times,
        // e.g. a mills value ending in 1 gives "10:00:01".
        album.setAlbum_time("10:00:0" + (mills % 10));
        album.setType(AlbumTypeEnum.PIC.getIntValue());
        album.setPicPath(path);
        AlbumIndexBean index = new AlbumIndexBean();
        index.setEventTimeMills(mills);
        index.setAlbumIndexDate("2024-06-01");
        // The index row takes the album's own time text, so the two entries agree.
        index.setAlbumIndexTime(album.getAlbum_time());
        index.setAlbumIndexIsReceived(true);
        index.setAlbumIndexPath(path);
        index.setAlbumIndexType(AlbumTypeEnum.PIC.getIntValue());
        index.setAlbumIndexUserName(user.getUser_name());
        index.setAlbumIndexDeviceId(DEVICE);
        index.setAlbumIndexDeviceName("Camera");
        DDbUtils.saveOrUpdate(album, index);
    }

    @Test
    public void snapshotsShowInIndexAndGridAndDeleteFromGrid() throws Exception {
        UserJson user = AlbumUser.logIn("UUSH00A0B0C0D0E0F003");
        // Both pictures go in the app's screenshot folder, the place a snapshot saves to.
        String dir = AppCache.getInstance().getScreenPath() + File.separator;
        // Two files made with different colour arguments; first must survive the delete and second
        // must go.
        String first = AlbumUser.picture(dir + "SHOT_PIC_1.jpg", 0xffff0000);
        String second = AlbumUser.picture(dir + "SHOT_PIC_2.jpg", 0xff00ff00);
        saveSnapshot(user, 1717221600001L, first);
        saveSnapshot(user, 1717221600002L, second);

        // the snapshots' row after the time-lapse row of the other device ("Desk lamp")
        MainContainerAty main = AlbumUser.mainTab(MainContainerInfo.getIndexByClass(AlbumFragment.class));
        ListView index = (ListView) main.findViewById(R.id.album_list_view);
        // Two rows, the other device's time-lapse and the snapshots' merged row at position 1.
        TestWait.until(() -> index.getAdapter().getCount() == 2, 10000);
        View row = index.getAdapter().getView(1, null, index);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.item_album_index_device_name_tv)).getText().toString());
        // The two saves have merged into one row whose count text contains 2.
        assertTrue(((TextView) row.findViewById(R.id.item_album_type_total_tv)).getText().toString().contains("2"));

        row.findViewById(R.id.item_album_content_image_view).performClick();
        // Clicking the row's image starts the grid screen, and TestUser.follow builds it from that
        // intent.
        AtyGridAlbumCommon2 aty = TestUser.follow(main, AtyGridAlbumCommon2.class);
        TestWait.until(() -> AlbumUser.items(aty, R.id.album_item_grid_content_iv).size() == 2, 10000);

        // edit mode, tick the newest picture, confirm the delete
        TestUser.click(aty, R.id.album_grid_title_delete_btn);
        ((CheckBoxPro) AlbumUser.items(aty, R.id.album_item_grid_check_box).get(0)).setChecked(true);
        // Grid item 0 is the newer snapshot, second, so after the confirm its file must be gone
        // and first kept.
        TestUser.click(aty, R.id.album_grid_confirm_delete_img_btn);
        TestUser.latestPopup().findViewById(R.id.dialog_confirm_btn).performClick();

        TestWait.until(() -> AlbumUser.items(aty, R.id.album_item_grid_content_iv).size() == 1, 10000);
        assertFalse(new File(second).exists());
        assertTrue(new File(first).exists());
        List<AlbumJson> left = AppComOne.getInstance().getDbManager().selector(AlbumJson.class)
                .where("user_name", "=", user.getUser_name()).findAll();
        assertEquals(1, left.size());
        assertEquals(first, left.get(0).getPicPath());
        // The PIC index row counts one after the delete.
        assertEquals(1, AppComOne.getInstance().getDbManager().selector(AlbumIndexBean.class)
                .where("albumIndexUserName", "=", user.getUser_name()).and("albumIndexType", "=", AlbumTypeEnum.PIC.getIntValue())
                .findFirst().getAlbumIndexCount());

        // the album opened a second time (as at the next start) still lists one time-lapse row
        ListView again = (ListView) AlbumUser.mainTab(MainContainerInfo.getIndexByClass(AlbumFragment.class)).findViewById(R.id.album_list_view);
        long settled = System.currentTimeMillis() + 2000;
        // There is no condition to wait for here, so AlbumUser.until is polled for about two
        // seconds of wall time, giving any late load the chance to add rows before the count is
        // read.
        AlbumUser.until(() -> System.currentTimeMillis() > settled);
        assertEquals(2, again.getAdapter().getCount());
        // The time-lapse row still comes first.
        assertEquals(AlbumTypeEnum.BRINNO.getIntValue(), ((AlbumIndexBean) again.getAdapter().getItem(0)).getAlbumIndexType());
    }

    @Test
    public void entriesPastTheFirstPageLoadWhenScrolledToTheEnd() {
        UserJson user = AlbumUser.logIn();
        // Twenty index rows for twenty distinct devices, so no two merge; the index list needs no
        // media entries.
        for (int i = 0; i < 20; i++) {
            AlbumIndexBean index = new AlbumIndexBean();
            index.setAlbumIndexUserName(user.getUser_name());
            index.setAlbumIndexDeviceId("DEV" + i);
            index.setAlbumIndexDeviceName("Camera " + i);
            index.setAlbumIndexType(AlbumTypeEnum.PIC.getIntValue());
            DDbUtils.saveObj(index);
        }

        MainContainerAty main = AlbumUser.mainTab(MainContainerInfo.getIndexByClass(AlbumFragment.class));
        ListView index = (ListView) main.findViewById(R.id.album_list_view);
        // The first page shows 15 rows.
        AlbumUser.until(() -> index.getAdapter().getCount() == 15);
        // scrolled to the last row, the next page is appended
        index.setSelection(14);
        // The other 5 come with the next page.
        AlbumUser.until(() -> index.getAdapter().getCount() == 20);
    }
}
