package es.renvara.android.amysql.db;

import android.content.Context;
import android.util.Log;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.ColumnInfo;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.Event;
import es.renvara.android.amysql.db.model.Function;
import es.renvara.android.amysql.db.model.ResultInfo;
import es.renvara.android.amysql.db.model.ResultSetdataSource;
import es.renvara.android.amysql.db.model.Schema;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.db.model.TypeInfo;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;
import es.renvara.android.amysql.db.model.privileges.UserPrivilege;
import es.renvara.android.amysql.view.DisplayInfo;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ConnectionManager {
	private final DatabaseConfig activeConfig;
	private final Database activeDatabase;
	private final DatabaseCache activeCache;
	private final Context context;
	private ResultSetdataSource dataSource;
	private String activeSchemaName;
	private Session sshSession;
	private  ArrayList<ResultInfo> executeScriptResults; 
	private PrivilegeEntity editDetailPrivilegeEntity;
	private UserPrivilege editPrivilegeEntity;
	private Entity entity;
	private Table editTable;
	private ArrayList<ColumnInfo> allPrimaryKeys;


	
	/**
	 * Constructor
	 * @param config
	 * @param context
	 */
	public ConnectionManager(DatabaseConfig config, Context context) {
		this.activeConfig = config;
		this.context = context;
		this.activeDatabase = createDatabase(config);
		this.activeCache = new DatabaseCache(activeDatabase);
	}

	/**
	 * Vérifie si la config utilise SSH
	 * @return UseSsh
	 */
	public boolean activeConfigUsesSsh(){
		return activeConfig.isUseSsh();
	}
	
	/**
	 * Ferme la connexion
	 * @throws DatabaseException
	 */
	public final void close() throws DatabaseException{
		activeDatabase.close();
	}
	
	/**
	 * Se connecte
	 * @throws DatabaseException
	 */
	public final void connect() throws DatabaseException{
    	activeDatabase.connect();
	}
	
	/**
	 * Create la connexion à la base de données
	 * @param config
	 * @return L'objet {@link Database}
	 */
	protected final Database createDatabase(DatabaseConfig config){
		Database database = null;
		switch (config.getDatabaseType()) {
		case MySQL:
			database = new MysqlDatabase(config, this);
			break;
		case PostgreSQL:
			database = new PostgresqlDatabase(config, this);
			break;
		case SQLServer:
			database = new SqlServerDatabase(config, this);
			break;
		case Oracle:
			database = new OracleDatabase(config, this);
			break;

		default:
			database = null;
			break;
		}
		return database;
	}
	
	/**
	 * Création du schema
	 * @param schemaName
	 * @param collationName
	 * @throws DatabaseException
	 */
	public final void createSchema(String schemaName, String collationName) throws DatabaseException{
		activeDatabase.createSchema(schemaName, collationName);
		activeSchemaName = schemaName;
		activeCache.clear();
		loadSchemaInformation();
	}
	
	/**
	 * Permet de supprimer une entité
	 * @param entityToDrop
	 * @throws DatabaseException
	 */
	public void dropEntity(Entity entityToDrop) throws DatabaseException{
		Log.d("ProSQL","ConnectionManager::dropEntity()");
		activeDatabase.dropEntity(entityToDrop);
		loadSchemaInformation();
	}
	
	/**
	 * Permet de supprimer un Schema
	 * @param schemaToDelete
	 * @throws DatabaseException
	 */
	public void dropSchema(Schema schemaToDelete) throws DatabaseException{
		Log.d("ProSQL","ConnectionManager::dropSchema()");
		activeDatabase.dropSchema(schemaToDelete);
	}

	
	/**
	 * @return the activeCache
	 */
	public final DatabaseCache getActiveCache() {
		return activeCache;
	}

	/**
	 * @return the activeConfig
	 */
	public final DatabaseConfig getActiveConfig() {
		return activeConfig;
	}
	
	/**
	 * @return the activeDatabase
	 */
	public final Database getActiveDatabase() {
		return activeDatabase;
	}

	/**
	 * @return the activeSchemaName
	 */
	public String getActiveSchemaName() {
		return activeSchemaName;
	}
	
	/**
	 * Renvoie la liste des collations existantes
	 * @return
	 * @throws DatabaseException
	 */
	public ArrayList<String> getCollationList() throws DatabaseException{
		return this.activeCache.getCollationList(false);
	}

	/**
	 * @return the dataSource
	 */
	public ResultSetdataSource getDataSource() {
		return dataSource;
	}
	
	/**
	 * @return the entity
	 */
	public Entity getEntity() {
		return entity;
	}
	
	/**
	 * Renvoie l'objet Entity selon l'idendifiant
	 * @param identifier
	 * @return 
	 */
	public Entity getEntityById(String identifier) {
		try {
			for (Table tableInfo : this.activeCache.getTableList(false)) {
				if (tableInfo.getIdentifier().equals(identifier)){
					return tableInfo;
				}
			}
		} catch (DatabaseException e) {
			Log.e("ProSQL","Excpetion",e);
		}
		return null;
	}
	
	/**
	 * Renvoie la lsite des évènements
	 * @return
	 * @throws DatabaseException
	 */
	public ArrayList<Event> getEventList() throws DatabaseException{
		return this.activeCache.getEventList(false);
	}
	
	/**
	 * @return the executeScriptResults
	 */
	public ArrayList<ResultInfo> getExecuteScriptResults() {
		return executeScriptResults;
	}
	
	/**
	 * Renvoie la liste des fonctions et procédures
	 * @return
	 * @throws DatabaseException
	 */
	public ArrayList<Function> getFunctionList() throws DatabaseException{
		return this.activeCache.getFunctionList(false);
	}

	/**
	 * Renvoie la liste des Schema
	 * @return
	 * @throws DatabaseException
	 */
	public final ArrayList<Schema> getSchemaList() throws DatabaseException{
		return this.activeCache.getCatalogList(false);
	}
	
	/**
	 * Renvoie le code "Show create" de la fonction
	 * @param entity
	 * @return
	 * @throws DatabaseException
	 */
	public String getShowCreateFunction(Entity entity) throws DatabaseException{
		return this.activeDatabase.getShowCreateFunction(entity);
	}
	
	/**
	 * Renvoie le code "Show create" de la procedure
	 * @param entity
	 * @return
	 * @throws DatabaseException
	 */
	public String getShowCreateProcedure(Entity entity) throws DatabaseException{
		return this.activeDatabase.getShowCreateProcedure(entity);
	}
	
	/**
	 * Renvoie le code "Show create" de la vue
	 * @param entity
	 * @return
	 * @throws DatabaseException
	 */
	public String getShowCreateView(Entity entity)
			throws DatabaseException {
		return this.activeDatabase.getShowCreateView(entity);
	}
	
	/**
	 * Renvoie la bonne fonction selon l'entité
	 * @param entity
	 * @return
	 * @throws DatabaseException
	 */
	public String getShowEntity(Entity entity) throws DatabaseException{
		if(entity instanceof Function){
			if(((Function)entity).isFunction()){
				return getShowCreateFunction(entity);
			}
			return getShowCreateProcedure(entity);
		}
		if(entity instanceof Table){
			return getShowCreateView(entity);
		}
		return null;
	}

	/**
	 * @return the sshSession
	 */
	public Session getSshSession() {
		return sshSession;
	}

	/**
	 * Renvoie les informations sur la table par son nom
	 * @param name
	 * @return
	 * @throws DatabaseException
	 */
	public Table getTableInformation(String name) throws DatabaseException{
		return this.activeCache.getTableInformation(name, false);
	}
	
	/**
	 * Renvoie la liste des tables
	 * @return
	 * @throws DatabaseException
	 */
	public ArrayList<Table> getTableList() throws DatabaseException{
		return this.activeCache.getTableList(false);
	}

	/**
	 * Renvoie la liste des types
	 * @return
	 * @throws DatabaseException
	 */
	public List<TypeInfo> getTypeInfoList() throws DatabaseException{
		return this.activeCache.getTypeInfoList(false);
	}

	/**
	 *	Load la collation list dans le cache
	 * @return ArrayList<String>
	 * @throws DatabaseException
	 */
	public ArrayList<String> loadCollationList() throws DatabaseException{
		return this.activeCache.getCollationList(true);
	}

	/**
	 * Load des data selon l'entité
	 * @param entity
	 * @param displayInfo
	 * @return
	 * @throws DatabaseException
	 */
	public ResultSetdataSource loadData(Entity entity, DisplayInfo displayInfo) throws DatabaseException{
		return this.activeDatabase.loadData(entity, displayInfo);
	}

	/**
	 * Re sélection des entrés
	 * @param dataSource
	 * @throws DatabaseException
	 */
	public void reloadResultSet(ResultSetdataSource dataSource)
			throws DatabaseException {
		this.activeDatabase.reloadResultSet(dataSource);
		
	}
	
	/**
	 * Load les évènements dans le cache
	 * @return ArrayList<Event>
	 * @throws DatabaseException
	 */
	public ArrayList<Event> loadEventList() throws DatabaseException{
		return this.activeCache.getEventList(true);
	}
	
	/**
	 * Load les informations des schema dans le cache
	 * @return void
	 * @throws DatabaseException
	 */
	public void loadSchemaInformation() throws DatabaseException{
		this.activeCache.getTableList(true);
		try{
			this.activeCache.getFunctionList(true);
		}catch(Exception ex){
			Log.e("ProSQL","Failed to load functions");
		}	
		this.activeCache.getSchemaInformation(true);	
		this.allPrimaryKeys = activeDatabase.getAllPrimaryKeys();
	}

	/**
	 * Load la liste des schema dans le cache
	 * @return ArrayList<Schema>
	 * @throws DatabaseException
	 */
	public final ArrayList<Schema> loadSchemaList() throws DatabaseException{
		return this.activeCache.getCatalogList(true);
		
	}

	/**
	 * Load les informations de la table dans le cache
	 * @param name
	 * @return Table
	 * @throws DatabaseException
	 */
	public Table loadTableInformation(String name) throws DatabaseException{
		Table table = this.activeCache.getTableInformation(name, true);
		activeDatabase.getForeignKeys(table);
		activeDatabase.getIndexes(table);
		this.allPrimaryKeys = activeDatabase.getAllPrimaryKeys();
		return table;
	}

	/**
	 * Load la liste des types dans le cache
	 * @return List<TypeInfo>
	 * @throws DatabaseException
	 */
	 public List<TypeInfo> loadTypeInfoList() throws DatabaseException{
			return this.activeCache.getTypeInfoList(true);
	}
	
	/**
	 * Ouverture d'une Schema
	 * @param schema
	 * @throws DatabaseException
	 */
	public final void openSchema(String schema) throws DatabaseException {
		activeSchemaName=schema;
		activeDatabase.openSchema(schema);
		activeCache.clear();	
	}

	/**
	 * Ouverture d'un tunnel SSH
	 * @throws DatabaseException
	 */
	public void openSshTunnelToActiveConnection() throws DatabaseException {
		String remoteHost = activeConfig.getHost();
        openSshTunnelToActiveConnection(remoteHost);
    }
	
	/**
	 * Ouverture d'un tunnel SSH avec un host externe
	 * @param remoteHost
	 * @throws DatabaseException
	 */
	public void openSshTunnelToActiveConnection(String remoteHost) throws DatabaseException {
		if(activeConfig.isUseSsh()){
			Session openSession;
			try {
				openSession = SshManager.getInstance().createTunnel(activeConfig, remoteHost);
				this.setSshSession(openSession);
				activeConfig.setConnectHost("127.0.0.1");
				activeConfig.setConnectPort(SshManager.getInstance().getLocalPort());
				Log.i("ProSQL","tunnel open on port"+SshManager.getInstance().getLocalPort());
			} catch (JSchException e) {
				Log.e("ProSQL","Exception",e);
				throw new DatabaseException(context.getResources().getString(R.string.exception_auth));
			}catch (UnknownHostException e) {
				Log.e("ProSQL","Exception",e);
				throw new DatabaseException(context.getResources().getString(R.string.exception_unknown_host).replace("$HOST", activeConfig.getSshHost()));
			}catch (Exception e) {
				Log.e("ProSQL","Exception",e);
				throw new DatabaseException(context.getResources().getString(R.string.exception_tunnel)+e.getMessage());
			}
		}
		
	}

	/**
	 * Supprime le cache des tables
	 */
	public final void resetEntityListCache() {
		this.activeCache.resetTableListCache();
		this.activeCache.resetFunctionListCache();
	}
	
	/**
	 * Supprime le cache des schema
	 */
	public final void resetSchemaListCache() {
		this.activeCache.resetCatalogListCache();
		this.activeCache.resetSchemaListCache();

	}

	/**
	 * Supprime le cache des entités
	 */
	public final void resetEntityCache() {
		this.activeCache.resetEntityCache();
	}

	/**
	 * @param activeSchemaName the activeSchemaName to set
	 */
	public void setActiveSchemaName(String activeSchemaName) {
		this.activeSchemaName = activeSchemaName;
	}

	/**
	 * @param dataSource the dataSource to set
	 */
	public void setDataSource(ResultSetdataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	/**
	 * @param entity the entity to set
	 */
	public void setEntity(Entity entity) {
		this.entity = entity;
	}
	
	/**
	 * @param executeScriptResults the executeScriptResults to set
	 */
	public void setExecuteScriptResults(
			ArrayList<ResultInfo> executeScriptResults) {
		this.executeScriptResults = executeScriptResults;
	}

	/**
	 * @param sshSession the sshSession to set
	 */
	public void setSshSession(Session sshSession) {
		this.sshSession = sshSession;
	}

	public Table getEditTable() {
		return editTable;
	}

	public void setEditTable(Table editTable) {
		this.editTable = editTable;
	}


	public UserPrivilege getEditPrivilegeEntity() {
		return editPrivilegeEntity;
	}

	public void setEditPrivilegeEntity(UserPrivilege editPrivilegeEntity) {
		this.editPrivilegeEntity = editPrivilegeEntity;
	}

	public PrivilegeEntity getEditDetailPrivilegeEntity() {
		return editDetailPrivilegeEntity;
	}

	public void setEditDetailPrivilegeEntity(
			PrivilegeEntity editDetailPrivilegeEntity) {
		this.editDetailPrivilegeEntity = editDetailPrivilegeEntity;
	}

	public ArrayList<PrivilegeEntity> loadPrivileges(String table, Class privilegeType, String whereClause) throws DatabaseException {
		return this.activeDatabase.loadPrivileges(table,privilegeType,whereClause);
	}

	public void dropUser(PrivilegeEntity editObject) throws DatabaseException {
		this.activeDatabase.dropUser(editObject);
		
		
	}

	public String getDefaultCollation() {
		try {
			if(this.activeCache.getSchemaInformation(false) != null){
				return this.activeCache.getSchemaInformation(false).get("DEFAULT_COLLATION_NAME");
			}

		} catch (DatabaseException e) {
			Log.e("ProSQL","ConnectionManager::getDefaultCollation()",e);
			
		}
		return null;
	}

	/**
	 * @return the allPrimaryKeys
	 */
	public ArrayList<ColumnInfo> getAllPrimaryKeys() {
		return allPrimaryKeys;
	}

	/**
	 * @param allPrimaryKeys the allPrimaryKeys to set
	 */
	public void setAllPrimaryKeys(ArrayList<ColumnInfo> allPrimaryKeys) {
		this.allPrimaryKeys = allPrimaryKeys;
	}
}
