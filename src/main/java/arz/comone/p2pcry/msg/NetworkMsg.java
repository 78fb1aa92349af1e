/*
 * Routes Android Messages to listeners registered per message ID, and runs a countdown that
 * repeatedly calls listeners while a request is pending. The observer map, from ID to CSendMsg, is
 * edited by subscribeMsg and unSubscribeMsg and read by distributeMsg, which calls OnRecvMsg and
 * zeroes the ID's countdown. A Timer posts to msgSendHandler every 500 ms, so dealSendMsgPool
 * spends the countdowns through OnSendMsg on the Handler's Looper thread, not on the Timer thread.
 */
package arz.comone.p2pcry.msg;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息观察者（MessageObserver）
 * 
 */
public class NetworkMsg
{
    private static final long MSG_SEND_PERIOD = 500;

    private static NetworkMsg instance;

    /**
     * The Handler field is built during construction and binds to the calling thread's Looper, so
     * the first call must come from a thread that has one.
     */
    public static NetworkMsg instance()
    {
        if (null == instance)
        {
            synchronized (NetworkMsg.class)
            {
                if (null == instance)
                {
                    instance = new NetworkMsg();
                }
            }
        }
        return instance;
    }

    /** 监听者集合。<br> Map的key是Integer，表示监听的事件；value是CSendMsg对象，表示在监听事件的对象集合 */
    private Map<Integer, CSendMsg> observer;
    /**
     * 定时任务的处理Handler
     */
    private Handler msgSendHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            dealSendMsgPool();
        }
    };

    private Timer sendMsgTimer;

    private NetworkMsg()
    {
        observer = new HashMap<Integer, CSendMsg>();

        sendMsgTimer = new Timer();
        // Zero delay fires the first pass at once; handleMessage ignores the what value 1.
        sendMsgTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                msgSendHandler.sendEmptyMessage(1);
            }
        }, 0, MSG_SEND_PERIOD);
    }

    /**
     * 转发消息到监听者
     * 
     * @param msg
     */
    public void distributeMsg(Message msg)
    {
        int msgID = msg.what;
        CSendMsg sendMsg = observer.get(msgID);
        if (sendMsg != null)
        {
            for (INetworkMsgNotify iNetworkMsgNotify : sendMsg.m_lstMsgNotify)
            {
                iNetworkMsgNotify.OnRecvMsg(msg);
            }
            // Zeroing the count after delivery stops further OnSendMsg calls for this ID.
            sendMsg.m_nSendCount = 0;
        }
    }

    /**
     * 注册对msgID事件感兴趣的观察者
     * 
     * @param msg          注册监听的类型，具体类型定义在NetworkMsg类中
     * @param msgNotify    监听该事件的类实例
     * @return 返回成功或者错误码（默认返回成功）
     */
    public int subscribeMsg(int msg, INetworkMsgNotify msgNotify)
    {
        // The entry is created on the first subscription and kept afterwards; a listener added
        // twice is notified twice. Always returns 0.
        CSendMsg sendMsg = observer.get(msg);
        if (sendMsg == null)
        {
            // 如果sendMsg为空，则表示该事件还没有对象监听
            sendMsg = new CSendMsg();
            observer.put(msg, sendMsg);
        }
        sendMsg.m_lstMsgNotify.add(msgNotify);
        return 0;
    }

    /**
     * 注销对msgID事件感兴趣的观察者
     * 
     * @param msg
     * @param msgNotify
     */
    public void unSubscribeMsg(int msg, INetworkMsgNotify msgNotify)
    {
        CSendMsg sendMsg = observer.get(msg);
        if (sendMsg != null)
        {
            for (INetworkMsgNotify iNetworkMsgNotify : sendMsg.m_lstMsgNotify)
            {
                if (iNetworkMsgNotify == msgNotify)
                {
                    // Breaking right after removal avoids iterating the modified list, which would
                    // throw ConcurrentModificationException; only the first occurrence is removed.
                    sendMsg.m_lstMsgNotify.remove(msgNotify);
                    break;
                }
            }
        }
    }

    /**
     * 程序运行结束时执行此方法
     */
    public void release()
    {
        // Clearing instance makes the next instance() call build a new object with a new Timer and
        // no subscriptions.
        sendMsgTimer.cancel();
        sendMsgTimer = null;
        instance = null;
    }

    /**
     * 注册即将要发送的消息
     * 
     * @param msg 消息ID
     * @param nMaxSendCount
     */
    @Deprecated
    public void setSendMsg(int msg, int nMaxSendCount)
    {
        // Ignored unless the ID already has subscribers.
        CSendMsg sendMsg = observer.get(msg);
        if (sendMsg != null)
        {
            sendMsg.m_nSendCount = nMaxSendCount;
        }
    }

    /**
     * 处理请求定时器
     * 
     */
	@Deprecated
    private void dealSendMsgPool()
    {
        // The count drops once per listener called, not once per pass, and all of an ID's
        // listeners share it. With listeners A and B and a count of 3, the first pass gives A 3
        // and B 2, leaving 1; the next pass gives A 1 and B nothing.
        for (Map.Entry<Integer, CSendMsg> entry : observer.entrySet())
        {
            Integer msg = entry.getKey();
            CSendMsg sendMsg = entry.getValue();
            for (int i = 0; i < sendMsg.m_lstMsgNotify.size(); i++)
            {
                INetworkMsgNotify notify = sendMsg.m_lstMsgNotify.get(i);
                if (sendMsg.m_nSendCount > 0)
                {
                    notify.OnSendMsg(msg, sendMsg.m_nSendCount);
                    sendMsg.m_nSendCount--;
                }
            }
        }
    }

    // 消息ID
    /** 扫描 */
    public final static int MSG_SCAN = 10000;
    /** 连接 */
    public final static int MSG_CONNECT = 1;
    /** 登录 */
    public final static int MSG_LOGIN = 2;
    /** 获取人数 */
    public final static int MSG_USER_COUNT = 3;

    /** 获取设备信息 */
    public final static int MSG_GET_DEVICE_INFO = 10;
    /** 获取码流信息 */
    public final static int MSG_GET_ENCODER_PARAM = 11;
    /** 获取录像模式 */
    public final static int MSG_GET_RECORD_MODE = 12;
    /** 获取侦测信息 */
    public final static int MSG_GET_MOTION_INFO = 13;
    public final static int MSG_GET_BD_INFO = 14;
    public final static int MSG_GET_RECORD = 15;
    public final static int MSG_START_PLAY_BACK = 16;
    public final static int MSG_STOP_PLAY_BACK = 17;
    public final static int MSG_PAUSE_PLAY_BACK = 18;
    public final static int MSG_GET_WIFI_INFO = 19;
    public final static int MSG_GET_TIME_ZONE = 20;
    public final static int MSG_GET_LOST_RATE = 21;
    public final static int MSG_QUERY_BIND = 22;
}
