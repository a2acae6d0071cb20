/*
 * Holds the outcome of one executed statement in getter and setter pairs: the statement text, a
 * ResultSet, an update count, and on failure an error code, message and DatabaseException, plus
 * its execution time. The int fields stay 0 until set.
 */
package es.renvara.android.amysql.db.model;

import es.renvara.android.amysql.db.exception.DatabaseException;

import java.sql.ResultSet;

/**
 * The outcome of one statement of a script: its rows, its update count or its error.
 */
public class ResultInfo {
	private String sqlStatement;
	/**
	 * Kept as handed in; a reader walks it after the statement has run.
	 */
	private ResultSet resultSet;
	private int rowsUpdated;
	private int errorCode;
	private String errorMessage;
	/**
	 * The caught failure, kept next to its code and message so all three can be shown together.
	 */
	private DatabaseException exception;
	private int executionTime;

	public String getSqlStatement() {
		return sqlStatement;
	}

	public void setSqlStatement(String sqlStatement) {
		this.sqlStatement = sqlStatement;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public void setResultSet(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

	public int getRowsUpdated() {
		return rowsUpdated;
	}

	public void setRowsUpdated(int rowsUpdated) {
		this.rowsUpdated = rowsUpdated;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public DatabaseException getException() {
		return exception;
	}

	public void setException(DatabaseException exception) {
		this.exception = exception;
	}

	public void setExecutionTime(int executionTime) {
		this.executionTime = executionTime;
	}
}
