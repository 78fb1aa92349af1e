/*
 * Turns an SSID, a password, a random string, a zone string and a bind flag into a hex-text
 * payload with a CRC. The constructor initialises VoiceConfigJni and the player and builds the
 * payload. startSendVoiceMsg runs dealSendMsg on a new thread, which encodes the payload in groups
 * of eight hex characters into frames through VoiceConfigJni. It puts a start flag frame first and
 * hands all bytes to VoiceConfigPlayer.putPCMData, reporting progress. isSending, sendThread and
 * times tie start and stop to the finish and timeout callbacks; the remaining members dump frames
 * to a PCM file.
 */
package arz.comone.ui.config;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import arz.comone.AppComOne;
import arz.comone.utils.Llog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import jnis.voiceConfig.VoiceConfigJni;

public class VoiceConfiger {
	
	/**
	 * Hex characters per encoded group; each character becomes one byte holding its 0–15 value.
	 */
	public static final int SIZE_PER_GROUP=8;//每组的字符数
	
	private VoiceConfigPlayer voiceConfigPlayer;
	
	private byte[] startHeadBuffer;

	private int timesOut;//最大发送次数，发送次数达到该值时回调 onVoiceTimesOut
	private int times = 0;//第几次发送
	
	private String sendContentStr;
	private VoiceConfigListener voiceConfigListener;
	
	
	private File pcmFile;
	private int state = 0;
	private int count = 0;
	private String fileName = "voice_config.pcm";
	
	private String folderName = "pcm2";
	boolean isCreated = false;
	private File folderFile;
	
	private FileOutputStream fileOutputStream = null;
	

	/**
	 * @param SSID 路由器SSID
	 * @param passWord 路由器密码
	 * @param randomChar 随机字符，为空时不生成发送内容
	 * @param zoneStr 时区
	 * @param isBind 是否绑定设备
	 * @param timesOut 最大发送次数
	 * @param voiceConfigListener 定义回调
	 */
	public VoiceConfiger(String SSID, String passWord,String randomChar,String zoneStr,boolean isBind,int timesOut,VoiceConfigListener voiceConfigListener) {
		voiceConfigPlayer=new VoiceConfigPlayer();
		this.voiceConfigListener=voiceConfigListener;
		this.timesOut=timesOut;
		
		VoiceConfigJni.Init("p2pvoice.demo", VoiceConfigJni.SAMPLE_RATE, VoiceConfigJni.DURATION, VoiceConfigJni.FFN);
		voiceConfigPlayer.prepareVoiceConfigPlayer();

		// Without SSID, password and random string, sendContentStr stays null and
		// startSendVoiceMsg does nothing; zoneStr is not checked.
		if (!TextUtils.isEmpty(SSID) && !TextUtils.isEmpty(passWord) && !TextUtils.isEmpty(randomChar)) {
			String splitHex = ConfigUtil.int2HexStr(ConfigUtil.FIELD_SEPARATOR);

			String ssidHex = ConfigUtil.str2HexStr(SSID);
			String pswHex = ConfigUtil.str2HexStr(passWord);
			String randomHex = ConfigUtil.str2HexStr(randomChar);
			String zoneHex = ConfigUtil.str2HexStr(zoneStr);
			String bindTypeHex = ConfigUtil.int2HexStr(isBind ?1:0);//是否绑定，1 绑定设备
			Llog.waring("是否绑定标记转Hex字符："+bindTypeHex);
			
			int CRC8Int = ConfigUtil.makeCRC84Voice(SSID, passWord, randomChar, zoneStr, isBind ?1:0);
			String crcHex = ConfigUtil.int2HexStr(CRC8Int);
			Llog.info("crc:" + CRC8Int + ";   crcHex:" + crcHex + ", length=" + crcHex.length());

			// Fields in the order SSID, password, random, zone, bind flag and CRC, each as hex
			// text, joined by the separator's hex form.
			sendContentStr = ssidHex + splitHex + pswHex + splitHex + randomHex + splitHex + zoneHex +splitHex + bindTypeHex + splitHex + crcHex;
			Llog.debug("将发送的内容转换成十六进制，ssidHex:" + ssidHex + "; splitHex" + splitHex + "; crcHex:" + crcHex + ";\n十六进制字符串长度：" + sendContentStr.length());
		}
	}

	
	public void startSendVoiceMsg(){
		// isSending is set before the thread starts so a second call is refused, and every
		// accepted start adds one to times.
		if( !isSending && !TextUtils.isEmpty(sendContentStr) ){
			sendThread=new Thread(new Runnable() {
				@Override
				public void run() {
					dealSendMsg();
				}
			});
			isSending=true;
			times++;
			sendThread.start();
		}
	}
	
