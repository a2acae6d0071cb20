package es.renvara.android.amysql.task;

import android.util.Log;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.tilib.util.ObservedAsyncTask;

/**
 * generic Database Task baseclass, all tasks accessing the database should 
 * be derived from this class
 */
public abstract class DatabaseTask extends ObservedAsyncTask {
	// connection manager instance
	private ConnectionManager connectionManager;
	// set once the database work has finished
	protected boolean done;
	// time out status
	protected boolean runTimeExeeded;
	// maximum time for running the process, actions running longer than this threshold
	// are seen as stuck
	private int maxRuntime;
	
	public DatabaseTask(int id, ConnectionManager cm) {
		super(id);
		this.setConnectionManager(cm);
		runTimeExeeded = false;
		maxRuntime = 5;
		setParameter(R.string.action_default);
	}
	
	/**
	 * asyncron executed doYourTask that embeds the doYourTask
	 * into a time out check thread
	 */
	@Override
	final protected void doWork() {
		done = false;
		Log.d("ProSQL", "DatabaseTask::doWork()");
		Thread t = null;
		if(maxRuntime != 0) {
			// create timeout thread which sets runTimeExeeded to true
			// once the time has passed or the work is done
			t = new Thread() {
				public void run() {
					// calculate the max sleep time for the thread
					long sleepUntil = System.currentTimeMillis() + maxRuntime * 1000;
					try { 
						// wait at a 200 ms interval until DB action finishes, or total time is exceeded
						while(sleepUntil > System.currentTimeMillis() && !done) {
							sleep(200);
						}
					}
					catch (InterruptedException e) {
						Log.e("ProSQL", "Exception", e);
					}
					runTimeExeeded = true;
				}
			};
		}
		Log.d("ProSQL", "TASK starts work");
		// run the database operations
		doYourTask();		
		done = true;
		if(t!=null) {
			try {
				// wait until the timeout thread finishes
				t.join();
			} catch (InterruptedException e) {
				Log.e("ProSQL", "Exception", e);
			}
		}
		Log.d("ProSQL", "TASK work finished");
	}
	
	protected abstract void doYourTask();

	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	public void setConnectionManager(ConnectionManager cM) {
		this.connectionManager = cM;
	}

	public int getMaxRuntime() {
		return maxRuntime;
	}

	public void setMaxRuntime(int maxRuntime) {
		this.maxRuntime = maxRuntime;
	}

}
