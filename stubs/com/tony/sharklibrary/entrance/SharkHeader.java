/* Stand-in for the fisheye renderer's callback and status types (see SharkLibrary.java). */
package com.tony.sharklibrary.entrance;

import android.view.Surface;

import com.tony.sharklibrary.texture.SharkBitmapTexture;

/**
 * Holds the status values and the three callbacks that deliver surfaces, bitmaps and status
 * changes.
 */
public class SharkHeader {
    public enum SharkStatusType {
        StatusIInstallOnTop, StatusInstallOnWall,
        StatusInteractGyro, StatusInteractTouch,
        StatusCruiseOn, StatusCruiseOff,
        StatusModeNormal, StatusModeFlat, StatusModeCylinder, StatusModeTetrad
    }

    public interface ISharkLibStatus {
        void onSharkStatus(SharkStatusType sharkStatusType);
    }

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface IBitmapProvider {
        void onProvideBitmap(SharkBitmapTexture.Callback callback);
    }
}
