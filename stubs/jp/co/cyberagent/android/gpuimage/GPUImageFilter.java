/* Stand-in for GPUImage's filter base (see GPUImage.java): the identity colour matrix. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {
    ColorMatrix colorMatrix() {
        return new ColorMatrix();
    }
}
