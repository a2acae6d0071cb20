package es.renvara.android.tilib.util;

/**
 * Is told about the course of an {@link ObservedAsyncTask}, on the main thread.
 * Each call names the task by its id and gives its parameter (a string resource
 * that tells what the task does, or 0).
 */
public interface TaskObserver {

	public void onTaskStarted(int taskId, int taskParam);

	/**
	 * @param value the step the task has reached; taskParam here tells what it is doing
	 */
	public void onProgress(int taskId, int taskParam, int value);

	/**
	 * The task ended without error.
	 * @param result the data the task set
	 */
	public void onTaskFinished(int taskId, int taskParam, Object result);

	/**
	 * The task ended with an error (instead of onTaskFinished).
	 */
	public void onTaskThrowError(int taskId, int taskParam, Exception exception);

	public void onCanceled(int taskId);
}
