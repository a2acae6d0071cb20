package es.renvara.android.tilib.request;

import es.renvara.android.tilib.cache.CacheManager;
import es.renvara.android.tilib.remote.OnRequestFinishListener;

import java.util.Hashtable;

/**
 *         Base manager class for all requests. Creates {@link Request}
 *         objects and routes them to the caching system. Should be used as
 *         the centralized point of use for all different requests to use.
 * 
 */
public final class RequestManager {

	private RequestManager() {
	}

	public static void request(DataType type,
			OnRequestFinishListener listener, String URL,
			Hashtable<String, Object> data, boolean post, int retries,
			CacheManager.CacheTarget cache) {

		Request request = null;
		switch (type) {
		case JSON:
			request = createRequest(listener, URL, data, post, retries, cache);
			break;
		default:
			break;
		}

		if (request != null) {
			CacheManager.getInstance().get(request);
		}
	}

	/**
	 * Creates a new {@link Request} object for the passed data.
	 * 
	 * @param listener
	 *            The {@link OnRequestFinishListener} for the request sent from
	 *            {@link #request(DataType, OnRequestFinishListener, String, Hashtable, boolean, int, CacheManager.CacheTarget)}
	 * @param URL
	 *            The URL to retrieve for the request
	 * @param data
	 *            Extra data to send with POST or GET parameters
	 * @param post
	 *            If the Request should be send as a POST request or a GET
	 * @param retries
	 *            Aditional retries just in case
	 * @param cache
	 *            The cache target to clone into
	 * @return The created {@link Request}, or null if none was created
	 */
	protected static Request createRequest(OnRequestFinishListener listener,
			String URL, Hashtable<String, Object> data, boolean post,
			int retries, CacheManager.CacheTarget cache) {
		return null;
	}

	public static void requestJSON(OnRequestFinishListener onFinishListener,
			String URL, CacheManager.CacheTarget cache) {
		createRequest(onFinishListener, URL, null, false, 0, cache);
	}

	/**
	 * Descriptor that indicates the type of data we are going to request
	 * through the {@link RequestManager#request(DataType, OnRequestFinishListener, String, Hashtable, boolean, int, CacheManager.CacheTarget)}
	 * Method. This is only used really as an indicator, a complete reference
	 * will be provided by the {@link RequestManager#createRequest(OnRequestFinishListener, String, Hashtable, boolean, int, CacheManager.CacheTarget)} Method.
	 */
	public static enum DataType {
		JSON, BITMAP, TEXT, BINARY,
	}
}
