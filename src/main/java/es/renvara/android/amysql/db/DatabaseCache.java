package es.renvara.android.amysql.db;

import android.util.Log;

import es.renvara.android.amysql.db.exception.CacheFailException;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.Event;
import es.renvara.android.amysql.db.model.Function;
import es.renvara.android.amysql.db.model.Schema;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.db.model.TypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class DatabaseCache {
	private static final long DEFAULT_CACHE_TIME = 1000 * 60 * 5;
	private final Database cachedDatabase;
	private ArrayList<Schema> catalogList;
	private long catalogListDate;
	private ArrayList<Event> eventList;
	private ArrayList<Function> functionList;
	private Hashtable<String, String> schemaInformation;
	private ArrayList<Table> tableList;
	private long cacheTime = DEFAULT_CACHE_TIME;
	private ArrayList<TypeInfo> typeInfoList;
	private ArrayList<String> collationList;
	public DatabaseCache(Database database) {
		cachedDatabase = database;
	}
	public void clear() {
		tableList = null;
		functionList = null;
	}
	public final long getCacheTime() {
		return cacheTime;
	}
	public final ArrayList<Schema> getCatalogList(boolean loadIfMissing) throws DatabaseException {
		if (schemaCacheIsValid()) {
			Log.d("ProSQL","DatabaseCache::getCatalogList() HIT");
			return catalogList;
		}
		Log.d("ProSQL","DatabaseCache::getCatalogList() FAIL");
		if (loadIfMissing) {
			catalogList = cachedDatabase.getCatalogList();
			catalogListDate = System.currentTimeMillis();
			Collections.sort(catalogList);
			return catalogList;
		}
		throw new CacheFailException();
	}
	
	/**
	 * Renvoie la liste des collations
	 * @param loadIfMissing
	 * @return
	 * @throws DatabaseException 
	 */
	public ArrayList<String> getCollationList(boolean loadIfMissing) throws DatabaseException {
		if(this.collationList != null){
			Log.d("ProSQL","DatabaseCache::getCollationList() HIT");
			return this.collationList;
		}
		Log.d("ProSQL","DatabaseCache::getCollationList() FAIL");
		if (loadIfMissing) {
			this.collationList = this.cachedDatabase.loadCollationList();
			return collationList;
		}
		return null;
	}
	public final void getEntityList() {
		throw new UnsupportedOperationException();
	}
	/**
	 * Retourner la liste des évènements
	 * @param loadIfMissing
	 * @return ArrayList<Event>
	 * @throws DatabaseException 
	 */
	public ArrayList<Event> getEventList(boolean loadIfMissing)  throws DatabaseException{
		if(this.eventList != null){
			Log.d("ProSQL","DatabaseCache::getEventList() HIT");
			return eventList;
		}
		Log.d("ProSQL","DatabaseCache::getEventList() FAIL");
		if (loadIfMissing) {
			eventList = cachedDatabase.loadEvents();
			return eventList;
		}
		return null;
		
	}
	/**
	 * Retourner la liste des fonctions
	 * @param loadIfMissing
	 * @return ArrayList<Function>
	 * @throws DatabaseException
	 */
	public final ArrayList<Function> getFunctionList(boolean loadIfMissing) throws DatabaseException {
		if (functionList != null) {
			return functionList;
		}
		if (loadIfMissing) {
			functionList = cachedDatabase.loadFunctions();

			return functionList;
		}
		return null;
	}
	public final Hashtable<String, String> getSchemaInformation(boolean loadIfMissing) throws DatabaseException {
		if (schemaInformation != null) {
			return schemaInformation;
		}
		if (loadIfMissing) {
			schemaInformation = cachedDatabase.loadSchemaInformation();

			return schemaInformation;
		}
		return null;
	}
	/**
	 * Renvoie les éléments de la table
	 * @param name
	 * @return Table
	 */
	protected Table getTable(String name) {
		if (tableList != null) {
			for (Table table : tableList) {
				if (table.getName().equals(name)) {
					return table;
				}
			}
		}
		return null;
	}
	/**
	 * Renvoie les informations de la tables
	 * @param name
	 * @param loadIfMissing
	 * @return Table
	 * @throws DatabaseException
	 */
	public Table getTableInformation(String name, boolean loadIfMissing) throws DatabaseException {
		Table table = getTable(name);
		if (table != null && table.getColumnList().size() > 0) {
			return table;
		}
		if (loadIfMissing) {
			if (table == null) {
				table = new Table();
				table.setName(name);
			}
			table.setColumnList(cachedDatabase.getTableInformation(name));
			cachedDatabase.getPrimaryKeys(table);
			return table;
		}
		return null;
	}
	
	/**
	 * Retourne la liste des tables
	 * @param loadIfMissing
	 * @return ArrayList<Table>
	 * @throws DatabaseException
	 */
	public final ArrayList<Table> getTableList(boolean loadIfMissing) throws DatabaseException {
		if (tableList != null) {
			return tableList;
		}
		if (loadIfMissing) {
			tableList = cachedDatabase.loadTableList();
			return tableList;
		}
		return null;
	}
	
	/**
	 * Retourner la liste des types
	 * @param loadIfMissing
	 * @return List<TypeInfo>
	 * @throws DatabaseException
	 */
	public List<TypeInfo> getTypeInfoList(boolean loadIfMissing) throws DatabaseException {
		if(this.typeInfoList != null){
			Log.d("ProSQL","DatabaseCache::getTypeInfoList() HIT");
			return typeInfoList;
		}
		Log.d("ProSQL","DatabaseCache::getTypeInfoList() FAIL");
		if (loadIfMissing) {
			typeInfoList = cachedDatabase.getTypeInfoList();
			return typeInfoList;
		}
		return null;
		
	}
	/**
	 * Supprime le cache du catalog
	 */
	public void resetCatalogListCache() {
		catalogListDate = 0;
		catalogList = null;
		
	}
	/**
	 * Supprime les fonctions en cache
	 */
	public void resetFunctionListCache() {
		functionList = null;
		
	}
	/**
	 * Supprime le cache de la liste des schemas
	 */
	public void resetSchemaListCache() {
		catalogList = null;
		
	}
	/**
	 * Supprime le cache de la lsite des tables
	 */
	public void resetTableListCache() {
		tableList = null;
		
	}
	/**
	 * Supprime la cache des tables
	 */
	public void resetEntityCache() {
		tableList = null;
	}
	/**
	 * Return true si la date du cache des schemas n'est pas nulle et n'a pas le temps dépassé
	 * @return boolean
	 */
	protected final boolean schemaCacheIsValid() {
		return catalogListDate != 0
				&& catalogList != null
				&& System.currentTimeMillis() - catalogListDate < cacheTime;
	}
	public final void setActiveSchema() {
		throw new UnsupportedOperationException();
	}
	/**
	 * Set le temps du cache
	 * @param cacheTime
	 */
	public final void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}
	public void clearSchemaList() {
		catalogList = null;
	}

}
