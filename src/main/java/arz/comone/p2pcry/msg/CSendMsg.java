/*
 * Holds one message ID's subscribed listeners and the remaining count of timer-driven OnSendMsg
 * calls.
 */
package arz.comone.p2pcry.msg;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息监听保存类
 * 
 */
public class CSendMsg
{
	/** 消息发送剩余次数 */
	public int m_nSendCount;
	/** 监听此消息的所有对象 */
	List<INetworkMsgNotify> m_lstMsgNotify;

	CSendMsg()
	{
		m_nSendCount = 0;
		m_lstMsgNotify = new ArrayList<INetworkMsgNotify>();
	}
}
