/*
 * Declares two device requests, each taking the device bean and a reply Handler.
 */
package arz.comone.dep4shark;

import android.os.Handler;

import arz.comone.beans.ViewDeviceJson;

@Deprecated
public interface IP2PMsgSend {
    void setDeviceOrientation(ViewDeviceJson vdj, int value, Handler handler);
    void getIPCStatus(ViewDeviceJson vdj, Handler handler);
}
