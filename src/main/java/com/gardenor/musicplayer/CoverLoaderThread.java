package com.gardenor.musicplayer;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

/**
 * Background worker that loads album art by album id. The regular queue always drains before the prefetch
 * queue, and the thread sleeps when both are empty.
 */
class CoverLoaderThread extends Thread {
	
	private ArrayList<Long> queue = new ArrayList<>();
	private ArrayList<Long> prefetchQueue = new ArrayList<>();
	private Runnable preTask = null;
	private Runnable postTask = null;
	private Context mContext = null;
	private boolean busy = false;
	private boolean running = true;
	private boolean paused = false;
	
	public CoverLoaderThread() {
	}
	
	/**
	 * Returns at once when not running. The loop handles spurious wakeups; an interrupt is logged
	 * and the wait goes on.
	 */
	private void waitWhilePaused()
	{
		synchronized (this) {
			if (!running)
				return;
			while(paused) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The first task set is kept. Call clearPreTask before setting a different one.
	 */
	public void setPreTask(Runnable task)
	{
		if (null == preTask) {
			preTask = task;
		}
	}
	
	public void setPostTask(Runnable task)
	{
		if (null == postTask) {
			postTask = task;
		}
	}
	
	public void clearPreTask()
	{
		preTask = null;
	}
	
	public void clearPostTask()
	{
		postTask = null;
	}
	
	/**
	 * Starts paused at lowest priority, so nothing loads until resumeWorker. Thread.start throws if
	 * this is called a second time.
	 */
	public void startWorker()
	{
		synchronized (this) {
			running = true;
			paused = true;
			this.setPriority(Thread.MIN_PRIORITY);
			this.start();
		}
	}
	
	public void resumeWorker()
	{
		synchronized (this) {
			paused = false;
			notify();
		}
	}
	
	/**
	 * Empties both queues and sets paused. The worker only waits once it finds both queues empty.
	 */
	public void flush()
	{
		synchronized (this) {
			clearBuffer();
			paused = true;
			notify();
		}
	}
	
	public void clearBuffer()
	{
		clearQueue(true);	
		clearQueue(false);
	}

	/**
	 * Duplicate ids are skipped. The autoboxed Long is matched with equals.
	 */
	public void addToQueue(long albumId)
	{
		synchronized(queue) {
			if (0 > queue.indexOf(albumId)) {
				queue.add(albumId);
			}
		}
	}
	
	public void addToPrefetchQueue(long albumId)
	{
		synchronized(prefetchQueue) {
			if (0 > prefetchQueue.indexOf(albumId)) {
				prefetchQueue.add(albumId);
			}		
		}
	}

	@Override
	public void run()
	{
		long albumId;
		long totalTime;
		long endTime;
		final boolean LOCAL_LOGV = false;
		
		// setContext must run before start, or the thread exits at once.
		if (null == mContext) {
			return;
		}
		if (LOCAL_LOGV) {
			Log.d("CWMusicPlayer", "run::begin()");
		}
		
		totalTime = SystemClock.uptimeMillis();
		
		while(running)
		{
			if (queue.size() > 0) {
				busy = true;
				
				synchronized(queue) {
					
					try {
						albumId = queue.get(0);
						queue.remove(0);
					} catch (IndexOutOfBoundsException e) {
						continue;
					}
						
				}
				
				MediaUtils.loadAlbumArt(mContext, albumId, false);
			}
			else if (prefetchQueue.size() > 0) {
				busy = true;
				
				synchronized(prefetchQueue) {
					
					try {
						albumId = prefetchQueue.get(0);
						prefetchQueue.remove(0);
					} catch (IndexOutOfBoundsException e) {
						continue;
					}
				}
				
				MediaUtils.loadAlbumArt(mContext, albumId, true);
			}
			else {
				busy = false;
				if (null != postTask) {
					postTask.run();
				}
				if (null != preTask) {
					preTask.run();
				}
				
				endTime = SystemClock.uptimeMillis();
				if (LOCAL_LOGV) {
					Log.d("CWMusicPlayer", "run::end() - " + (float)(endTime - totalTime) / 1000 + "s");
				}
				
				// paused is set under the lock and only while both queues are still empty, so an
				// album queued and resumed while the tasks ran is not lost, and a resume that
				// comes after this line still wakes the worker.
				synchronized (this) {
					if (queue.isEmpty() && prefetchQueue.isEmpty()) {
						paused = true;
					}
				}
				
				// both queues are empty: sleep until resumeWorker() is called
				waitWhilePaused();
				if (LOCAL_LOGV) {
					Log.d("CWMusicPlayer", "run::begin()");
				}
				totalTime = SystemClock.uptimeMillis();
				// The tasks ran before the wait; no item is loaded yet.
				continue;
			}
			
			// Both tasks also run after every loaded item, in post-then-pre order.
			if (null != postTask) {
				postTask.run();
			}
			
			if (null != preTask) {
				preTask.run();
			}
			
			// A 100 ms gap between items keeps the low-priority worker from spinning.
			SystemClock.sleep(100);
		}
	}
	
	public void setContext(Context context)
	{
		mContext = context;
	}
	
	public void clearQueue(boolean isPrefetch)
	{
		if (!isPrefetch) {
			synchronized (queue) {
				queue.clear();
			}
		}
		else {
			synchronized (prefetchQueue) {
				prefetchQueue.clear();
			}
		}
	}
}
