package es.renvara.android.amysql.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Keeps the latest records of the logger it is added to, so that the app can show them
 * (LogViewActivity).
 */
public class InAppHandler extends Handler {

	private static final int MAX_RECORDS = 100;

	private static final List<LogRecord> records = new ArrayList<LogRecord>();

	/** The kept records, oldest first. */
	public static List<LogRecord> getRecords() {
		synchronized (records) {
			return new ArrayList<LogRecord>(records);
		}
	}

	@Override
	public void publish(LogRecord record) {
		if (isLoggable(record)) {
			synchronized (records) {
				records.add(record);
				if (records.size() > MAX_RECORDS) {
					records.remove(0);
				}
			}
		}
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
