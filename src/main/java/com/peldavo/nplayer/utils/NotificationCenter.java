/*
 * Keeps a map from names to observers, guarded by the instance lock, and delivers each post
 * through Observer.update with a null Observable. postNotification copies the list under the lock
 * and delivers outside it. Observers can therefore add or remove themselves during delivery
 * without changing who receives the current post.
 */
package com.peldavo.nplayer.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

/**
 * Process-wide named notifications. Observers receive update(null, HashMap{"notificationName", "userInfo"})
 * on the main thread.
 */
public class NotificationCenter {
	private static NotificationCenter sDefault;
	private final HashMap<String, List<Observer>> mObservers = new HashMap<String, List<Observer>>();

	/**
	 * The instance is created lazily under the class lock, on first use.
	 */
	public static synchronized NotificationCenter defaultCenter() {
		if (sDefault == null) sDefault = new NotificationCenter();
		return sDefault;
	}

	public synchronized void addObserver(String name, Observer observer) {
		List<Observer> list = mObservers.get(name);
		if (list == null) mObservers.put(name, list = new ArrayList<Observer>());
		// Duplicates are ignored, so an observer receives each post for a name only once.
		if (!list.contains(observer)) list.add(observer);
	}

	public synchronized void removeObserver(String name, Observer observer) {
		List<Observer> list = mObservers.get(name);
		if (list != null) list.remove(observer);
	}

	public void postNotification(final String name, Object userInfo) {
		final List<Observer> targets;
		synchronized (this) {
			List<Observer> list = mObservers.get(name);
			// With no observers, no payload is built and nothing is posted.
			if (list == null || list.isEmpty()) return;
			targets = new ArrayList<Observer>(list);
		}
		final HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("notificationName", name);
		data.put("userInfo", userInfo);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				for (Observer o : targets) o.update(null, data);
			}
		};
		// A post made on the main thread is delivered before this method returns; a post from any
		// other thread is queued on the main looper, and the method returns at once.
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else new Handler(Looper.getMainLooper()).post(r);
	}
}
