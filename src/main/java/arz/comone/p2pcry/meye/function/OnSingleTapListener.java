package arz.comone.p2pcry.meye.function;

import android.view.View;

/**
 * A single tap on a video drawer view.
 */
public interface OnSingleTapListener {
    void onSingleTap(View view);
}
