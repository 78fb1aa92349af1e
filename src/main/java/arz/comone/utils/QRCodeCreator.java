package arz.comone.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码图片生成（ZXing）
 */
public class QRCodeCreator {

    /** Side of the square picture, in pixels. */
    private static final int QR_SIZE = 500;

    /** Quiet zone around the code, in modules, when none is given. */
    private static final int DEFAULT_MARGIN = 1;

    /**
     * 生成黑码白底的二维码
     *
     * @param content 内容（UTF-8）
     */
    public static Bitmap create(String content) throws WriterException {
        return create(content, Color.BLACK, Color.WHITE, DEFAULT_MARGIN);
    }

    /**
     * 生成二维码
     *
     * @param content    内容（UTF-8）
     * @param foreground 码点颜色
     * @param background 底色
     * @param margin     四周留白，单位为码点（模块）
     * @return a QR_SIZE x QR_SIZE bitmap
     * @throws WriterException content is empty or too long for a QR code
     */
    public static Bitmap create(String content, int foreground, int background, int margin)
            throws WriterException {
        if (content == null || content.length() == 0) {
            throw new WriterException("QR content is empty");
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? foreground : background;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
