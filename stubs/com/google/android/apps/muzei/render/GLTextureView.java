/*
 * Stand-in for muzei's GLTextureView (a TextureView that runs a GL render thread; not served). The
 * fisheye stand-in (com.tony.sharklibrary) draws through it as a plain TextureView.
 */
package com.google.android.apps.muzei.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class GLTextureView extends TextureView {
    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
