/*
 * Declares the image-loading operations callers use: disk-cache maintenance and setup, plus load
 * variants that differ in caching, placeholder and destination.
 */
package arz.comone.utils.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * 图片缓存接口
 */
public interface IImageLoader {

    //清除文件缓存
    void clearDiskCache();
    //获取文件缓存目录
    File getDiskCacheDirectory();
    //初始化参数
    void init();

    void loadWithCache(Context context, Object obj, ImageView imageView);

    void loadWithCacheFace(Context context, Object obj, ImageView imageView);

    /**
     * placeHolderID is an image resource id shown while the load runs.
     */
    void loadWithCacheCloud(Context context, Object url, ImageView imageView, int placeHolderID);

    void loadWithNoCache(Context context, Object url, ImageView imageView, int placeHolderID);

    void loadWithNoCache(Context context, Object url, ImageView imageView);

    /**
     * Delivers the result to a Glide Target instead of an ImageView, so the caller handles the
     * decoded result itself.
     */
    void loadWithNoCacheFish(Context context, Object url, Target target);

    void loadCloudPreviewRefresh(Context context, String picPath, ImageView imageView, int placeHolderID);

    void loadCameraPreviewRefresh(Context context, String picPath, ImageView imageView);
}
