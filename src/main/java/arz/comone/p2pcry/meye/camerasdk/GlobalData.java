package arz.comone.p2pcry.meye.camerasdk;

/**
 * Sizes shared by the stream items.
 */
public class GlobalData {
    /**
     * Largest frame a stream item accepts, in bytes. The decoded-picture buffer is three times
     * this, which holds a 1920x1080 YUV 4:2:0 picture (3,110,400 bytes).
     */
    public static final int MAX_BUFFER_SIZE = 1024 * 1024;

    private GlobalData() {
    }
}
