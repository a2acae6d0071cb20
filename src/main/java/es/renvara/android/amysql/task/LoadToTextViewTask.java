/*
 * Reads a whole text file into one string on a background task and sets it as task data. It
 * extends ObservedAsyncTask directly, so it runs without the DatabaseTask wrapper. Any read error
 * is logged and kept in exception.
 */
package es.renvara.android.amysql.task;

import android.util.Log;

import es.renvara.android.amysql.db.model.ResultSetdataSource;
import es.renvara.android.tilib.util.ObservedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class LoadToTextViewTask extends ObservedAsyncTask {
	public static int TASK_ID = 101;
	protected ResultSetdataSource result;
	
	protected File fileToLoad;
	
	public LoadToTextViewTask(File fileToload) {
		super(TASK_ID);
	    
	    this.fileToLoad = fileToload;
	}

	@Override
	protected void doWork() throws Exception {
		load();
	}	

	public void load() {
        
	    // The size is only logged, and the buffer grows as lines are read.
	    long size = fileToLoad.length();
	    Log.d("ProSQL", "file size: " + size);
	    
	    try {
	        BufferedReader br = new BufferedReader(new FileReader(fileToLoad));
	        StringBuffer sb = new StringBuffer();
	        String line = null;
	        while ((line = br.readLine()) != null) {
	            sb.append(line);
	            // readLine drops line endings, so each line gets exactly one '\n': "a\r\nb"
	            // becomes "a\nb\n".
	            sb.append('\n');
	        }
	        setData(sb.toString());
	        br.close();
	    }
	    catch (FileNotFoundException e) {
	    	Log.e("ProSQL", "exception", e);
	    	this.exception = e;
	    }
	    catch (IOException e) {
	    	Log.e("ProSQL", "exception", e);
	    	this.exception = e;
	    }
	    catch (Exception e) {
	    	Log.e("ProSQL", "exception", e);
	    	this.exception = e;
	    }
	}
}
