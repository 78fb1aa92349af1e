/*
 * Sends Wi‑Fi credentials, a random value, a zone string and a bind flag to a device without any
 * connection, by encoding them in packet metadata. One thread broadcasts UDP datagrams whose
 * lengths carry the data. Another sends multicast datagrams whose destination addresses carry it.
 * A timer flips which of the two is active every two seconds. Sender threads end when isEnd is set
 * or a newer start changes generation.
 */
package arz.comone.ui.config;

import arz.comone.utils.Llog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class SmartConfiger {

    private Timer timer;
    /**
     * One of the two flags is true at a time. Multicast goes first for the first two seconds, then
     * the two alternate every period milliseconds.
     */
    private boolean isSendingBroadcast = false;
    private boolean isSendingMulticast = !isSendingBroadcast;
    private volatile boolean isEnd = true;
    /**
     * Each start increments this and every sender thread keeps its own copy. Threads from an
     * earlier start exit at their next loop check even if isEnd has been reset to false in
     * between.
     */
    private volatile int generation = 0;
    private long period = 2000;

    /**
     * Static, so shared by all instances. A thread clears them only if they still point to its own
     * socket, which leaves a newer thread's socket in place.
     */
    private static DatagramSocket smartConfigSocket = null;
    private static DatagramPacket smartConfigPacket = null;

    private MulticastSocket multicastSocket = null;
    private DatagramPacket multicastPacket = null;
    private static int MULTICAST_PORT = 12345;
    private static String MULTICAST_IP = "239.0.0.1";

    private String SSID;
    private String passWord;
    private String random;
    private String zoneStr;
    private boolean isBind;

    /**
     * In configViaMulticast, MAGIC is ORed into the third octet of each address, and PREFIX
     * shifted left by 23 sets the top three bits, which makes the first octet 224.
     */
    private int MAGIC = 0x55;
    private int PREFIX = 0x1C0;

    public SmartConfiger(String ssid,String password,String random,String zoneStr,boolean isBind,long packageMills,long totalMills,int repeatTime){
        this.SSID = ssid;
        this.passWord = password;
        this.random = random;
        this.zoneStr = zoneStr;
        this.isBind = isBind;
    }

    /**
     * Made once per start. The flags keep the phase they had when the last timer was cancelled, so
     * a restart may begin on broadcast.
     */
    private void startTimer(){
        if(timer==null){
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isSendingBroadcast = !isSendingBroadcast;
                    isSendingMulticast = !isSendingBroadcast;
                }
            },period,period);
        }
    }
    private void stopTimer(){
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Does nothing while a run is active, so repeated calls start no extra threads.
     */
    public void startSmartConfig(){
        if(isEnd) {
            isEnd = false;
            generation++;
            configViaBroadcast();
            configViaMulticast();
            startTimer();
        }
    }

    public void stopSmartConfig(){
        isEnd = true;
        stopTimer();
    }

    private void configViaBroadcast(){
        final int gen = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try{
                    socket = new DatagramSocket();
                    smartConfigSocket = socket;
                    socket.setBroadcast(true);

                    int dataBuf[] = ConfigUtil.makeSmartConfigPayload(SSID, passWord, random, zoneStr, isBind?1:0,false);
                    Llog.error("1.  makeSmartConfigPayload 后："+Arrays.toString(dataBuf));
                    // 计算smartconfig数据
                    int[] comoneData = ConfigUtil.makeComOneData(dataBuf);
                    Llog.error("2.  makeComOneData 后 ："+Arrays.toString(comoneData));

                    // Puts the sequence 1, 6, 11, 16, repeated five times, ahead of the encoded
                    // data. Each value is later sent as a datagram length.
                    int [] allDatas = ConfigUtil.mergeIntArray(new int[]{1, 6, 11, 16, 1, 6, 11, 16, 1, 6, 11, 16,1, 6, 11, 16,1, 6, 11, 16}, comoneData);
                    byte buff[] = new byte[1024];
                    InetAddress inetAddress = InetAddress.getByName("255.255.255.255");
                    Llog.info("smartconfig 的广播地址："+inetAddress.toString()+" ; isMulticastAddress: "+inetAddress.isMulticastAddress());
                    // The 1024-byte buffer is never filled; only its length changes. Each value
                    // must therefore be between 0 and 1024, or setLength throws and the thread
                    // ends in the catch below.
                    DatagramPacket packet = new DatagramPacket(buff,buff.length,inetAddress, 9000);
                    smartConfigPacket = packet;
                    // While the other mode is active the thread polls every 10 ms instead of
                    // exiting, so it resumes as soon as the timer flips back.
                    while(isEnd!=true && gen==generation) {
                        if(isSendingBroadcast!=true){
                            Thread.sleep(10);
                            continue;
                        }

                        for(int data : allDatas){
                            packet.setLength(data);
                            socket.send(packet);
                            Thread.sleep(1);

                        }
                        Thread.sleep(10);
                    }
                    Llog.info("结束 发送smartConfig");
                    socket.close();
                    if(smartConfigSocket == socket) {
                        smartConfigSocket = null;
                        smartConfigPacket = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(socket != null) {
                        socket.close();
                        if(smartConfigSocket == socket) {
                            smartConfigSocket = null;
                        }
                    }
                }
            }
        }).start();
    }
    private void configViaMulticast(){
        final int gen = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MulticastSocket socket = null;
                try{

                    Llog.waring("ip解析出int："+string2int("239.0.0.33"));
                    Llog.waring("int解析出ip："+int2string(string2int("239.0.0.33")));

//                    生成发送的数据
                    int dataBuf[] = ConfigUtil.makeSmartConfigPayload(SSID, passWord, random, zoneStr, isBind?1:0,true);

                    // Adds one CRC value after the payload; a 10-value payload becomes 11 entries
                    // with the CRC last.
                    int crc = ConfigUtil.calcrcInts(dataBuf,dataBuf.length);
                    int crcDataBuf[] = new int[dataBuf.length+1];
                    for(int i = 0;i<crcDataBuf.length;i++){
                        if(i>=dataBuf.length){
                            crcDataBuf[i] = crc;
                        }else{
                            crcDataBuf[i] = dataBuf[i];
                        }
                    }
                    Llog.error("1.  configViaMulticast 后："+Arrays.toString(crcDataBuf));


                    int zuboDataAddr[] = new int[crcDataBuf.length];
                    for(int i = 0;i<crcDataBuf.length;i++){
                        // Packs the value, the value ORed with MAGIC, the index and PREFIX into
                        // one IPv4 address. For index 2 and value 65, 65|0x55 is 85, which gives
                        // 224.2.85.65. This layout holds only while values and indexes stay below
                        // 256; larger ones spill into the next octet.
                        zuboDataAddr[i] = crcDataBuf[i]+((crcDataBuf[i]|MAGIC)<<8)+(i<<16)+(PREFIX<<23);
                    }
                    Llog.error("2.  configViaMulticast 后zuboDataAddr："+Arrays.toString(zuboDataAddr));

                    for(int i:zuboDataAddr){
                        Llog.waring("数据组装地址："+int2string(i));
                    }


                    socket = new MulticastSocket(MULTICAST_PORT);
                    multicastSocket = socket;
                    InetAddress group = InetAddress.getByName(MULTICAST_IP);
                    socket.joinGroup(group);
                    socket.setTimeToLive(4);

                    // Every datagram carries the same bytes; only the destination address differs.
                    byte buff[] = "Hello World".getBytes("utf-8");

                    while(isEnd!=true && gen==generation) {
                        if(isSendingMulticast!=true){
                            Thread.sleep(10);
                            continue;
                        }

                        for(int data : zuboDataAddr){
                            InetAddress inetAddress = InetAddress.getByName(int2string(data));
                            DatagramPacket packet = new DatagramPacket(buff,buff.length,inetAddress, MULTICAST_PORT);
                            multicastPacket = packet;
                            socket.send(packet);
                            Thread.sleep(1);
                        }
                        Thread.sleep(10);
                    }
                    socket.close();
                    if(multicastSocket == socket) {
                        multicastSocket = null;
                        multicastPacket = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(socket!=null) {
                        socket.close();
                        if(multicastSocket == socket) {
                            multicastSocket = null;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Writes the four bytes from most to least significant as dotted decimal; the 0xFF masks keep
     * negative ints correct.
     */
    private static String int2string(int i){
        String ipAddrStr = "";
        int IPInt = i;
        ipAddrStr += ((IPInt >> 24) & 0xFF) + ".";
        ipAddrStr += ((IPInt >> 16) & 0xFF) + ".";
        ipAddrStr += ((IPInt >> 8) & 0xFF) + ".";
        ipAddrStr += (IPInt & 0xFF);

        return ipAddrStr;
    }

    private static int string2int(String ipStr){
        int result = 0;
        String parts[] = ipStr.split("\\.");
        int index = 0;

        for (String part : parts) {
            int value = Integer.valueOf(part);
            result += (value << ((4 - index - 1 ) * 8));
            index++;
        }

        return result;
    }

}
