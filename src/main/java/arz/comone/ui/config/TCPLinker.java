/*
 * Keeps one TCP client for the whole process. createTCPConnect starts a thread that retries a
 * 5-second connect every 200 ms until it succeeds. It then posts what 4663 to the given Handler,
 * starts a receive thread and sends one message. The receive thread polls the socket, cuts the
 * bytes at zeros and posts each non-empty UTF-8 piece as what 4664. The threads share mSocket, the
 * streams, the Handler and two volatile flags; stop() clears the flags and closes everything, and
 * each accepted connect call runs it first.
 */
package arz.comone.ui.config;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import arz.comone.utils.Llog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * TCP连接 
 *
 */
public class TCPLinker {

	private static TCPLinker instance = null;
	private Socket mSocket;
	private InputStream mInputStream;
	private OutputStream mOutputStream;
	private Handler refreshUIHandler;
	
	/**
	 * True while a connect loop is running; it gates createTCPConnect and is cleared after a
	 * successful connect or by stop().
	 */
	private volatile boolean isTryConnect=false;
	private volatile boolean isReceive=true;
	
	private TCPLinker(){}
	
	/**
	 * Flags are cleared before closing so the retry and receive loops end at their next check;
	 * nulling mSocket also ends a receive loop through its identity check, and the nulled output
	 * stream makes sendMsg skip writing.
	 */
	public void stop(){
		isTryConnect=false;
		isReceive=false;
		
		if( mInputStream != null ){
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if( mOutputStream != null ){
			try {
				mOutputStream.close();
				mOutputStream=null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(mSocket != null ){
			if( !mSocket.isClosed() ){
				try {
					mSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mSocket = null;
		}
	}
	
	/**
	 * Lazily creates the single instance; the second null check inside the lock keeps two racing
	 * first callers from each building one.
	 */
	public static TCPLinker getInstance(){
		if(instance==null){
			synchronized (TCPLinker.class) {
				if(instance==null){
					instance=new TCPLinker();
				}
			}
		}
		return instance;
	}
	
	public void createTCPConnect(String remoteAddress,int remotePort,String message,Handler refreshUIHandler){
		// Calls made while a connect loop is still retrying are ignored, even for another address;
		// after success the flag is false again, so the next call tears down the old link first.
		if( !isTryConnect ){
			stop();
			isTryConnect=true;
			this.refreshUIHandler=refreshUIHandler;
			new Thread(new TCPConnectRunnable(remoteAddress,remotePort,message)).start();
		}
	}
	
	private class TCPConnectRunnable implements Runnable{
		
		String remoteAddress;
		int remotePort;
		String message;
		
		TCPConnectRunnable(String remoteAddress,int remotePort,String message){
			this.remoteAddress=remoteAddress;
			this.remotePort=remotePort;
			this.message=message;
		}
		
		@Override
		public void run() {
			while(isTryConnect){
				try {
					// A fresh Socket is made for each attempt; a failed connect throws, is logged,
					// and the loop waits 200 ms before retrying.
					mSocket = new Socket();
					mSocket.connect( new InetSocketAddress(remoteAddress,remotePort), 5000);

					Log.d("Tony", "TCP连接 成功; "+remoteAddress+":"+remotePort);
					refreshUIHandler.sendEmptyMessage(4663);
					
					new Thread(new ReceiveRunnable()).start();//开辟接收线程
					
					mOutputStream = mSocket.getOutputStream();
					sendMsg(message);
					
					isTryConnect=false;
					
				} catch (IOException e) {
					Llog.error("TCP连接 失败, "+remoteAddress+":"+remotePort);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			Llog.debug("TCP连接循环 跳出; "+remoteAddress+":"+remotePort);
		}
		
		/**
		 * Writes on its own thread and sends nothing while the output stream is unset or content
		 * is empty; getBytes uses the platform default charset, and a failed write is only
		 * printed.
		 */
		void sendMsg(final String content){
			new Thread(new Runnable() {
				@Override
				public void run() {
					if( mOutputStream!=null ){
						if (!TextUtils.isEmpty(content)) {
							try {
								byte[] buffer=content.getBytes();
								mOutputStream.write(buffer);
								mOutputStream.flush();
								Llog.info( "TCP 发送消息至设备： "+content );
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}
	}
	
	
	private class ReceiveRunnable implements Runnable{

		@Override
		public void run() {
			try {
				// Captured once so the loop can tell when stop() or a new connect has replaced
				// mSocket.
				final Socket socket = mSocket;
				final InputStream in = socket.getInputStream();
				mInputStream = in;
				isReceive=true;
				ByteArrayOutputStream pending = new ByteArrayOutputStream();
				
				while( isReceive && mSocket==socket ){
					if( in.available()>0 ){//有内容
						// Bytes are collected across reads; only runs ended by a zero are
						// delivered, and the rest waits for the next read.
						byte[] buffer = new byte[1024];
						int length=in.read(buffer);
						if (length > 0) {
							pending.write(buffer, 0, length);
							byte[] data = pending.toByteArray();
							// end moves back to just past the last zero byte, and the bytes after
							// it go back into pending. For example, pending "AB" plus a read of
							// "C\0D" gives data "ABC\0D" and end 4, so pending keeps "D" and "ABC"
							// is posted; with no zero at all end reaches 0.
							int end = data.length;
							while (end > 0 && data[end - 1] != 0) end--;
							pending.reset();
							pending.write(data, end, data.length - end);
							List<byte[]> list = splitBytes(data);
							for (byte[] bytes : list) {
								String receiveMsg = new String(bytes,0,bytes.length,Charset.forName("UTF-8"));
								if( !TextUtils.isEmpty(receiveMsg) ){
									Message msg=new Message();
									msg.obj=receiveMsg;
									msg.what=4664;
									refreshUIHandler.sendMessage(msg);
								}
							}
						}
					}else{
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	
	private static String byte2hex(byte[] buffer) {
		String h = "";

		for (int i = 0; i < buffer.length; i++) {
			String temp = Integer.toHexString(buffer[i] & 0xFF);
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			h = h + " " + temp;
		}

		return h;

	}

	/**
	 * Returns every run of non-zero bytes that a zero closes; leading or repeated zeros yield
	 * nothing and a final unterminated run is dropped. For {0,65,66,0,67}, start is set at 1 and
	 * end at 3, so {65,66} is copied, while the run starting at 4 never ends.
	 */
	private List<byte[]> splitBytes(byte[] bytes) {
		int indexStart = -1;
		int indexEnd = -1;

		List<byte[]> list = new ArrayList<byte[]>();
		for (int i = 0; i < bytes.length; i++) {
			if (indexStart == -1 && bytes[i] != 0)
				indexStart = i;
			else if (indexStart != -1 && indexEnd == -1 && bytes[i] == 0)
				indexEnd = i;

			if (indexStart == -1 || indexEnd == -1)
				continue;

			byte[] temp = new byte[indexEnd - indexStart];
			System.arraycopy(bytes, indexStart, temp, 0, temp.length);
			list.add(temp);

			indexStart = indexEnd = -1;
		}

		return list;
	}
	
}
