/*
 * Polls a native P2P reader handle on a background thread. Scan frames become Handler messages,
 * and NAT-type frames update a stored NAT type. startManagerReaderThread stores the handle and
 * Handler, then starts the loop. run keeps calling handleDevicesMsg and sleeps 10 ms only when no
 * frame was waiting. stopManagerReader sets isEnded and blocks until the loop has exited. One
 * BufferIn is reused for every frame, and only the reader thread reads it; other threads read or
 * clear mNATType through getNATType and resetNATType.
 */
package arz.comone.p2pcry;

import android.os.Handler;
import android.os.Message;

import arz.comone.p2pcry.meye.camerasdk.BufferIn;
import arz.comone.p2pcry.msg.NetworkMsg;
import arz.comone.p2pcry.msg.beans.MsgScanResult;
import arz.comone.utils.Llog;

import jnis.p2pCry.P2PCryJni;

/**
 * p2pCry设备SDKC++回调消息处理
 *
 *
 */
public class CameraManagerReader implements Runnable
{
    /**
     * Target of scan results; sendScanResult dereferences it, so it must be set before the thread
     * starts.
     */
    private Handler         msgHandler         = null;
    private BufferIn        bufferIn                 = new BufferIn(100000);
    private int             hReader            = 0;
    /**
     * Cleared by run as it exits; volatile so the stopping thread sees that write.
     */
    private volatile boolean isRunning         = false;
    /**
     * Stop flag read on each loop pass; starts true and is set false only when the thread is
     * started.
     */
    private volatile boolean isEnded           = true;
    private Thread          thread             = null;

    /**
     * Stays 0 until a NAT-type frame arrives, and returns to 0 after resetNATType.
     */
    private int mNATType = 0;

    
    /**
     * The handle and Handler are stored before thread.start(), so the new thread sees both.
     */
    public void startManagerReaderThread(int hReader, Handler msgHandler) 
    {
        this.msgHandler = msgHandler;
        
        this.hReader = hReader;
        
        this.isRunning = true;
        
        this.isEnded = false;
        
        this.thread = new Thread(this);
        this.thread.start();
    }
    
    @Override
    public void run() 
    {
        while (!this.isEnded)
        {
            try 
            {
                boolean isHandledMsg = handleDevicesMsg();
               
                if (!isHandledMsg)
                {
                    // Sleeps only when idle, so frames that arrive back to back are drained
                    // without delay.
                    Thread.sleep(10);
                }
            }
            catch (InterruptedException e)
            {
                // An interrupt is only logged and the loop carries on; only isEnded ends it.
                e.printStackTrace();
            }
        }
        this.isRunning = false;
    }
    
    /**
     * Returns true whenever a frame was fetched, whatever its command, so run skips its sleep.
     */
    private boolean handleDevicesMsg()
    {
        boolean handled = false;
        
        int frame = P2PCryJni.P2PReaderGetFrame(this.hReader);
        // A frame value of 0 means nothing is pending.
        if (0 != frame)
        {
            int cmd = P2PCryJni.P2PFrameGetMsg(frame);

            switch (cmd)
            {
                case P2PCryConst.MSG_CMD_SYS_SCAN:
                {
                    int length = P2PCryJni.P2PFrameGetLength(frame);

                    P2PCryJni.P2PFrameGetData(frame, this.bufferIn.m_pBuffer, length);

                    this.bufferIn.Reset();

                    // The ID is read first and the IP second; this order must match the frame
                    // payload layout.
                    String strID = this.bufferIn.GetStringFromByteBuffer(64);
                    String strIP = this.bufferIn.GetStringFromByteBuffer(32);

                    sendScanResult(NetworkMsg.MSG_SCAN, strID, strIP);
                    
                    Llog.debug("Search:     MSG_SCAN   " + strID);
                    break;
                }
                case P2PCryConst.MSG_CMD_SYS_NAT_TYPE:
                {
                    int length = P2PCryJni.P2PFrameGetLength(frame);
                    
                    P2PCryJni.P2PFrameGetData(frame, this.bufferIn.m_pBuffer, length);

                    this.bufferIn.Reset();

                    this.mNATType = this.bufferIn.GetIntFromByteBuffer();

                    Llog.debug("CameraItem          NATType=" + this.mNATType);
                    break;
                }
                // Unknown commands are ignored, but their frame is still freed below.
                default:
                    break;
            }

            // Each fetched frame is freed after its data has been copied into bufferIn.
            P2PCryJni.P2PReaderFreeFrame(frame);
            handled = true;
        }
        
        return handled;
    }

    public void resetNATType() 
    {
        this.mNATType = 0;
    }
    
    public int getNATType()
    {
        return this.mNATType;
    }
    
    private void sendScanResult(int msg, String strID, String strIP) 
    {
        MsgScanResult scanResult = new MsgScanResult();
        scanResult.strID = strID;
        scanResult.strIP = strIP;

        Message message = new Message();
        message.what = msg;
        message.obj = scanResult;
        
        // Delivered on the Handler's thread, not on this reader thread.
        this.msgHandler.sendMessage(message);
    }

    public void stopManagerReader()
    {
        this.isEnded = true;
      
        try 
        {
            // Requires startManagerReaderThread to have been called first, since thread is
            // dereferenced here.
            this.thread.join();

            // After join returns, run has already cleared isRunning, so this wait normally ends at
            // once.
            while (this.isRunning)
            {
                Thread.sleep(10);
            } 
        }
        catch (InterruptedException e)
        {
            // An interrupt ends the wait early, and the reader thread may still be running.
            e.printStackTrace();
        }        
    }
}
