/*
 * Uploads one file as a multipart POST and ignores the response body. createRequest replaces the
 * base GET and form-encoding logic. The cache methods write and read nothing and report false.
 */
package es.renvara.android.tilib.request;

import android.content.Context;

import es.renvara.android.tilib.cache.CanbeCached;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.Hashtable;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class MultipartRequest extends Request{
	private File fileForUpload;
	
	public MultipartRequest(URI url, boolean isPost,Hashtable<String, Object> data,int retry) {
		super(url,isPost,data,retry);
	}
	
	
	public MultipartRequest(URI url) {
		super(url);
	}
	
	public void setFileForUpload(File fileForUpload) {
		this.fileForUpload = fileForUpload;
	}
	
	@Override
	protected HttpUriRequest createRequest() {
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		FileBody bin = new FileBody(fileForUpload);
		entity.addPart("newImage", bin);
			
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(entity);
		
		return httpPost;
	}
	
	@Override
	protected void parseResult(InputStream inputStream) {
	}

	@Override
	public boolean saveToCache(Context context, File file) {
		return false;
	}
	
	@Override
	public void assimilate(CanbeCached cd) {
		
	}

	@Override
	public boolean loadFromCache(Context context, File file) {
		return false;
	}
}
