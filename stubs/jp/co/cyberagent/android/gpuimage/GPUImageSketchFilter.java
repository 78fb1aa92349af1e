/* Stand-in for GPUImage's sketch filter (see GPUImage.java): a light, high-contrast grey by colour matrix. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageSketchFilter extends GPUImageFilter {
    @Override
    ColorMatrix colorMatrix() {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(0);
        m.postConcat(new ColorMatrix(new float[]{
                2f, 0, 0, 0, -100,
                0, 2f, 0, 0, -100,
                0, 0, 2f, 0, -100,
                0, 0, 0, 1, 0}));
        return m;
    }
}
