/*
 * Keeps the native P2P and NAT layers told of the device's local IPv4 address. Start runs a thread
 * that calls HandleNetwork about every 2 seconds. That method prefers the Wi-Fi address and falls
 * back to scanning all interfaces. When the address changes, it pushes the new one and starts NAT
 * detection again; otherwise it counts calls and reruns detection periodically. End stops the
 * thread and clears the stored address.
 */
package arz.comone.p2pcry.meye.camerasdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import arz.comone.AppComOne;
import arz.comone.p2pcry.CameraManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import jnis.p2pCry.P2PCryJni;

/**
 * NATManager 检测
 * NetworkChecker
 */
public class NetworkChecker implements Runnable
{
	/**
	 * After a reset, detection reruns on the 17th call, when the count of 16 exceeds 15. At the
	 * 2-second sleep, that is roughly every 34 seconds.
	 */
	private int m_nDetectCycle = 15;
	private int m_nDetectCount = 0;
	/**
	 * Starts empty, so the first valid address found always counts as a change.
	 */
	private String m_szIP = new String();
	private boolean m_isRunning = false;
	private boolean m_isEnd = true;
	private Thread m_thread = null;
	/**
	 * 获取Wifi 地址
	 * @return
	 * String
	 */
	private String getWifiIpAddress() {

		WifiManager wifiMgr = (WifiManager) AppComOne.getInstance().
						getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

		int ip = wifiInfo.getIpAddress();// 获取32位整型IP地址

		// 返回整型地址转换成“*.*.*.*”地址
		return String.format("%d.%d.%d.%d",
				(ip & 0xff), (ip >> 8 & 0xff),
				(ip >> 16 & 0xff), (ip >> 24 & 0xff));
	}

	/**
	 * 3G网络地址
	 * @return
	 * String
	 */
	public String get3GIpAddress() 
	{
		String retIP = null;
		
		int nCount = 0;
		try 
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					
					// Any later up, non-loopback IPv4 address overwrites an earlier one, so the
					// last match is returned. Null is returned if there is none or an exception
					// occurs.
					if (intf.isUp() && inetAddress.isLoopbackAddress() == false && inetAddress instanceof Inet4Address) 
					{
						retIP = inetAddress.getHostAddress().toString();
						++nCount;
					}
				}
			}
		} 
		catch (SocketException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retIP;
	}
	
	public int HandleNetwork()
	{
		String strIP = getWifiIpAddress();
		if(TextUtils.isEmpty(strIP) || strIP.equalsIgnoreCase("0.0.0.0"))
		{
			strIP = get3GIpAddress();
		}
		
		// A null address pushes nothing and keeps the stored IP.
		if (null != strIP && !m_szIP.equalsIgnoreCase(strIP)) 
		{
			m_szIP = strIP;
            P2PCryJni.P2PSetLocalAddr(strIP, 0);

            P2PCryJni.P2PNATSetLocalAddr(strIP);

            // 某个网络变化时候需要调用
			CameraManager.resetNATType();
            P2PCryJni.P2PNATSetDetectParam(2, 1000);
            P2PCryJni.P2PNATDetect();
			
			// Resetting the count makes the periodic detection start counting from this change.
			m_nDetectCount = 0;			
		}

		// 周期性重新检测 NAT 类型
		if (m_nDetectCount > m_nDetectCycle)
		{
			CameraManager.resetNATType();
            P2PCryJni.P2PNATSetDetectParam(2, 1000);
            P2PCryJni.P2PNATDetect();
			m_nDetectCount = 0;
		}
		else
		{
			++m_nDetectCount;
		}		
		return 0;
	}
	
	@Override
	public void run() 
	{
		while (!m_isEnd)
		{
			// HandleNetwork always returns 0, so the thread sleeps 2 seconds after every call.
			int nActionCount = HandleNetwork();
	        if (nActionCount <= 0)
	        {
	            // CPU释放
	            try
	            {
	                Thread.sleep(2000);
	            }
	            catch (InterruptedException e)
	            {
	                e.printStackTrace();
	            }
	        }
		}
		
		m_isRunning = false;
	}
	
	public int Start()
    {
		m_isRunning = true;
		// m_isEnd must be cleared before the thread starts, or run would exit immediately.
		m_isEnd = false;
        m_thread = new Thread(this);
        m_thread.start();
        return 0;
    }
	
	public int End()
	{
		m_isEnd = true;
		try 
		{
			// End must follow Start, since m_thread is only set there.
			m_thread.join();
			while (m_isRunning) 
			{
				Thread.sleep(10);
			}
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		// Clearing the stored IP makes the next Start treat the current address as new and push it
		// again.
		m_szIP = "";
		return 0;
	}
	
	public String GetLocalIP()
	{
		return m_szIP;
	}
}
