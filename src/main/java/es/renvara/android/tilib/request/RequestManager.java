package es.renvara.android.tilib.request;

import es.renvara.android.tilib.cache.CacheManager;
import es.renvara.android.tilib.cache.CacheManager.CacheTarget;
import es.renvara.android.tilib.remote.OnRequestFinishListener;

import java.net.URI;
import java.util.Hashtable;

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
	
	protected static Request createRequest(OnRequestFinishListener l,String URL,Hashtable<String, Object> data,boolean isPost,
			int retry,CacheTarget cache){
		Request request = new JSONRequest(URI.create(URL), isPost, data, retry);
		request.registerObserver(l);
		return request;
	}
	
	
	public static void requestJSON(OnRequestFinishListener l, String URL,CacheTarget cache) {
		request(DataType.JSON, l, URL, null, false, 0, cache);
	}
	
	public enum DataType {
		JSON,
		BITMAP,
		TEXT,
		BINARY
	}
}
