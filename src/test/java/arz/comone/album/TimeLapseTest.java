package arz.comone.album;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import arz.comone.AppTestRunner;
import arz.comone.beans.AlbumIndexBean;
import arz.comone.constant.AlbumTypeEnum;
import arz.comone.ui.MainContainerInfo;
import arz.comone.ui.album.AlbumFragment;

import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 5: the album tab fetches the time-lapse files of the user's devices and lists them, not yet received. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeLapseTest {

    @Test
    public void albumListsTimeLapseFilesFromServer() {
        AlbumUser.logIn("UUSH00A0B0C0D0E0F003");

        ListView list = (ListView) AlbumUser.mainTab(MainContainerInfo.getIndexByClass(AlbumFragment.class)).findViewById(R.id.album_list_view);
        AlbumUser.until(() -> list.getAdapter().getCount() == 1);

        AlbumIndexBean tam = (AlbumIndexBean) list.getAdapter().getItem(0);
        assertEquals(AlbumTypeEnum.BRINNO.getIntValue(), tam.getAlbumIndexType());
        assertEquals("UUSH00A0B0C0D0E0F003", tam.getAlbumIndexDeviceId());
        assertFalse(tam.isAlbumIndexIsReceived());
        assertTrue(tam.getAlbumIndexPath().endsWith("/files/tam_1.gif"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Desk lamp", ((TextView) row.findViewById(R.id.item_album_index_device_name_tv)).getText().toString());
        assertEquals("07:00:00", ((TextView) row.findViewById(R.id.item_album_index_time_tv)).getText().toString());
    }
}
