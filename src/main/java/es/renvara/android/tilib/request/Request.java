/*
 * Base class for HTTP requests. execute builds a GET or a form-encoded POST with createRequest,
 * sends it through one lazily created AndroidHttpClient shared by every instance, and hands the
 * response body to the subclass's parseResult. Status codes of 400 and above become an IOException
 * before any parsing. Requests also act as cache entries keyed by an MD5 of the URL. Registered
 * observers are called when notifyRequestFinished runs.
 */
package es.renvara.android.tilib.request;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import es.renvara.android.tilib.cache.CanbeCached;
import es.renvara.android.tilib.remote.OnRequestFinishListener;
import es.renvara.android.tilib.remote.RequestResultInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public abstract class Request implements CanbeCached{
	/**
	 * Every constructor assigns this field, so the initial value of 1 is always overwritten. Only
	 * the four-argument constructor takes a count from the caller.
	 */
	private int retry = 1;
	
	private boolean isPost = false;
	private Hashtable<String, Object> data = null;
	
	private static AndroidHttpClient client;
	protected URI url;
	
	private ArrayList<OnRequestFinishListener> registeredObserver;
	
	public Request(URI url,boolean isPost,Hashtable<String, Object> data,int retry) {
		this.url = url;
		this.isPost = isPost;
		this.data = data;
		this.retry = retry;
	}
	
	public Request(URI url){
		this.url = url;
		
		this.retry = 0;
	}
	
	public Request(String url) {
		try {
			// A malformed string leaves url null.
			this.url = new URI(url);
		} catch (URISyntaxException e) {
			//TODO handle wrong URL
		}
		
		this.retry = 0;
	}
	
	
	public Request() {
		this.retry = 0;
	}
	
	public final void addData(String key, String value){
        // The table is created on first use. A null key or value is logged and not stored.
        if(data==null)
        	data = new Hashtable<String, Object>();
        
        if(key!=null&&value!=null){
        	data.put(key, value);
        }else{
        	Log.e("Util","RequestJsonTask::addData() Param ["+key+"] must not be null");
        }
    }
    
    public final void addData(String key, List value){
    	if(data==null)
        	data = new Hashtable<String, Object>();
    	
        if(key!=null&&value!=null){
        	data.put(key, value);
        }else{
        	Log.e("Util","RequestJsonTask::addData() Param ["+key+"] must not be null");
        }
    }
    
    public final void execute() throws Exception {
        Log.d("Util","Request::execute() ["+url.toString()+"]");
        
        HttpUriRequest request = createRequest();
        executeHttpRequest(request);
    }

    /**
     * Synchronized so that concurrent first calls create only one client. The instance is kept in
     * a static field and reused by all requests.
     */
    public static synchronized AndroidHttpClient getClient() {
    	
        if (client == null) {
          client = AndroidHttpClient.newInstance("android");
        }
        
        return client;
    }
    
    protected HttpUriRequest createRequest(){
    	HttpUriRequest request;
    	if(isPost){
			Log.d("Util", "Request:createRequest() POST");
			HttpPost post = new HttpPost(url);
			request = post;
			
			// Without data the POST is sent with no body. A GET never carries data; only the URL
			// is sent.
			if (data != null) {
				// Add your data
				List<NameValuePair> nvp = new ArrayList<NameValuePair>();

				for (String key : data.keySet()) {
					Object value = data.get(key);
					
					// String values map to key=value. List values expand into one key[] pair per
					// element: key ids with [1, 2] gives ids[]=1&ids[]=2. Values of any other type
					// are logged but not sent.
					if(value instanceof String)
						nvp.add(new BasicNameValuePair(key, (String) value));
					else if(value instanceof List){
						
						List<String> values = (List<String>) value;
						for (Object s : values) {
							nvp.add(new BasicNameValuePair(key+"[]", s.toString()));
						}
					}
					
					Log.d("Util", "Request:createRequest() POST [" + key + "|"
							+ value + "]");
				}

				try {
					post.setEntity(new UrlEncodedFormEntity(nvp));
				} catch (UnsupportedEncodingException e) {
					Log.e("Util", "Request:createRequest() Exception", e);
				}
			}
		}else{
			Log.d("Util", "Request:createRequest() GET");
			request = new HttpGet(url);
		}
    	
    	return request;
    }
    
    
    
	private final void executeHttpRequest(HttpUriRequest httpRequest) throws IOException,
    		ClientProtocolException, SocketTimeoutException{
    	
    	if(httpRequest==null)
    		Log.e("Util","Request::executeHttpRequest() Request can't be null");
		else{
			Log.d("Util","Request::executeHttpRequest() execute");
			// Follow redirections
			
			HttpContext localContext = new BasicHttpContext();
			
			// This changes the params of the shared client, so redirect following applies to every
			// request sent through it.
			HttpClientParams.setRedirecting(getClient().getParams(), true);
			
			
		    HttpResponse response = getClient().execute(httpRequest, localContext);
		       
		    int returnCode = response.getStatusLine().getStatusCode();
		    
			if (returnCode >= 400) {
				Log.e("Util", "Request::executeHttpRequest() HTTP-ERROR:"+ returnCode);
				// The body is consumed before throwing so the connection goes back to the client.
				response.getEntity().consumeContent();
				throw new IOException("HTTP-ERROR:" + returnCode);
			}

			// If parseResult throws, the consumeContent call below is skipped.
			parseResult(response.getEntity().getContent());
			// hand the connection back, also when parseResult left content unread
			response.getEntity().consumeContent();
		}
    }

	protected abstract void parseResult(InputStream inputStream);
    
    
	public URI getUrl() {
		return url;
	}
	
	public void setUrl(URI url) {
		this.url = url;
	}
	
	public boolean isPost() {
		return isPost;
	}

	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}

	public Hashtable<String, Object> getData() {
		return data;
	}

	public void setData(Hashtable<String, Object> data) {
		this.data = data;
	}

	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}
	

	/**
	 * The identifier depends only on the URL, so requests with the same URL but different data or
	 * method share one cache entry. Each digest byte is appended as Integer.toHexString of its
	 * unsigned value. If MD5 is unavailable, the result is an empty string.
	 */
	public String getCacheIdentifier() {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(url.toString().getBytes());

			byte[] messageDigest = md.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));

			result = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			Log.e("util", "Request::getCacheIdentifier()", e);
		}
		
		return result;
	}
	
	public abstract void assimilate(CanbeCached cd);
	
	/**
	 * The list is created lazily. A listener registered twice is notified twice.
	 */
	public synchronized void registerObserver(OnRequestFinishListener l){
		if(registeredObserver==null){
			registeredObserver = new ArrayList<OnRequestFinishListener>();
		}
		registeredObserver.add(l);
	}
	
	/**
	 * Removes only the first matching registration.
	 */
	public void unregisterObserver(OnRequestFinishListener l){
		if(registeredObserver!=null){
			registeredObserver.remove(l);
		}
	}
	
	public void notifyRequestFinished(RequestResultInfo result){
		if(registeredObserver!=null){
			// Listeners run on the calling thread in registration order, and each receives this
			// request and the result.
			for(OnRequestFinishListener l:registeredObserver){
				l.requestFinished(this, result);
			}
		}
	}
}
