/*
 * Downloads an image, decodes it into a Bitmap and, if size limits are set, shrinks it to fit them
 * while keeping its aspect ratio. The base Request passes the HTTP response to parseResult. The
 * cache methods write the bitmap as a PNG file and read it back. The limits must be set before
 * execute, because scaling happens only while the response is parsed.
 */
package es.renvara.android.tilib.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import es.renvara.android.tilib.cache.CanbeCached;
import es.renvara.android.tilib.view.RemoteImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Hashtable;

public class DownladLoadBitmapRequest extends Request{
	private Bitmap  bitmap;
	private RemoteImage remoteView;
	
	private int maxWidth;
	private int maxHeight;
	
	public DownladLoadBitmapRequest(URI url, boolean isPost, Hashtable<String, Object> data, int retry) {
		super(url, isPost, data, retry);
	}
	
	public DownladLoadBitmapRequest(URI url) {
		super(url);
	}

	@Override
	protected void parseResult(InputStream inputStream) {
		bitmap = BitmapFactory.decodeStream(inputStream);
		
		// Scaling runs only when decoding succeeded and at least one limit is positive. A limit of
		// zero or less puts no bound on that side.
		if(bitmap!=null && (maxWidth>0 || maxHeight>0)){
			bitmap = scaleBitmap(bitmap, maxWidth, maxHeight);
		}
	}

	@Override
	public boolean saveToCache(Context context, File file) {
		boolean result = false;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			
			if(bitmap==null){
				Log.e("Util", "CachedBitmap::saveData() bitmap is null");
			}else{
				// PNG is lossless, so the quality value 90 has no effect here.
				bitmap.compress(Bitmap.CompressFormat.PNG,90, fos);
				result = true;
			}
		} catch (FileNotFoundException e) {
			Log.e("ImageCache", "Exception", e);
		}
		return result;
	}
	
	 protected Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight){
	        Matrix matrix = new Matrix();

	        float scaleFactorWidth = 1;
	        float scaleFactorHeight = 1;
	        
	        if(maxWidth>0 && bitmap.getWidth()>maxWidth)
	        	scaleFactorWidth = maxWidth / (float)bitmap.getWidth();
	        
	        if(maxHeight>0 && bitmap.getHeight()>maxHeight)
	        	scaleFactorHeight = maxHeight / (float)bitmap.getHeight();

	        // Taking the smaller factor keeps both sides within their limits. Example: 800x600
	        // with maxWidth 400 and maxHeight 0 gives factors 0.5 and 1, so the result is 400x300.
	        // A bitmap already inside its limits keeps factor 1 and is copied at its own size.
	        float scaleFactor = Math.min(scaleFactorWidth, scaleFactorHeight);
	        matrix.postScale(scaleFactor, scaleFactor);

	        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
	                bitmap.getWidth(), bitmap.getHeight(), matrix, false);

	        return bitmap;
	    }

	@Override
	public boolean loadFromCache(Context context, File file) {
		boolean result = false;
		if(file.exists()){
			Log.d("Util", "CachedBitmap::loadData() file exists");
			// A file modified more than 10000 ms (ten seconds) ago counts as outdated, so this
			// returns false. A bitmap read here is not scaled again, since it was stored after
			// scaling.
			if (System.currentTimeMillis() - file.lastModified() > 10000) {
				Log.d("ImageCache", "CachedBitmap::loadData() File outdated");
			} else {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				result = true;
			}
		}
		return result;
	}
	
	public void setRemoteView(RemoteImage remoteView){
		this.remoteView = remoteView;
	}
	
	public RemoteImage getRemoteView(){
		return remoteView;
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}

	@Override
	public void assimilate(CanbeCached cd) {
		// The cached object must be a DownladLoadBitmapRequest, or the cast throws
		// ClassCastException.
		bitmap = ((DownladLoadBitmapRequest)cd).getBitmap();
		
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
}
