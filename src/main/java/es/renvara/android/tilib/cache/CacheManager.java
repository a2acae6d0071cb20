package es.renvara.android.tilib.cache;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import es.renvara.android.tilib.remote.RequestResultInfo;
import es.renvara.android.tilib.request.Request;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link Request}s off the main thread and keeps what they got: a request whose identifier has been
 * fetched before takes the kept result (in memory, else the file its saveToCache wrote), the others go to the
 * network with their retries. POST requests always go to the network. The listeners of the request are told
 * on the main thread.
 */
public class CacheManager {
	private static CacheManager instance;

	private final LruCache<String, CanbeCached> memory = new LruCache<String, CanbeCached>(64);
	// Android points java.io.tmpdir at the app's cache folder; no caller hands a Context
	private final File folder = new File(System.getProperty("java.io.tmpdir"));
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private CacheManager() {
	}

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	public void get(final Request request) {
		final String id = request.getCacheIdentifier();
		CanbeCached kept = request.isPost() ? null : memory.get(id);
		if (kept != null) {
			request.assimilate(kept);
			finish(request, true);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(folder, id);
				boolean ok = !request.isPost() && file.exists() && request.loadFromCache(null, file);
				boolean keep = ok;
				for (int i = 0; !ok && i <= request.getRetry(); i++) {
					try {
						request.execute();
						ok = true;
					} catch (Exception e) {
						Log.e("Util", "CacheManager::get() " + request.getUrl(), e);
					}
				}
				if (ok && !keep && !request.isPost()) {
					keep = request.saveToCache(null, file);
				}
				if (keep) {
					memory.put(id, request);
				}
				finish(request, ok);
			}
		});
	}

	private void finish(final Request request, final boolean ok) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				request.notifyRequestFinished(new RequestResultInfo(ok));
			}
		});
	}

	/** Where a request's result is to be kept; no caller names one yet. */
	public enum CacheTarget {
	}
}
