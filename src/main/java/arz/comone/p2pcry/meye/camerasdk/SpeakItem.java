/*
 * Sends locally captured audio to a device over a P2P session. Start creates the session for a
 * channel, OnAudioCapture encodes each captured buffer and sends it on that session, and Stop
 * deletes the session.
 */
package arz.comone.p2pcry.meye.camerasdk;

import arz.comone.p2pcry.meye.function.AudioCapture;
import arz.comone.player.AudioDecoderG711A;
import arz.comone.utils.Llog;

import java.util.Arrays;

import jnis.p2pCry.P2PCryJni;

public class SpeakItem implements AudioCapture.IAudioCaptureNotify{
	private int m_client = 0;
	private int m_session = 0;
	private int m_nUserID = 0;
	AudioDecoderG711A audioDecoderG711A =new AudioDecoderG711A();
	@Override
	public int OnAudioCapture(byte[] data, int len) {
		Llog.info("发送对讲数据给设备， len："+len+";   byte[]:"+ Arrays.toString(data));
	    if(len>0)
	    {
	        // The output buffer is sized to the input length, and the encoded bytes are then
	        // copied into an array trimmed to the length that encode returns.
	        byte[] talkDataBuffer= new byte[len];
	        int length=audioDecoderG711A.encode(data, 0, len, talkDataBuffer);
	        byte[] enCodeArray=new byte[length];
	        System.arraycopy(talkDataBuffer, 0, enCodeArray, 0, length);
	        if(length>0)
	        	P2PCryJni.P2PSessionSend(m_session,enCodeArray, enCodeArray.length);
	    }
	    return 0;
	}

	public SpeakItem ()
	{
		m_session = 0;
		m_client = 0;
	}

	public int Create() {
	    return 0;
	}

	public int Delete() {
	    return 0;
	}

	public int Start(int client,int nChannel,int nUserID,int nBufSize) {
		m_nUserID = nUserID;
		m_client = client;

		// A four-byte payload holding the int 1, passed to the session as its extra data.
		BufferOut byteBuffer = new BufferOut(4);
		byteBuffer.SetIntToByteBuffer(1);

		// channel in the high 16 bits, speak stream type in the low bits
		int nSessionID = (nChannel << 16);
		// For channel 1 this gives (1 << 16) + 2 = 65538.
		nSessionID += 2;
		
		m_session = P2PCryJni.P2PCreateSession(m_client, nSessionID, 0, byteBuffer.m_pBuffer, 4, nBufSize, 1);

	    return 0;
	}

	public int Stop() {
	    // Zeroing the field after deletion makes a repeated Stop do nothing.
	    if (m_session != 0) {
			P2PCryJni.P2PDeleteObject(m_session);
			m_session = 0;
	    }

	    return 0;
	}
}
