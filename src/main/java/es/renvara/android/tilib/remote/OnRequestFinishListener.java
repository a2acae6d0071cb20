/*
 * Callback that receives a finished Request with its RequestResultInfo.
 */
package es.renvara.android.tilib.remote;

import es.renvara.android.tilib.request.Request;

public interface OnRequestFinishListener {
	void requestFinished(Request r, RequestResultInfo info);
}
