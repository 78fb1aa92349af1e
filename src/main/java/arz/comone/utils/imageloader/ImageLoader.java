/*
 * Gives subclasses a set of Glide request helpers that differ in how they use the memory and disk
 * caches, placeholders, cropping and animation. Each helper builds one request from the given
 * model and hands it to a view or target. Subclasses supply cache clearing, the cache directory
 * and setup. Requests bound to the caller's context follow that context's lifecycle, except the
 * app-context thumbnail variant, which binds to the application.
 */
package arz.comone.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import arz.comone.AppComOne;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;

/**
 * 图片缓存，现在用glide
 */
public abstract class ImageLoader {

    //清除文件缓存
    abstract void clearDiskCache();

    //获取文件缓存存放目录
    abstract File getDiskCacheDirectory();

    //初始化参数
    abstract void init();

    //读缓存
    void loadCached(Context context, String url, ImageView imageView) {
        // Keeps the memory cache on and stores only the transformed result on disk, so repeat
        // loads of the same url at the same size come from cache.
        Glide
                .with(context)
                .load(url)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
    }

    /**
     * 刷新加载，不读缓存
     **/
    void loadUncached(Context context, String url, ImageView imageView) {
        // Bypasses both caches, so every call fetches and decodes again, for images that change
        // under the same url.
        Glide
                .with(context)
                .load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * Same as loadUncached but with a placeholder. The Object model lets callers pass anything
     * Glide accepts, not only strings.
     */
    void loadUncachedWithPlaceholder(Context context, Object url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(placeholder)
                .into(imageView);
    }

    /**
     * 加载缩略图，以文件修改时间作为缓存签名
     *
     * @param context
     * @param url
     * @param imageView
     */
    void loadThumbnail(Context context, String url, ImageView imageView, int placeholder) {
        // The file's modification time becomes the cache signature, so the cached thumbnail is
        // replaced once the file changes; a missing file gives 0, the value File.lastModified
        // returns in that case.
        String lastModifiedTime = String.valueOf(new File(url).lastModified());
        Glide
                .with(context)

                .load(url)
                .centerCrop()
                .dontAnimate()
                .signature(new StringSignature(lastModifiedTime))
                .into(imageView);
    }

    void loadThumbnailWithAppContext(Context context, String url, ImageView imageView, int placeholder) {
        String lastModifiedTime = String.valueOf(new File(url).lastModified());
        // Bound to the application instance, so the request is not cancelled when the calling
        // screen goes away.
        Glide
                .with(AppComOne.getInstance())
                .load(url)
                .centerCrop()
                .dontAnimate()
                .signature(new StringSignature(lastModifiedTime))
                .placeholder(placeholder)
                .into(imageView);
    }


    /**
     * 缓存云录像封面
     *
     * @param context
     * @param url
     * @param imageView
     */
    void loadCloudCover(Context context, Object url, ImageView imageView, int placeholder) {
        // Uses Glide's default caching, so the same cover is reused across calls.
        Glide.with(context).load(url)
                .centerCrop()
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 不缓存云录像封面
     *
     * @param context
     * @param url
     * @param imageView
     */
    void loadCloudCoverUncached(Context context, Object url, ImageView imageView, int placeholder) {
        // Skips both caches and shows the placeholder until the freshly fetched cover arrives.
        Glide.with(context).load(url)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(placeholder)
                .into(imageView);
    }

    /**
     * 加载但不显示不缓存
     *
     * @param context
     * @param url
     * @param imageView
     */
    void loadWithoutShowing(final Context context, final Object url, ImageView imageView, int placeholder) {
        // Decodes into a bitmap target whose callback does nothing, so the image is neither
        // displayed nor kept by either cache.
        Glide.with(context).load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    }
                });
        Glide.with(context).load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    }
                });
    }

    /**
     * 缓存处理后的图片，不显示动画
     *
     * @param context
     * @param url
     * @param imageView
     */
    void loadWithoutAnimation(Context context, Object url, ImageView imageView, int placeHolder) {
        // Caches the transformed result on disk and drops the fade, so the image replaces the
        // placeholder at once.
        Glide.with(context).load(url)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(placeHolder)
                .into(imageView);
    }

}
