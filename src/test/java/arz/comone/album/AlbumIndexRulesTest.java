/*
 * Checks DDbUtils.saveOrUpdate and resetIndexCount against the database directly, with no screens.
 * Each save writes one AlbumJson and one AlbumIndexBean with the same user, device, type and path.
 * rows() reads back one user's index rows ordered by albumIndexId, so the assertions go by
 * position. USER carries System.nanoTime(), which keeps rows left by earlier runs in the same
 * database out of the results.
 */
package arz.comone.album;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import arz.comone.AppComOne;
import arz.comone.AppTestRunner;
import arz.comone.TestServer;
import arz.comone.beans.AlbumIndexBean;
import arz.comone.beans.AlbumJson;
import arz.comone.constant.AlbumTypeEnum;
import arz.comone.dao.DDbUtils;

import static org.junit.Assert.assertEquals;

/** DDbUtils' album index rules: one counted row per user, type and device; it follows the newest media; at zero it goes. */
@RunWith(AppTestRunner.class)
public class AlbumIndexRulesTest {
    /**
     * The nanoTime suffix makes the user name differ on every run.
     */
    private static final String USER = "rules" + System.nanoTime();

    private static void save(String device, String fishId, int type, String path) {
        save(USER, device, fishId, type, path);
    }

    private static void save(String user, String device, String fishId, int type, String path) {
        AlbumJson album = new AlbumJson();
        album.setUser_name(user);
        album.setDevice_id(device);
        album.setType(type);
        album.setPicPath(path);
        AlbumIndexBean index = new AlbumIndexBean();
        index.setAlbumIndexUserName(user);
        index.setAlbumIndexDeviceId(device);
        index.setAlbumFishID(fishId);
        index.setAlbumIndexType(type);
        index.setAlbumIndexPath(path);
        // One call stores the media entry and adds the index entry into an existing row when one
        // matches.
        DDbUtils.saveOrUpdate(album, index);
    }

    private static List<AlbumIndexBean> rows() throws Exception {
        return rows(USER);
    }

    private static List<AlbumIndexBean> rows(String user) throws Exception {
        return AppComOne.getInstance().getDbManager().selector(AlbumIndexBean.class)
                .where("albumIndexUserName", "=", user).orderBy("albumIndexId").findAll();
    }

    @Test
    public void indexCountsPerUserTypeAndDeviceAndGoesAtZero() throws Exception {
        TestServer.start();
        int pic = AlbumTypeEnum.PIC.getIntValue();
        // Five saves: two pictures for D1, two for D2 and one video for D1, so three groups with
        // counts 2, 2 and 1.
        save("D1", null, pic, "/a.jpg");
        save("D1", null, pic, "/b.jpg");
        save("D2", "FISH2", pic, "/c.jpg");
        save("D2", "FISH2", pic, "/d.jpg");
        save("D1", null, AlbumTypeEnum.VIDEO.getIntValue(), "/e.mp4");

        List<AlbumIndexBean> rows = rows();
        assertEquals(3, rows.size());
        assertEquals(2, rows.get(0).getAlbumIndexCount());
        // The merged row keeps the path of the newer save, /b.jpg and not /a.jpg.
        assertEquals("/b.jpg", rows.get(0).getAlbumIndexPath());
        assertEquals(2, rows.get(1).getAlbumIndexCount());
        assertEquals("/d.jpg", rows.get(1).getAlbumIndexPath());
        assertEquals(1, rows.get(2).getAlbumIndexCount());
        // Every media entry is kept; only the index rows are merged.
        assertEquals(5, AppComOne.getInstance().getDbManager().selector(AlbumJson.class)
                .where("user_name", "=", USER).count());

        // D1's picture row goes from 2 to 1 and stays, D2's goes from 2 to 0 and is removed, which
        // leaves the D1 picture row and the video row.
        DDbUtils.resetIndexCount(rows.get(0), -1);
        DDbUtils.resetIndexCount(rows.get(1), -2);
        rows = rows();
        assertEquals(2, rows.size());
        assertEquals(1, rows.get(0).getAlbumIndexCount());
        assertEquals(AlbumTypeEnum.VIDEO.getIntValue(), rows.get(1).getAlbumIndexType());
    }

    /** A device whose fish id became known later keeps its one row, and that row still counts. */
    @Test
    public void indexRowCountsWhenTheFishIdChanges() throws Exception {
        TestServer.start();
        int pic = AlbumTypeEnum.PIC.getIntValue();
        String user = USER + "fish";
        // The first save has no fish id and the second adds FISH3 for the same device, so one row
        // with count 2 and the newer path is expected.
        save(user, "D3", null, pic, "/f.jpg");
        save(user, "D3", "FISH3", pic, "/g.jpg");

        List<AlbumIndexBean> rows = rows(user);
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getAlbumIndexCount());
        assertEquals("/g.jpg", rows.get(0).getAlbumIndexPath());
    }
}
