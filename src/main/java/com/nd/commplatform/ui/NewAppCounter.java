/*
 * Polls for a count of new apps and reports it to a NewAppListener. start stores the context and
 * listener, starts a PollingTimer and schedules a delayed handler message. retryQuery queries the
 * service once a session id exists, and NewAppCountCallback feeds the results into updateCount.
 * The last up-to time is kept in shared preferences through readState and saveState. stop cancels
 * the timer and the pending message and destroys the callbacks.
 */
package com.nd.commplatform.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdNewAppCount;

import java.util.ArrayList;

public class NewAppCounter {

	
	public interface NewAppListener {
		public void onNewAppCount(int count);
		
		public void onNewAppCountChanged(int oldCount, int newCount);
	}
	
	private static final String PREF_NAME = "sNewAppPref";
	
	private static final String ITEM_KEY = "sNewAppItem";
	
	private static final int REFRESH_INTERVAL = 60*1000;
	
	private static final int RETRY_DELAY = 8*1000;
	
	private static final int MAX_RETRIES = 3;
	
	NewAppListener listener;
	
	int unreadCount = 0;
	
	int lastCount = 0;
	
	/**
	 * 最后更新时间，检测新应用通知
	 */
	private String lastUpToTime = "";
	
	private Context context;
	
	private PollingTimer timer;
	
	private int retryCount = 0;
	
	Handler handler = new RetryHandler(this);
	
	private NdCallbackListener<int[]> countCallback = new CountPollCallback(this);
	

	/**
	 * A reply counts only when its up-to time differs from the stored one. Negative counts become
	 * 0, and only a positive count stores the time and notifies the listener, so a time first seen
	 * with count 0 can still report later. For example, with "" stored, ("T1", 5) notifies 5, and
	 * a second ("T1", 5) is ignored.
	 */
	void updateCount(int count, String upToTime) {
		//不同时间才认为是有刷新
		if (!lastUpToTime.equals(upToTime)) {
			if (count < 0) {
				count = 0;
			}

			if (count > 0) {
				lastUpToTime = upToTime;
				listener.onNewAppCount(count);
			}
		}
	}
	
	/**
	 * 读取上次更新时间
	 */
	private void readState() {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		lastUpToTime = pref.getString(ITEM_KEY, "");
	}
	
	private void writeState() {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor ed = pref.edit();
		
		ed.putString(ITEM_KEY, lastUpToTime);
		
		ed.commit();
	}
	
	private void queryNewAppCount() {
		String baseTime = lastUpToTime;
		// When no time is stored, a fixed default base time is sent instead.
		if (baseTime == null || baseTime.trim().equals("")) {
			baseTime = "2000-01-01 12:00:00";
		}
		
		CommplatformService.getInstance().queryNewAppCount(context, baseTime, appCountCallback);
	}
	
	final void retryQuery() {
		handler.removeMessages(0);
		// retryCount grows by one on each call that passes this check, and the check runs first,
		// so calls with counts 0 through 3 proceed: at most four attempts. Without a session,
		// message 0 is posted again after RETRY_DELAY (8 s) instead of querying.
		if (retryCount > MAX_RETRIES) {
			return ;
		}
		
		String sessionId = CommplatformService.getInstance().getSessionId();
		if (sessionId == null || sessionId.trim().equals("")) {
			handler.sendEmptyMessageDelayed(0, RETRY_DELAY);	
		} else {
			queryNewAppCount();
		}
		retryCount++;
	}
	
	private NdCallbackListener<NdNewAppCount> appCountCallback = new NewAppCountCallback(this);
	
	private NdCallbackListener<ArrayList<String>> itemsCallback = new AppItemsCallback(this);
	
	private void startTimer() {
		timer = new PollingTimer(context, 
				countCallback);
		//60秒刷新一次
		timer.start(REFRESH_INTERVAL);
	}
	
	public void saveState() {
		// Nothing is written until a time has been recorded, so an empty value never overwrites
		// the stored one.
		if (lastUpToTime.equals("")) {
			return ;
		}
		writeState();
	}
	
	public void start(Context context, NewAppListener listener) {
		// Stopping first keeps a repeated start from leaving a second timer or pending message.
		// The context must be set before startTimer and readState use it.
		stopTimer();
		this.context = context;
		this.listener = listener;
		startTimer();
		
		readState();
		handler.sendEmptyMessageDelayed(0, RETRY_DELAY);
	}
	
	
	public void stop() {
		stopTimer();
		appCountCallback.destroy();
		countCallback.destroy();
		itemsCallback.destroy();
		
	}

	protected void stopTimer() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
		
		handler.removeMessages(0);
	}
}
