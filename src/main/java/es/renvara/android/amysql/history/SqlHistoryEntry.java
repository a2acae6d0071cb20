/*
 * Plain holder for one logged command: its text, when it ran, how many milliseconds it took and
 * whether it was a system query.
 */
package es.renvara.android.amysql.history;

import java.util.Date;

public class SqlHistoryEntry {
	
	private String command;
	/**
	 * SqlHistoryLogger sets this to the moment logCommand was called.
	 */
	private Date executeTime;
	private boolean systemQuery;
	private int runTime;
	
	public String getCommand() {
		return command;
	}
	public Date getExecuteTime() {
		return executeTime;
	}
	public int getRunTime() {
		return runTime;
	}
	public boolean isSystemQuery() {
		return systemQuery;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public void setExecuteTime(Date executeTime) {
		this.executeTime = executeTime;
	}
	public void setRunTime(int runTime) {
		this.runTime = runTime;
	}
	public void setSystemQuery(boolean systemQuery) {
		this.systemQuery = systemQuery;
	}
}
