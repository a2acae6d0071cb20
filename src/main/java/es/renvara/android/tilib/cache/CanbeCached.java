/*
 * Lets CacheManager name, write, reload and copy in a result; the booleans report success.
 */
package es.renvara.android.tilib.cache;

import android.content.Context;

import java.io.File;

public interface CanbeCached {
	String getCacheIdentifier();

	boolean saveToCache(Context context, File file);

	boolean loadFromCache(Context context, File file);

	void assimilate(CanbeCached cd);
}
