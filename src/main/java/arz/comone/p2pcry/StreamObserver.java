package arz.comone.p2pcry;

/**
 * Receives what the stream items decode. Called on the stream item's own worker thread, so an
 * implementation that touches views must hand the data over to the UI thread itself.
 */
public interface StreamObserver {

    /**
     * One decoded picture in YUV 4:2:0 planar layout (Y plane, then U, then V).
     *
     * @param sender the stream item that decoded it
     * @param yuv    the picture; the array is reused for the next frame, so copy what is kept
     * @param width  picture width
     * @param height picture height
     * @param userID the drawer slot the stream was started for
     */
    void OnYUVData(Object sender, byte[] yuv, int width, int height, int userID);

    /**
     * Decoded audio: 16-bit little-endian mono PCM at 8000 Hz, len bytes from the start of data.
     */
    void OnAudioData(Object sender, byte[] data, int len, int userID);
}
