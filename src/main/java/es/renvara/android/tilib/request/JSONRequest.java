/*
 * Reads a response body as text and parses it into a JSONObject, wrapping a top-level array under
 * the key "data". The same parsing runs when a result is loaded from a cache file, which holds the
 * object's string form. Subclasses can hook into preProcessData after every parse.
 */
package es.renvara.android.tilib.request;

import android.content.Context;
import android.util.Log;

import es.renvara.android.tilib.cache.CanbeCached;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONRequest extends Request{
	private JSONObject result;

	public JSONRequest(URI urlString, boolean isPost, Hashtable<String, Object> data, int retry) {
		super(urlString, isPost, data, retry);
	}

	public JSONRequest(URI url) {
		super(url);
	}
	
	public JSONRequest(String url) {
		super(url);
	}
	
	public JSONRequest() {
		super();
	}

	@Override
	protected void parseResult(InputStream inputStream) {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		
        //Read response into a buffered stream
        byte[] sBuffer = new byte[512];
        int readBytes = 0;
        try {
			while ((readBytes = inputStream.read(sBuffer)) != -1) {
			    content.write(sBuffer, 0, readBytes);
			}
		} catch (IOException e) {
			Log.e("Util", "JSONRequest::parseResult", e);
		}
        
        //Convert the buffered content into a string
        String dataAsString = new String(content.toByteArray());
        
		try {
			//This will throw a exception if it's not a valid JSON
			
			Object obj = new JSONTokener(dataAsString).nextValue();
			
			//Verify if this is a valid JSON-Object or something else
			if(obj instanceof JSONObject)
				result = (JSONObject)obj; 
			else{
				// TODO Verify if is realy an array
				result = new JSONObject();
				// Example: a body of [1,2] becomes {"data":[1,2]}, so callers get an object rather
				// than an array.
				result.put("data", (JSONArray)obj);
			}
		} catch (JSONException e) {
			Log.e("Util", "JSONRequest::parseResult", e);
		}
		
		// If parsing failed, result keeps its previous value, which is null on a fresh request,
		// and that value is still passed to preProcessData.
		preProcessData(result);
	}

	
	@Override
	public boolean saveToCache(Context context, File file) {
		boolean result = false;
		if (this.result != null) {
			FileWriter outFile;
			try {
				outFile = new FileWriter(file);
				outFile.write(this.result.toString());
				outFile.flush();
				outFile.close();
				result = true;
			} catch (IOException e) {
				Log.e("util", "JSONRequest::saveToCache()", e);
			}
		}
		return result;
	}
	
	@Override
	public boolean loadFromCache(Context context, File file) {
		InputStream ins;
		try {
			ins = new FileInputStream(file);
			// Cache files are parsed with no age check. Loading counts as successful whenever
			// result ends up non-null.
			parseResult(ins);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return result != null;
	}
	
	public JSONObject getResult(){
		return result;
	}
	
	public void setResult(JSONObject result){
		this.result = result;
	}
	
	protected void preProcessData(JSONObject data){}

	@Override
	public void assimilate(CanbeCached cd) {
		// The cached object must be a JSONRequest, or the cast throws ClassCastException.
		result = ((JSONRequest)cd).getResult();
	}
	
	
}
