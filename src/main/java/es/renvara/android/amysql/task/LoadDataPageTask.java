/*
 * Loads one page of an entity's rows, as described by DisplayInfo, into a ResultSetdataSource. It
 * attaches the table structure to that page before handing it on as task data. The structure is
 * fetched only when none was passed in.
 */
package es.renvara.android.amysql.task;

import android.util.Log;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.ResultSetdataSource;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.view.DisplayInfo;

public class LoadDataPageTask extends DatabaseTask {

	public static int TASK_ID = 10;
	
	private final Entity entity;
	private final DisplayInfo info;
	
	// table info is cached, we do not need to reload it!
	private Table table; 
	
	/**
	 * Leaves table null, so doYourTask first loads the structure by entity name.
	 */
	public LoadDataPageTask(ConnectionManager cm, Entity entity, DisplayInfo info) {
		super(TASK_ID, cm);
		Log.d("ProSQL", "LoadDataPageTask::LoadDataPageTask() Load Info");
		this.entity = entity;
		this.info = info;
	}

	/**
	 * Reuses a known table structure and skips that extra query.
	 */
	public LoadDataPageTask(ConnectionManager cm, Entity entity, DisplayInfo info, Table table) {
		super(TASK_ID, cm);
		Log.d("ProSQL", "LoadDataPageTask::LoadDataPageTask() Don't load info");
		this.entity = entity;
		this.info = info;
		this.table = table;
	}
	
	@Override
	protected void doYourTask() {
		Log.d("ProSQL", "LoadDataPageTask::doYourTask()");
		// With no entity the task ends without data or exception, leaving only a log entry.
		if (entity == null) {
			Log.e("ProSQL", "LoadDataPageTask::doYourTask() NO ENTITY");
			return;
		}
		try {
			if (table == null) {
				Log.d("ProSQL", "LoadDataPageTask::doYourTask() loading table information");
				table = getConnectionManager().loadTableInformation(entity.getName());
			}
	        ResultSetdataSource result = getConnectionManager().loadData(entity, info);
	        
	        // A null result is passed on as null data, without table info.
	        if (result != null)
	        	result.setTableInfo(table);
	        
	        setData(result);
		} catch (DatabaseException e) {
			Log.e("ProSQL", "LoadDataPageTask::doYourTask() fetched exception", e);
			this.exception = e;
		}
	}
	
}
