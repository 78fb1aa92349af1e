/*
 * Finds a device on the local network over UDP port 9527, then hands off to a TCP link. A
 * background loop listens with a one-second timeout and walks a three-step handshake held in
 * status (17, 18, 19), remembering the sender's address. After every packet or timeout it calls
 * sendUDPCast, which replies according to the current step. Progress and each decrypted device ID
 * are posted to the caller's Handler. createTCPConnect needs remoteAddress, which stays null until
 * the first handshake reply arrives.
 */
package arz.comone.ui.config;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import arz.comone.utils.CryptByBase64;
import arz.comone.utils.Llog;
import arz.comone.utils.cache.AppCache;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

public class DeviceSearcher {

    /**
     * Handshake step: 17 waits for "I AM KWIPC", 18 replies with a hello, and 19 replies with an
     * acknowledgement. It only moves forward.
     */
    private int status = 17;
    private String remoteAddress;

    private static DatagramSocket sendSocket = null;
    /**
     * Set from another thread by stopSearchDevice. The loop sees the change only after the current
     * receive returns or times out, so stopping can take about a second.
     */
    private volatile boolean isSearchingDevice = true;
    private String tcpMessage;
    private Handler refreshUIHandler;

    public DeviceSearcher(boolean isBind,String timeZone,Handler refreshUIHandler){
        // Time zone, a fixed separator, then "uui_" plus the user id when binding or "modify"
        // otherwise, and the separator again. For time zone "8" and user id 42 in bind mode this
        // gives "8%&$^#!uui_42%&$^#!".
        tcpMessage = timeZone + "%&$^#!" + (isBind?"uui_" + AppCache.getInstance().getUser().getUser_id():"modify") + "%&$^#!";

        this.refreshUIHandler = refreshUIHandler;
        Llog.debug("待发送的TCP消息： " + tcpMessage);
    }

    public void createTCPConnect(){
        TCPLinker.getInstance().createTCPConnect(remoteAddress,9527,tcpMessage,refreshUIHandler);
    }

    public void stopSearchDevice(){
        isSearchingDevice = false;
    }

    public void startSearchDevice(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket receiveSocket = null;
                byte[] data =  new byte[1024];
                DatagramPacket dataRecvPacket = new DatagramPacket(data, data.length);
                try {
                    // Created unbound so address reuse can be turned on before binding. That lets
                    // sendUDPCast bind a second socket to port 9527 while this one listens.
                    receiveSocket = new DatagramSocket(null);
                    receiveSocket.setReuseAddress(true);
                    receiveSocket.setSoTimeout(1000);
                    receiveSocket.bind(new InetSocketAddress(9527));

                    while (isSearchingDevice){
                        try {
                            receiveSocket.receive(dataRecvPacket);
                            String receiveStr = new String(dataRecvPacket.getData(), 0, dataRecvPacket.getLength(),
                                    Charset.forName("UTF-8"));

                            // A step-specific message that arrives in the wrong step is not acted
                            // on here and falls through to the later checks.
                            if(status == 17 && receiveStr.equals("I AM KWIPC")){
                                status = 18;
                                remoteAddress = dataRecvPacket.getAddress().getHostAddress();
                                Llog.info("扫描设备 成功收到广播 I AM KWIPC. 收到结果 ： " + receiveStr);
                            }else if(status == 18 && receiveStr.startsWith("MY FINDID:")){
                                status = 19;
                                remoteAddress = dataRecvPacket.getAddress().getHostAddress();
                                Llog.info("扫描设备 收到广播 FIND ID :" + receiveStr);
                                refreshUIHandler.sendEmptyMessage(4662);
                            }else if(receiveStr.startsWith("KWID")){
//                                搜索到一个设备
                                String deviceID = receiveStr.replace("KWID","");
                                Llog.info("扫描设备     收到的内容："+receiveStr+"; 删除前缀后：" + deviceID);
                                deviceID = CryptByBase64.decrypt(deviceID);
                                Llog.info("扫描设备     收到广播 deviceID:"+deviceID);
                                Message message = new Message();
                                message.what = 4665;
                                message.obj = deviceID;
                                refreshUIHandler.sendMessage(message);
                            }else if (receiveStr.equals("ACCESS SERVER SUCCESSFUL")){
                                Llog.info("扫描设备     设备访问服务器 成功");
                            }else if(receiveStr.equals("ACCESS SERVER FAIL")){
                                Llog.info("扫描设备     设备访问服务器 失败");
                            }
                        }catch (Exception e){
//                        接收超时不处理，继续循环
                        }
                        // Runs after each packet and after each timeout, so in steps 18 and 19 a
                        // reply goes out roughly once a second even when nothing arrives.
                        sendUDPCast();
                    }

                    Llog.info("关闭广播监听");
                    receiveSocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if(receiveSocket!=null){
                        receiveSocket.close();
                    }
                }
            }
        }).start();
    }

    private void sendUDPCast(){
        String address = remoteAddress;
        // Until a device has answered, replies go to the limited broadcast address. In step 17
        // nothing is sent at all.
        if(TextUtils.isEmpty(address)){
            address = "255.255.255.255";
        }

        String message = null;
        switch (status){
            case 18:
                message = "HELLO KWIPC";
                break;
            case 19:
                message = "FINDOK";
                break;
        }
        if(!TextUtils.isEmpty(message)) {
            try {
                InetAddress inetAddress = InetAddress.getByName(address);
                // Bound to 9527 so replies leave from the port the device talks to. A new socket
                // is opened and closed for every message.
                sendSocket = new DatagramSocket(null);
                sendSocket.setReuseAddress(true);
                sendSocket.bind(new InetSocketAddress(9527));

                byte[] messageBytes = message.getBytes(Charset.forName("UTF-8"));
                int i = TextUtils.isEmpty(message) ? 0 : message.getBytes(Charset.forName("UTF-8")).length;
                DatagramPacket dPacket = new DatagramPacket(messageBytes,i,inetAddress,9527);
                sendSocket.send(dPacket);
                sendSocket.close();
            } catch (Exception e) {
                if(sendSocket !=null && !sendSocket.isClosed()){
                    sendSocket.close();
                }
            }
        }
    }
}
