/*
 * Background task that writes a string to a file. doWork calls save, which creates the parent
 * directory and then writes data through a PrintWriter. A FileNotFoundException is logged and kept
 * in the exception field rather than thrown.
 */
package es.renvara.android.amysql.task;

import android.util.Log;

import es.renvara.android.amysql.db.model.ResultSetdataSource;
import es.renvara.android.tilib.util.ObservedAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class SaveToFileTask extends ObservedAsyncTask {

    public static int TASK_ID = 102;

    protected File fileToSave;
    protected String data;
    protected ResultSetdataSource result;

    public SaveToFileTask(final File fileToSave, String data) {
        super(TASK_ID);
        this.fileToSave = fileToSave;
        this.data = data;
    }

    @Override
    protected void doWork() throws Exception {
        this.save();
    }

    protected void save() {

        final File path = this.fileToSave.getParentFile();
        // mkdir creates only the last missing directory level, and its result is ignored.
        path.mkdir();

        try {
            final PrintWriter out = new PrintWriter(this.fileToSave);
            out.write(this.data);
            out.close();
        } catch (final FileNotFoundException e) {
            Log.e("ProSQL", "exception", e);
            this.exception = e;
        }
    }
}
