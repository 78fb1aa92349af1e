/*
 * Static helpers cover image and audio file jobs: listing a folder's .jpg files in name order,
 * encoding such files into a GIF, concatenating files, saving a Bitmap, deleting files and asking
 * the media scanner to index a file. The GIF path runs getFileListInPath, then createGifByFiles,
 * which passes each file through decodeFileToBitmap so frames are shrunk before encoding. The two
 * instance merge methods read the shared tempFiles list and write into a new timestamped .amr file
 * that getFile places in a Recorder folder on external storage.
 */
package arz.comone.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import arz.comone.AppComOne;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具类
 */

public class FileUtil {


    //获取指定目录下的 所有jpg文件列表
    public static List<File> getFileListInPath(String path){
        // The list stays empty when the folder holds no files or no .jpg files.
        List<File> fileList = new ArrayList<>();

        File vfile = new File(path);
        File[] files = vfile.listFiles();
        Llog.debug("扫描 得到文件数量:"+files.length);
        if(files.length > 0) {

            for (File file : files) {
                // Subfolders are skipped, not scanned.
                if(file.isDirectory())
                   continue;

                // The name is trimmed and lower-cased first, so "A.JPG " matches, while ".jpeg"
                // does not.
                if(file.getName().trim().toLowerCase().endsWith(".jpg")) {
                    fileList.add(file);
                    Llog.debug("文件名:" + file.getName() + "  ;文件路径:" + file.getAbsolutePath());
                }

            }

            // File compares by path text, so frame order follows names character by character:
            // "img_10.jpg" sorts before "img_2.jpg".
            Collections.sort(fileList);
        }
        return fileList;
    }


    /**
     * 将jpg文件 合并成  gif动图
     * @param files  jpg文件列表
     * @param time   间隔时间
     * @return  true 成功
     */
    public static boolean createGifByFiles(List<File> files, String dstPath,int time, int repeatNum ){
        boolean isSuccess = true;
        Llog.debug("目标文件夹路径: " + dstPath);
        try {
            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(dstPath));
            AnimatedGifEncoder animatedGifEncoder = new AnimatedGifEncoder();
            animatedGifEncoder.start(outputStream);//start()方法要放在最开头，

            animatedGifEncoder.setRepeat(repeatNum);//循环播放   0是无限循环， -1无重复播放


            // Every frame gets the same delay, taken as given from the caller.
            animatedGifEncoder.setDelay(time);
            Llog.debug("缩时拍 帧间间隔:"+time);

            int index = 0; //序号从0开始
            for (File file : files) {
                // Each frame is decoded downsampled, so large photos do not reach the encoder at
                // full size.
                Bitmap bitmap = decodeFileToBitmap(file);
                animatedGifEncoder.addFrame(bitmap);// 添加帧到GIF中
                index ++;
                Llog.debug("第 "+index +" 个");
            }

            animatedGifEncoder.finish();//最后一步，切记！
            // The stream is closed only after finish, so the encoder's last bytes reach the file
            // through the buffer.
            outputStream.close();
            Llog.debug("顺利编码结束");

        }catch (IOException e){
            isSuccess = false;
            e.printStackTrace();
            Llog.debug("编码异常:" + e);
        }

