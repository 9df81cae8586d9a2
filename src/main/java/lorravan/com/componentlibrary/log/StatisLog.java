/*
 * Passes each log message to one shared StatisHandler, locking on it so concurrent callers append
 * whole lines.
 */
package lorravan.com.componentlibrary.log;

import android.os.Handler;

import lorravan.com.componentlibrary.listener.ILogUpdateCallListener;

/**
 * log记录类
 * 
 */
public class StatisLog implements ILogUpdateCallListener {

	private StatisHandler mStatisHandler = new StatisHandler();

	@Override
	public void logMessage(String logMesg) {
		synchronized (mStatisHandler) {
			mStatisHandler.saveStatis(logMesg);
		}

	}

	@Override
	public void closeMseeage() {
		
	}

	/**
	 * Handler() binds to the constructing thread's Looper.
	 */
	Handler handler = new Handler();

	Runnable runnable = new Runnable() {
		public void run() {
			
			synchronized (mStatisHandler) {
				mStatisHandler.close();
			}
		}
	};

}
