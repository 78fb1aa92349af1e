/*
 * Bundles the pieces for one device stream: an audio/video stream handler, an audio-first stream
 * handler and a RecordItem. Both stream handlers are given the same RecordItem, and snapshot and
 * enableRecord act on that shared instance. Create must run first so the RecordItem knows the
 * device.
 */
package arz.comone.p2pcry.meye.camerasdk;

import android.os.Handler;

import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.StreamObserver;

public class StreamItem {

    private AVStreamItem avStreamItem = new AVStreamItem();
    private AudioFirstStreamItem audioFirstStreamItem = new AudioFirstStreamItem();
    private RecordItem recordItem = new RecordItem();

    public  int Create(ViewDeviceJson deviceJson) {
        avStreamItem.Create();
        audioFirstStreamItem.Create();
        recordItem.Create(deviceJson);
        return 0;
    }

    public int Delete() {
    	 audioFirstStreamItem.Delete();
    	 avStreamItem.Delete();
    	 recordItem.Delete();
        return 0;
    }
    @Deprecated
    public void startDealStream(int client, int nChannel, int sessionID, int userID, int bufferSize, StreamObserver streamObserver){
    	// Forwards to the full overload with a null handler.
    	startDealStream(client, nChannel, sessionID, userID, bufferSize, streamObserver, null);
    }

    public void startDealStream(int client, int nChannel, int sessionID, int userID, int bufferSize, StreamObserver streamObserver,Handler handler){
    	// The audio-first handler gets a fixed size of 20 instead of bufferSize, and only the
    	// audio/video handler receives the handler.
    	audioFirstStreamItem.startDealAudioFirst(client, nChannel, sessionID, userID, 20, streamObserver,recordItem);
    	avStreamItem.startDealStream(client, nChannel, sessionID, userID, bufferSize, streamObserver,recordItem,handler);
    }
    
    public void setAudioPlay(boolean isPlay) {
    	avStreamItem.setAudioPlay(isPlay);
	}
    
    public void release() {
    	// Releases both stream handlers before the recorder, whose release stops any recording in
    	// progress and rearms a preview capture.
    	avStreamItem.release();
    	audioFirstStreamItem.release();
    	recordItem.release();
	}
    
    public void snapshot(Handler handler)
    {
    	recordItem.snapshot(handler);
    }

	public void enableRecord(boolean enable) {
		// The shared RecordItem is reassigned to both handlers before recording starts and after
		// it stops, so they refer to it either way.
		if (enable) {
			audioFirstStreamItem.recordItem=recordItem;
			avStreamItem.recordItem=recordItem;
			recordItem.startRecord();
		}else {
			recordItem.stopRecord();
			audioFirstStreamItem.recordItem=recordItem;
			avStreamItem.recordItem=recordItem;
		}
		
	}

	public long getReceiveSize() {
		return avStreamItem.getReceiveSize();
	}

}