	/**
	 * The sending loops see the cleared flag before their next 640-byte chunk and stop; resetting
	 * times restarts the count that onVoiceTimesOut checks.
	 */
	public void stopSendVoiceMsg(){
		isSending=false;
		times=0;//清空
	}
	
	private volatile boolean isSending=false;
	/**
	 * Holds the thread of the latest start; an older send still running after a stop and restart
	 * sees it differ and quits without touching the flag or the listener.
	 */
	private volatile Thread sendThread;
	public boolean isSending() {
		return isSending;
	}
	

	private void dealSendMsg(){
		Llog.debug("将发送的内容转换成十六进制，content length:"+sendContentStr.length());
		
		int groupCount=sendContentStr.length()/SIZE_PER_GROUP;
		Llog.debug("完整的组数："+groupCount);//如：23个字符，每组8个，共2组，余7个，再新增一组
		if( sendContentStr.length()%SIZE_PER_GROUP>0){//有余数
			groupCount++;
			Llog.debug("还有余数，增加一组, groupCount:"+groupCount);
		}
		
		byte[][] buffer=new byte[groupCount+1][];//+1表示在首部再增加一个START flag数据
		
		// Nine bytes reused for every group; only the first SIZE_PER_GROUP are filled and passed
		// to Gen16.
		byte[] bytes=new byte[SIZE_PER_GROUP+1];//当前循环时提取的单个组
		int length=0;//模拟游标移动，
		for( int i=0;i<groupCount;i++ ){
			
			for( int j=0;j<SIZE_PER_GROUP;j++ ){
				// Pads the last group: with 23 characters the third group gets characters 16–22
				// and one trailing 0.
				if( length >= sendContentStr.length() ){//组里面有空余的字符，则补0
					Llog.debug("length >= contentHexStr.length(),  length="+length);
					bytes[j] = 0;
				}else{
					char ch = sendContentStr.charAt(length);
					bytes[j] = char2Byte(ch);
					length++;
				}
			}
			Llog.debug("处理后的数据,单个组的bytes:"+Arrays.toString(bytes));
			
			//根据单个组编码
			if(i==groupCount-1){//最后一组
				VoiceConfigJni.Gen16(bytes, SIZE_PER_GROUP, 1);//通知已经是最后组
			}else{
				VoiceConfigJni.Gen16(bytes, SIZE_PER_GROUP, 0);
			}
			
			// Gen16, then GetFrameLength, then GetFrameData must run in this order to read out the
			// frame just encoded; slot i+1 leaves slot 0 for the head.
			int size = VoiceConfigJni.GetFrameLength();
			Llog.debug("编码后的长度，size="+size);
			buffer[i+1]=new byte[size];
			VoiceConfigJni.GetFrameData(buffer[i+1], size);
		}
		
		
		//在START的flag
		VoiceConfigJni.GenFlag();
		int size=VoiceConfigJni.GetFrameLength();
		Llog.debug("头的长度："+size );
		startHeadBuffer=new byte[size];//buffer[0]
		VoiceConfigJni.GetFrameData(startHeadBuffer, size);
		buffer[0]=startHeadBuffer;
		
		int totalSize=0;//字节总长
		int curSize=0;//记录当前状态
		
		for( byte[] bb: buffer ){
			totalSize+=bb.length;
		}
		if(voiceConfigListener!=null ){
			voiceConfigListener.onVoiceProgress( curSize , totalSize , 0 );
		}
		

		for( int i=0;isSending && sendThread==Thread.currentThread() && i<groupCount+1;i++ ){
			
			size=buffer[i].length;
			// Each frame is fed in 640-byte chunks, and oneSize resets for each frame: a 1500-byte
			// frame goes as 640, 640 and 220.
			int oneSize=640;//每次发送的长度
			int startIndex=0;//记录从整组中开始获取的索引
			
			while( isSending && sendThread==Thread.currentThread() && size>0){

				if(size<640)
					oneSize=size;
				voiceConfigPlayer.putPCMData(buffer[i], startIndex, oneSize);
				size-=oneSize;
				startIndex+=oneSize;
				// curSize serves only the callback, so it is kept only when a listener exists.
				if(voiceConfigListener!=null ){
					curSize+=oneSize;
					voiceConfigListener.onVoiceProgress( curSize , totalSize , 0 );
				}
			}
		}
		
		// Reached both on completion and after a stop, so onVoiceFinish fires in either case,
		// unless a newer send has started: the flag and the callbacks are then that send's.
		if( sendThread!=Thread.currentThread() ){
			return;
		}
		isSending=false;
		
		// times counts starts since the last stop, so with timesOut 3 the third and every later
		// finished send also report onVoiceTimesOut.
		if(voiceConfigListener!=null ){
			voiceConfigListener.onVoiceFinish();
			
			//还是判断下，真是超时
			if( times>=timesOut ){
				voiceConfigListener.onVoiceTimesOut(times);
			}
		}
			
		
	}

	
	/**
	 * Maps a hex digit to its value 0–15, so 'B' gives 11; '0' and any other character fall to the
	 * default 0.
	 */
	private byte char2Byte(char ch){
		byte one;
		switch ( ch ) {
		case '1':
			one=1;
			break;
		case '2':
			one=2;
			break;
		case '3':
			one=3;
			break;
		case '4':
			one=4;
			break;
		case '5':
			one=5;
			break;
		case '6':
			one=6;
			break;
		case '7':
			one=7;
			break;
		case '8':
			one=8;
			break;
		case '9':
			one=9;
			break;
		case 'a':
		case 'A':
			one=10;
			break;

		case 'b':
		case 'B':
			one=11;
			break;
		case 'c':
		case 'C':
			one=12;
			break;
		case 'd':
		case 'D':
			one=13;
			break;
		case 'e':
		case 'E':
			one=14;
			break;
		case 'f':
		case 'F':
			one=15;
			break;
			

		default:
			one=0;
			break;
		}
		return one;
	}
	
	
	
	
	
