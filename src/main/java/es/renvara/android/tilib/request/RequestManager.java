package es.renvara.android.tilib.request;

import es.renvara.android.tilib.cache.CacheManager;
import es.renvara.android.tilib.cache.CacheManager.CacheTarget;
import es.renvara.android.tilib.remote.OnRequestFinishListener;

import java.net.URI;
import java.util.Hashtable;

/**
 *         Base manager class for all requests. Creates {@link Request}
 *         objects and routes them to the caching system. Should be used as
 *         the centralized point of use for all different requests to use.
 * 
 */
public final class RequestManager {
	private RequestManager(){
		
	}
	
	public static void request(DataType type, OnRequestFinishListener l, String URL, Hashtable<String, Object> data, boolean isPost,
			int retry,CacheTarget cache) {
		Request request = null;
		switch (type) {
		case JSON:
			request = createRequest(l, URL, data, isPost, retry, cache);
			break;
		default:
			break;
		}
		
		if(request!=null)
			CacheManager.getInstance().get(request);
	}
	
	/**
	 * Creates a new {@link Request} object for the passed data.
	 * 
	 * @param l
	 *            The {@link OnRequestFinishListener} for the request sent from
	 *            {@link #request(DataType, OnRequestFinishListener, String, Hashtable, boolean, int, CacheManager.CacheTarget)}
	 * @param URL
	 *            The URL to retrieve for the request
	 * @param data
	 *            Extra data to send with POST or GET parameters
	 * @param isPost
	 *            If the Request should be send as a POST request or a GET
	 * @param retry
	 *            Aditional retries just in case
	 * @param cache
	 *            The cache target to clone into
	 * @return The created {@link Request}, or null if none was created
	 */
	protected static Request createRequest(OnRequestFinishListener l,String URL,Hashtable<String, Object> data,boolean isPost,
			int retry,CacheTarget cache){
		Request request = new JSONRequest(URI.create(URL), isPost, data, retry);
		request.registerObserver(l);
		return request;
	}
	
	
	public static void requestJSON(OnRequestFinishListener l, String URL,CacheTarget cache) {
		request(DataType.JSON, l, URL, null, false, 0, cache);
	}
	
	/**
	 * Descriptor that indicates the type of data we are going to request
	 * through the {@link RequestManager#request(DataType, OnRequestFinishListener, String, Hashtable, boolean, int, CacheManager.CacheTarget)}
	 * Method. This is only used really as an indicator, a complete reference
	 * will be provided by the {@link RequestManager#createRequest(OnRequestFinishListener, String, Hashtable, boolean, int, CacheManager.CacheTarget)} Method.
	 */
	public enum DataType {
		JSON,
		BITMAP,
		TEXT,
		BINARY
	}
}