        return isSuccess;
    }


    /**
     * 将文件解码为位图返回来
     *
     * @param jpegfile
     * @return
     */
    private static Bitmap decodeFileToBitmap(File jpegfile)
            throws FileNotFoundException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 这个isjustdecodebounds很重要
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeStream(new FileInputStream(jpegfile), null, opts);

        int outwt = opts.outWidth;
        int outht = opts.outHeight;
        int inSampleSize = 1;

        // Halves both sides while both halves stay at least 300: 1920x1080 becomes 960x540 with
        // inSampleSize 2, then stops because 540/2 is 270.
        while ((outwt / 2) >= 300 && (outht / 2) >= 300) {
            outwt /= 2;
            outht /= 2;
            inSampleSize *= 2;
        }

        // 真正要加载到bitmap中的在这里哦
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = inSampleSize;
        // A new stream is opened because the bounds pass has already read the first one.
        return BitmapFactory.decodeStream(new FileInputStream(jpegfile), null, opt);
    }


    /**
     * Files read by both instance merge methods; mergeFilesByStream deletes every existing one
     * after merging.
     */
    private List<File> tempFiles = new ArrayList<>();


    //    方式1
    public void mergeFilesByStream(File[] fileAry) {

        // A null or empty array creates no output file and deletes nothing.
        if (fileAry != null && fileAry.length > 0) {

            File realFile = getFile(false);
            try {
                FileOutputStream fos = new FileOutputStream(realFile);
                for (File file : fileAry) { // 边读边写
                    FileInputStream fis = null;
                    fis = new FileInputStream(file);
                    byte[] tmpBytes = new byte[1024 * 8];
                    int length;
                    // Files are appended whole, in array order, through an 8 KB buffer.
                    while ((length = fis.read(tmpBytes)) != -1) {
                        fos.write(tmpBytes, 0, length);
                    }
                    fos.flush();
                    fis.close();
                }
                fos.close();
                Llog.info("此次录音文件：" + realFile.getName() + "已保存到：" + realFile.getAbsolutePath() + "目录下");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs outside the try, so the files in tempFiles are deleted even when copying
            // failed.
            for (File file : tempFiles) { //删除临时文件
                if (file.exists()) {
                    file.delete();
                }
            }

        }
    }


    /**
     * 通过FileChannel实现文件的合并
     */
    public static File mergeFilesByChannel(List<File> fileList, File dstFile) {

        Llog.info("通过FileChannel方式  合并文件  start");
        try {
            // Opening the stream truncates dstFile, so earlier contents are replaced, not appended
            // to.
            FileOutputStream fos = new FileOutputStream(dstFile);
            FileChannel outFileChannel = fos.getChannel();

            //将所有文件的输入通道输出到输出通道里面
            for (File file : fileList) {

                //循环拿到一个一个文件的输入通道，然后往输出通道里面输出内容
                FileChannel inFileChannel = new FileInputStream(file).getChannel();
                inFileChannel.transferTo(0, inFileChannel.size(), outFileChannel);
                inFileChannel.close();
            }

            fos.close();
            outFileChannel.close();
            Llog.info("通过FileChannel方式  合并文件  success");

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null instead of the file, which lets callers tell failure from
            // success; a partly written file may remain on disk.
            dstFile = null;
            Llog.info("通过FileChannel方式  合并文件  exception");

        }
        return dstFile;

    }

    //    方式3
    public void mergeFilesSkippingHeaders() {

        try {

            File realFile = getFile(false);
            FileOutputStream fos = new FileOutputStream(realFile);
            RandomAccessFile ra = null;
            for (int i = 0; i < tempFiles.size(); i++) {
                ra = new RandomAccessFile(tempFiles.get(i), "r");

                // The first file is copied whole, so the output holds exactly one leading header.
                if (i != 0) { //对后面采集的音频文件去除头部6个字节
                    ra.seek(6);
                }
                int len = 0;
                byte[] buffer = new byte[1024 * 8];
                while ((len = ra.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }
            ra.close();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The name is the current time to the second, as "yyyy-MM-dd-HH-mm-ss.amr", with "temp" in
     * front for temp files; two calls in the same second give the same path.
     */
    private File getFile(boolean isTempFile) {
        File phoneFile = null;

        //状态变量
        String status = Environment.getExternalStorageState();
        // A missing card is only logged; the method still goes on to build the path.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            Llog.waring("检测到你的手机没有插入SD卡，请插入SD后再试！");
        }

        //根据系统时间为录音文件命名
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        String name = simpleDateFormat.format(new Date());
        //加后缀
        name += ".amr";

        if (isTempFile) { //对临时文件做特殊的标记
            name = "temp" + name;
        }

        try {
            //录音文件输出路径
            String pathInPhone = Environment.getExternalStorageDirectory().getCanonicalFile() + "/Recorder";

            phoneFile = new File(pathInPhone);
            if (!phoneFile.exists()) { //如果目录不存在 就直接创建目录
                phoneFile.mkdirs();
            }
            //创建对应的文件
            phoneFile = new File(phoneFile, name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return phoneFile;
    }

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
        // A folder that cannot be created is only logged; opening the stream then fails and that
        // failure is logged too.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Llog.error("创建文件夹失败: " + parent.getAbsolutePath());
        }
        // Lower-casing with Locale.US keeps the check independent of the device language, so
        // "A.PNG" is written as PNG in any locale.
        Bitmap.CompressFormat format = fullPath.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            // The quality of 100 matters only for JPEG; PNG is lossless and ignores it.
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
            // A file that is already missing counts as deleted.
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
            // Empty paths give false and are not counted; paths whose file was already missing are
            // counted.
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
        // The broadcast goes out through the application object, so no Activity is needed.
        AppComOne.getInstance().sendBroadcast(intent);
    }






}
