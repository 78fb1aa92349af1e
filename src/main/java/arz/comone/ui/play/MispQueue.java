/*
 * A bounded first-in, first-out queue shared across threads. Each method locks the inner list. put
 * ignores null and drops the oldest element once the queue is full, and get returns null when the
 * queue is empty.
 */
package arz.comone.ui.play;

import arz.comone.utils.Llog;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 媒体队列
 *
 */
public class MispQueue<E> {
	private Queue<E> data = new LinkedList<E>();
	private int size = 0;

	/**
	 * 最大容量
	 * 
	 * @param size
	 */
	public MispQueue(int size) {
		this.size = size;
	}

	/**
	 * 清空队列
	 */
	public void clear() {
		Llog.waring("清除队列数据");
		synchronized (data) {
			data.clear();
		}
	}

	/**
	 * 入队操作，队列满时丢弃最早的元素
	 * 
	 * @param em
	 */
	public void put(E em) {
		synchronized (data) {
			 if(em != null){
                 // With capacity 3 holding a, b, c, put(d) polls a and leaves b, c, d. A capacity
                 // of zero or less always takes the else path, so the queue keeps only the newest
                 // element.
                 if(data.size() < size){
                     data.offer(em);
                 }else{
                     data.poll();
                     data.offer(em);
                 }
             }
		}
	}

	/**
	 * 出队操作
	 * 
	 * @return
	 */
	public E get() {
		synchronized (data) {
			return data.poll();
		}
	}

	/**
	 * 获取队列大小
	 * 
	 * @return
	 */
	public int getSize() {
		synchronized (data) {
			return data.size();
		}
	}
}
