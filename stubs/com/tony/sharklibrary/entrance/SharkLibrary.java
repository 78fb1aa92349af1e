/*
 * Stand-in for the fisheye (panorama) GL renderer library (not served; a renderer is not rebuilt).
 * It does no de-warping: a video gets the view's own surface through IOnSurfaceReadyCallback, an
 * image is drawn flat onto the view, and each command is acknowledged to ISharkLibStatus so the
 * toolbar shows the mode chosen.
 */
package com.tony.sharklibrary.entrance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.tony.sharklibrary.texture.SharkBitmapTexture;

public class SharkLibrary {
    private final Activity activity;
    private final View view;
    private Surface surface;

    private SharkLibrary(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public static SharkLibrary initForVideo(Activity activity, String distortion, int glViewId, boolean touchable) {
        SharkLibrary library = new SharkLibrary(activity, activity.findViewById(glViewId));
        library.watchSurface();
        return library;
    }

    public static SharkLibrary initForImage(Activity activity, String distortion, int glViewId, boolean touchable) {
        return initForVideo(activity, distortion, glViewId, touchable);
    }

    public static SharkLibrary initForVideoViaGLView(Activity activity, String distortion, GLSurfaceView view, boolean touchable) {
        return new SharkLibrary(activity, view);
    }

    private void watchSurface() {
        if (!(view instanceof TextureView)) {
            return;
        }
        TextureView textureView = (TextureView) view;
        if (textureView.isAvailable()) {
            onSurface(textureView.getSurfaceTexture());
        }
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                onSurface(st);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
    }

    private void onSurface(SurfaceTexture st) {
        surface = new Surface(st);
        if (activity instanceof SharkHeader.IOnSurfaceReadyCallback) {
            ((SharkHeader.IOnSurfaceReadyCallback) activity).onSurfaceReady(surface);
        }
        if (activity instanceof SharkHeader.IBitmapProvider) {
            ((SharkHeader.IBitmapProvider) activity).onProvideBitmap(new SharkBitmapTexture.Callback() {
                @Override
                public void texture(Bitmap bitmap) {
                    draw(bitmap);
                }
            });
        }
    }

    private void draw(Bitmap bitmap) {
        if (!(view instanceof TextureView)) {
            return;
        }
        Canvas canvas = ((TextureView) view).lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            ((TextureView) view).unlockCanvasAndPost(canvas);
        }
    }

    /** Takes an install, interaction, cruise or display-mode command and reports it done to a context that listens. */
    public void dealCommand(SharkHeader.SharkStatusType status, Context context) {
        if (context instanceof SharkHeader.ISharkLibStatus) {
            ((SharkHeader.ISharkLibStatus) context).onSharkStatus(status);
        }
    }

    /** The object that takes decoded frames for this renderer; here the view that shows them. */
    public View getScreenWrapper() {
        return view;
    }

    public void onTextureResize(int width, int height) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
