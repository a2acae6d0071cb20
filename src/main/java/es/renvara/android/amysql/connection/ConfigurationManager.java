/*
 * Keeps the saved connections in the default SharedPreferences, as one JSON list under the key
 * "connections". Every change also stores the time of the change under "modification_time", which
 * ProSqlBackupAgent compares with its last backup.
 */
package es.renvara.android.amysql.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import es.renvara.android.amysql.db.DatabaseConfig;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationManager {

	private static final String CONNECTIONS_KEY = "connections";

	private static ConfigurationManager instance;

	private final SharedPreferences preferences;

	private final ArrayList<DatabaseConfig> connectionList = new ArrayList<DatabaseConfig>();

	private ConfigurationManager(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		load();
	}

	public static void initInstance(Context context) {
		instance = new ConfigurationManager(context);
	}

	public static ConfigurationManager getInstance() {
		return instance;
	}

	public List<DatabaseConfig> getConnectionList() {
		return connectionList;
	}

	/**
	 * Adds a new connection (index -1) or replaces the saved one at its index, and stores the list.
	 */
	public void save(DatabaseConfig conf) {
		if (conf.getIndex() < 0 || conf.getIndex() >= connectionList.size()) {
			conf.setIndex(connectionList.size());
			connectionList.add(conf);
		} else {
			connectionList.set(conf.getIndex(), conf);
		}
		store();
	}

	public void delete(DatabaseConfig conf) {
		connectionList.remove(conf);
		for (int i = 0; i < connectionList.size(); i++) {
			connectionList.get(i).setIndex(i);
		}
		store();
	}

	private void load() {
		try {
			JSONArray list = new JSONArray(preferences.getString(CONNECTIONS_KEY, "[]"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				DatabaseConfig conf = new DatabaseConfig();
				conf.setIndex(i);
				conf.setConnectionName(o.optString("name", null));
				conf.setDatabaseType(DatabaseConfig.DatabaseType.valueOf(o.getString("type")));
				conf.setHost(o.optString("host", null));
				conf.setPort(o.optInt("port"));
				conf.setUser(o.optString("user", null));
				conf.setPassword(o.optString("password", null));
				conf.setDatabase(o.optString("database", null));
				conf.setUseSsh(o.optBoolean("useSsh"));
				conf.setSshHost(o.optString("sshHost", null));
				conf.setSshPort(o.optInt("sshPort"));
				conf.setSshUser(o.optString("sshUser", null));
				conf.setSshPassword(o.optString("sshPassword", null));
				conf.setPrivateKeyPath(o.optString("privateKeyPath", null));
				conf.setColorTag(o.optInt("colorTag"));
				connectionList.add(conf);
			}
		} catch (JSONException e) {
			Log.e("ProSQL", "ConfigurationManager::load()", e);
		}
	}

	private void store() {
		JSONArray list = new JSONArray();
		try {
			for (DatabaseConfig conf : connectionList) {
				JSONObject o = new JSONObject();
				o.put("name", conf.getConnectionName());
				o.put("type", conf.getDatabaseType().name());
				o.put("host", conf.getHost());
				o.put("port", conf.getPort());
				o.put("user", conf.getUser());
				o.put("password", conf.getPassword());
				o.put("database", conf.getDatabase());
				o.put("useSsh", conf.isUseSsh());
				o.put("sshHost", conf.getSshHost());
				o.put("sshPort", conf.getSshPort());
				o.put("sshUser", conf.getSshUser());
				o.put("sshPassword", conf.getSshPassword());
				o.put("privateKeyPath", conf.getPrivateKeyPath());
				o.put("colorTag", conf.getColorTag());
				list.put(o);
			}
		} catch (JSONException e) {
			Log.e("ProSQL", "ConfigurationManager::store()", e);
		}
		preferences.edit().putString(CONNECTIONS_KEY, list.toString())
				.putLong(ProSqlBackupAgent.LAST_MODIFIED_KEY, System.currentTimeMillis()).commit();
	}
}
