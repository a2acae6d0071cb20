/*
 * Callback through which an export reports how many items are done out of a total.
 */
package es.renvara.android.amysql.export;

public interface StatusListener {
	public void onStatusUpdate(int done, int total);
}
