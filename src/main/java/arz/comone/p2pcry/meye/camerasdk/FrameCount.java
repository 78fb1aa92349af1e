/*
 * Counts Add calls and logs the count when more than 1000 ms have passed since the last log, then
 * resets it. Because lastTimeMills starts at 0, the first Add logs at once.
 */
package arz.comone.p2pcry.meye.camerasdk;

import arz.comone.utils.Llog;

/**
 * 调试，测试生成多少帧
 * FrameCount
 */
public class FrameCount 
{
	private long lastTimeMills = 0;
	private long tickCount = 0;
	private String frameName;
	public FrameCount(String strName)
	{
		frameName = strName;
	}
	
	public int Add()
	{
		++tickCount;
		long curTimeMills = System.currentTimeMillis();
		if (curTimeMills - lastTimeMills > 1000)
		{
			Llog.im("FrameCount    " + frameName + ":" + Long.toString(tickCount));
			tickCount = 0;
			lastTimeMills = curTimeMills;
		}
		return 0;
	}
}
