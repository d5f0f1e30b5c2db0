/*
 * Gives GuiCallback implementations default behaviour around an AsyncTask: a task is attached
 * through taskCancel, after which cancel and isCancelled act on it, and an application Context can
 * be stored for subclasses to read.
 */
package com.belritix.smartmansions.tools;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Callback für async Abfragen
 */
public abstract class AbstractGuiCallback<T> implements GuiCallback<T> {

	private AsyncTask<Void,Void,Void> mTask;
	Context mApplicationContext;

	/* (non-Javadoc)
	 * @see com.belritix.smartmansions.tools.GuiCallback#cancel()
	 */
	@Override
	public void cancel() {
		// Does nothing until taskCancel has attached a task; cancel(false) marks the task
		// cancelled without interrupting a background thread that is already running.
		if (mTask != null)
			mTask.cancel(false);
	}

	/* (non-Javadoc)
	 * @see com.belritix.smartmansions.tools.GuiCallback#isCancelled()
	 */
	@Override
	public boolean isCancelled() {
		// Reports false until a task has been attached.
		return ((mTask != null) && (mTask.isCancelled()));
	}

	/* (non-Javadoc)
	 * @see com.belritix.smartmansions.tools.GuiCallback#taskCancel(android.os.AsyncTask)
	 */
	@Override
	public void taskCancel(AsyncTask task) {
		mTask = task;
	}

	public void setApplicationContext(Context context) {
		mApplicationContext = context;
	}

	public Context getApplicationContext() {
		return mApplicationContext;
	}

	/* (non-Javadoc)
	 * @see com.belritix.smartmansions.tools.GuiCallback#onError(java.lang.Exception)
	 */
	@Override
	public boolean onError(Exception e) {
		return false;
	}

	public void onProgress(Object message) {
	}

}
