package es.renvara.android.tilib.util;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * An AsyncTask that runs {@link #doWork()} in the background and tells its
 * {@link TaskObserver}s on the main thread when it starts, progresses, ends,
 * fails or is cancelled. The work hands its result with {@link #setData(Object)}
 * and its failure in {@link #exception}.
 */
public abstract class ObservedAsyncTask extends AsyncTask<Void, Integer, Object> {

	/**
	 * Set by the work when it fails; the observers then get onTaskThrowError.
	 */
	protected Exception exception;

	private final int id;
	private int parameter;
	private Object data;
	private final ArrayList<TaskObserver> observers = new ArrayList<TaskObserver>();

	public ObservedAsyncTask() {
		this(0);
	}

	/**
	 * @param id the id by which the observers tell the tasks apart
	 */
	public ObservedAsyncTask(int id) {
		this.id = id;
	}

	/**
	 * The work, run in the background.
	 */
	protected abstract void doWork() throws Exception;

	public void registerTaskObserver(TaskObserver observer) {
		observers.add(observer);
	}

	/**
	 * @param parameter what the task does, a string resource the observers show
	 */
	protected void setParameter(int parameter) {
		this.parameter = parameter;
	}

	/**
	 * @param data the result the observers get with onTaskFinished
	 */
	protected void setData(Object data) {
		this.data = data;
	}

	/**
	 * Tells the observers, on the main thread, what the task is doing now.
	 * @param parameter a string resource that tells the step
	 * @param value the step
	 */
	protected void publish(int parameter, int value) {
		publishProgress(parameter, value);
	}

	@Override
	protected void onPreExecute() {
		for (TaskObserver observer : observers) {
			observer.onTaskStarted(id, parameter);
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			doWork();
		} catch (Exception e) {
			exception = e;
		}
		return data;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		for (TaskObserver observer : observers) {
			observer.onProgress(id, values[0], values[1]);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		for (TaskObserver observer : observers) {
			if (exception != null) {
				observer.onTaskThrowError(id, parameter, exception);
			} else {
				observer.onTaskFinished(id, parameter, result);
			}
		}
	}

	@Override
	protected void onCancelled() {
		for (TaskObserver observer : observers) {
			observer.onCanceled(id);
		}
	}
}
