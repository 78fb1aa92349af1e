package arz.comone.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import arz.comone.AppComOne;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 保存图片到文件。The format follows the file name: ".png" is written as PNG, anything else as
     * JPEG (quality 100). Missing parent folders are created and an existing file is overwritten.
     *
     * @param bitmap   图片
     * @param fullPath 文件全路径
     * @return the file at fullPath; when the bitmap is null or writing fails it is logged, and the
     * file may then be missing
     */
    public static File savePicture(Bitmap bitmap, String fullPath) {
        File file = new File(fullPath);
        if (bitmap == null) {
            Llog.error("保存图片失败, bitmap 为空: " + fullPath);
            return file;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Llog.error("创建文件夹失败: " + parent.getAbsolutePath());
        }
        Bitmap.CompressFormat format = fullPath.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(format, 100, out);
            out.flush();
        } catch (IOException e) {
            Llog.error("保存图片失败: " + fullPath + ", " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Llog.error("关闭文件失败: " + e);
                }
            }
        }
        return file;
    }

    /**
     * 删除文件；路径为空或文件不存在时什么也不做
     *
     * @return true when the file is gone afterwards
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }
        boolean deleted = file.delete();
        Llog.debug("删除文件:" + filePath + ", 结果:" + deleted);
        return deleted;
    }

    /**
     * 删除一组文件，空路径跳过
     *
     * @return the number of files that are gone afterwards
     */
    public static int deleteFile(List<String> filePathList) {
        int count = 0;
        if (filePathList == null) {
            return count;
        }
        for (String path : filePathList) {
            if (deleteFile(path)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 通知系统媒体库扫描该文件，使相册等应用能看到它
     */
    public static void refreshFileSystemViaFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(filePath)));
        AppComOne.getInstance().sendBroadcast(intent);
    }
}
