/*
 * Holds whether a request succeeded, fixed at construction.
 */
package es.renvara.android.tilib.remote;

public class RequestResultInfo {
	private final boolean ok;

	public RequestResultInfo(boolean ok) {
		this.ok = ok;
	}

	public boolean isOk() {
		return ok;
	}
}
