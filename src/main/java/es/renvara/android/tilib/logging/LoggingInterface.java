package es.renvara.android.tilib.logging;

/**
 * Where a class writes its log lines.
 */
public interface LoggingInterface {

	public void debug(String message);

	public void error(String message, Throwable throwable);
}
