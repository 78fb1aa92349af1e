/* Stand-in for GPUImage's emboss filter (see GPUImage.java): a flat grey relief by colour matrix. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageEmbossFilter extends GPUImageFilter {
    @Override
    ColorMatrix colorMatrix() {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(0);
        m.postConcat(new ColorMatrix(new float[]{
                0.5f, 0, 0, 0, 64,
                0, 0.5f, 0, 0, 64,
                0, 0, 0.5f, 0, 64,
                0, 0, 0, 1, 0}));
        return m;
    }
}
