/* Stand-in for the fisheye renderer's bitmap texture (see com/tony/sharklibrary/entrance/SharkLibrary.java). */
package com.tony.sharklibrary.texture;

import android.graphics.Bitmap;

public class SharkBitmapTexture {
    public interface Callback {
        void texture(Bitmap bitmap);
    }
}
