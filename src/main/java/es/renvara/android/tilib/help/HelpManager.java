package es.renvara.android.tilib.help;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the help pages in the assets. A table of contents (one per language) is a text file
 * with a line per page: "file|title|screens", where file is relative to the folder of the
 * table of contents and screens are the names of the screens (blank separated) the page is for.
 * Lines starting with # are comments.
 */
public class HelpManager {

	private static HelpManager instance;

	private final Context context;

	/** The tables of contents by language, the first registered is the default. */
	private final Map<String, String> tocs = new LinkedHashMap<String, String>();

	/** An entry of the table of contents; its text is the page's title. */
	public static class TocEntry {
		private final String url;
		private final String title;
		private final List<String> screens;

		TocEntry(String url, String title, List<String> screens) {
			this.url = url;
			this.title = title;
			this.screens = screens;
		}

		public String getUrl() {
			return url;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	private HelpManager(Context context) {
		this.context = context;
	}

	public static void initInstance(Context context) {
		instance = new HelpManager(context);
	}

	public static HelpManager getInstance() {
		return instance;
	}

	/** Registers the table of contents (an asset path) of a language. */
	public void registerToc(String path, String language) {
		tocs.put(language, path);
	}

	/** The table of contents in the device's language, or else in the first registered one. */
	public List<TocEntry> getToc() {
		List<TocEntry> toc = new ArrayList<TocEntry>();
		String path = tocs.get(Locale.getDefault().getLanguage());
		if (path == null && !tocs.isEmpty()) {
			path = tocs.values().iterator().next();
		}
		if (path == null) {
			return toc;
		}
		String folder = path.substring(0, path.lastIndexOf('/') + 1);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(path), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					String[] parts = line.split("\\|", 3);
					if (parts.length < 2 || line.startsWith("#")) {
						continue;
					}
					List<String> screens = parts.length > 2 ? Arrays.asList(parts[2].trim().split("\\s+")) : new ArrayList<String>();
					toc.add(new TocEntry("file:///android_asset/" + folder + parts[0].trim(), parts[1].trim(), screens));
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("TiLib", "HelpManager::getToc() " + path, e);
		}
		return toc;
	}

	/** The url of the help page of the screen, or null if there is none. */
	public String getPageUrl(String screen) {
		for (TocEntry entry : getToc()) {
			if (entry.screens.contains(screen)) {
				return entry.getUrl();
			}
		}
		return null;
	}
}