	/**
	 * Writes the first headSize bytes of startHeadBuffer, then buffer[0] to buffer[groupCount-1],
	 * into voice_config.pcm under pcm2 on external storage, after deleting the folder's old files;
	 * startHeadBuffer must already be set by dealSendMsg.
	 */
	private void testRecordPCMStream(int headSize,int groupCount, byte[][] buffer) {
		count = 0;
		
		folderFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + folderName);
		if (!folderFile.exists()) {
			Llog.error("======抓取frame 目录不存在 ："+folderName );
			if (folderFile.mkdir()) {
				Llog.debug("======抓取frame 目录创建成功");
			}
		}else{
			File[] files=folderFile.listFiles();
			for( File file:files ){
				file.delete();
			}
		}

		pcmFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + folderName + File.separator + fileName);
		
		try {
			// If creating or opening the file fails, isCreated is false and recordFrame writes
			// nothing.
			isCreated = pcmFile.createNewFile();
			fileOutputStream = new FileOutputStream(pcmFile);
		} catch (IOException e) {
			e.printStackTrace();
			isCreated = false;
		}
		
		byte[] startHeadBuffer=new byte[headSize];
		System.arraycopy(this.startHeadBuffer, 0, startHeadBuffer, 0, headSize);
		recordFrame(startHeadBuffer);//录头
		for (int i = 0; i < groupCount; i++) {
			recordFrame(buffer[i]);
		}
		closeStream();
	}

	
	/**
	 * Flushes and drops the stream reference, then asks the media scanner to index the file.
	 */
	private void closeStream() {
		if (fileOutputStream != null) {
			try {
				fileOutputStream.flush();
				fileOutputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		count = 0;
		
		if( pcmFile!=null ){
			Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri fileUri = Uri.fromFile(pcmFile);
			scanIntent.setData(fileUri);
			AppComOne.getInstance().sendBroadcast(scanIntent);
		}
	}


	/**
	 * Appends a whole frame only while the file exists and the stream is open, and flushes after
	 * every write, even a failed one.
	 */
	@Deprecated
	private void recordFrame(byte[] frameBytes) {
		if (isCreated && fileOutputStream != null) {
			try {
				fileOutputStream.write(frameBytes, 0, frameBytes.length);
				Llog.debug("======抓取frame======写入    第" + count + "帧 ;" + "长度 = " + frameBytes.length);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
