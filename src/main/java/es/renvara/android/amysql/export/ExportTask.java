/*
 * ObservedAsyncTask subclass whose doWork returns at once without doing anything.
 */
package es.renvara.android.amysql.export;

import es.renvara.android.tilib.util.ObservedAsyncTask;

public class ExportTask extends ObservedAsyncTask {

	@Override
	protected void doWork() throws Exception {
	}
	
}
