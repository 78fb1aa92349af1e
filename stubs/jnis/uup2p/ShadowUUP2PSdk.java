/*
 * Stand-in for the older camera device SDK behind arz.comone.dep4shark.UUP2PSdk (its native
 * library is not available): a Robolectric shadow that gives plain Java bodies to the natives the
 * app calls on the time-lapse path. src/test/resources/robolectric.properties instruments the
 * package arz.comone.dep4shark and names this shadow; the natives it leaves out answer 0 or null.
 * - P2PNetClientSdkInit and P2PLoginNvs succeed (0); no connection is opened.
 * - P2PNetClientGetFile writes at the destination the archive the camera holds for the time-lapse
 *   file it is asked for ("/.../NAME.gif.tar"): a tar of the folder NAME (the file name before its
 *   first dot) with a few plain JPEG frames, one colour each.
 */
package jnis.uup2p;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import arz.comone.dep4shark.UUP2PSdk;
import arz.comone.p2pcry.P2PMsgReturnCallBack;

@Implements(UUP2PSdk.class)
public class ShadowUUP2PSdk {
    private static final int FRAMES = 4;

    @Implementation
    protected int P2PNetClientSdkInit(byte[] userId, int clientType, int port, byte[] serverIp, byte[] key, int option) {
        return 0;
    }

    @Implementation
    protected int P2PLoginNvs(byte[] nvsId, int connectMode, int isReconnect, byte[] userName, byte[] userPassword,
                              int timeOut, P2PMsgReturnCallBack msgDataCallBack) {
        return 0;
    }

    @Implementation
    protected int P2PNetClientGetFile(byte[] nvsId, byte[] srcFileName, byte[] dstFileName, int outTime) {
        String src = cString(srcFileName);
        String folder = src.substring(src.lastIndexOf('/') + 1).split("\\.")[0];
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new FileOutputStream(cString(dstFileName)))) {
            tar.putArchiveEntry(new TarArchiveEntry(folder + "/"));
            tar.closeArchiveEntry();
            for (int i = 0; i < FRAMES; i++) {
                Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.rgb(60 * i, 120, 240 - 60 * i));
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                TarArchiveEntry entry = new TarArchiveEntry(folder + "/" + folder + "_" + (i + 1) + ".jpg");
                entry.setSize(jpeg.size());
                tar.putArchiveEntry(entry);
                jpeg.writeTo(tar);
                tar.closeArchiveEntry();
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The zero-terminated C string that UUP2PSdk passes, as a Java string. */
    private static String cString(byte[] bytes) {
        return new String(bytes, 0, bytes.length - 1);
    }
}
