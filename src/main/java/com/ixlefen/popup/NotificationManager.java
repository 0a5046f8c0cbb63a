/*
 * Keeps one shared registry of listeners and passes each sent message to every registered
 * listener, in the order they were added. getInstance creates the instance on first use, and add,
 * remove and send all lock it, so a change to the list waits until a send in progress has
 * finished.
 */
package com.ixlefen.popup;

import java.util.ArrayList;

public class NotificationManager {
	
	private static volatile NotificationManager mInst;
	private ArrayList<OnNotifyListener> mNotifyList = new ArrayList<OnNotifyListener>();
	
	public static NotificationManager getInstance() {
		
		if(mInst != null)
			return mInst;

		// The second null check inside the lock stops two threads that both saw null from each
		// creating an instance.
		synchronized(NotificationManager.class){
			if(mInst == null)
				mInst = new NotificationManager();
		}

		return mInst;	
	}
	
	/**
	 * listner 등록
	 * @param Notifylistener
	 */
	public synchronized void addListener(OnNotifyListener Notifylistener) {
		mNotifyList.add(Notifylistener);
	}
	
	/**
	 * listner 등록 해제
	 * @param Notifylistener
	 */
	public synchronized void removeListener(OnNotifyListener Notifylistener) {
		mNotifyList.remove(Notifylistener);
	}

	/**
	 * 등록된 리스너에게 메시지 전달
	 * @param Object
	 * @param what
	 * @param message
	 */
	public synchronized void sendMessage(Object Object, int what, Message message) {
		// Listeners run on the caller's thread while the lock is held.
		for (OnNotifyListener Notifylistener : mNotifyList) {
			Notifylistener.onNotify(Object, what, message);
		}
	}
	
	public interface OnNotifyListener {
		public void onNotify(Object Object, int what, Message message);
	}

	public class Message {
		public Object obj;
		public int what;
	}
	
	
}
