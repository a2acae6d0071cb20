package es.renvara.android.amysql.db;

import android.content.Context;

import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.ColumnInfo;
import es.renvara.android.amysql.db.model.ColumnType;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.Event;
import es.renvara.android.amysql.db.model.Function;
import es.renvara.android.amysql.db.model.ResultSetdataSource;
import es.renvara.android.amysql.db.model.Schema;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.db.model.TypeInfo;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;
import es.renvara.android.amysql.db.model.privileges.UserPrivilege;
import es.renvara.android.amysql.history.SqlHistoryLogger;
import es.renvara.android.amysql.view.DisplayInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public abstract class Database {
	private DatabaseConfig config;
	protected ConnectionManager connectionManager;

	public Database(DatabaseConfig config, ConnectionManager connectionManager){
		this.connectionManager = connectionManager;
		this.config = config;
	}

	/**
	 * Vérifie que la connexion est ouverte
	 * @throws DatabaseException
	 */
	public abstract void checkIfConnectionIsOpen() throws DatabaseException;
		
	
	/**
	 * Ferme la connexion
	 * @throws DatabaseException
	 */
	public abstract void close() throws DatabaseException;

	/**
	 * Return the connection
	 * @return
	 */
	public abstract Connection getConnection();

	/**
	 * Return the statement
	 * @return
	 * @throws DatabaseException 
	 */
	public abstract Statement getStatement() throws DatabaseException;

	/**
	 * Connexion
	 * @throws DatabaseException
	 */
	public abstract void connect() throws DatabaseException;
	
	/**
	 * Creation d'un schema
	 * @param schemaName
	 * @param collationName
	 * @throws DatabaseException
	 */
	public abstract void createSchema(String schemaName, String collationName) throws DatabaseException;
	
	/**
	 * Supprime une entité
	 * @param entityToDrop
	 * @throws DatabaseException
	 */
	public abstract void dropEntity(Entity entityToDrop) throws DatabaseException;
	
	/**
	 * Supprime un schema
	 * @param schemaToDelete
	 * @throws DatabaseException
	 */
	public abstract void dropSchema(Schema schemaToDelete) throws DatabaseException;
	
	/**
	 * Renvoie la liste des collation disponnible
	 * @return ArrayList<String>
	 * @throws DatabaseException
	 */
	public abstract ArrayList<String> loadCollationList() throws DatabaseException;

	/**
	 * Load data selon l'entité
	 * @param entity
	 * @param displayInfo
	 * @return L'objet {@link ResultSetdataSource}
	 * @throws DatabaseException
	 */
	public abstract ResultSetdataSource loadData(Entity entity, DisplayInfo displayInfo) throws DatabaseException;

	/**
	 * Runs the query of the data source again and gives it the new result set
	 * @param dataSource
	 * @throws DatabaseException
	 */
	public abstract void reloadResultSet(ResultSetdataSource dataSource) throws DatabaseException;
	
	/**
	 * Renvoie la liste des évènements
	 * @return ArrayList<Event>
	 * @throws DatabaseException
	 */
	public abstract ArrayList<Event> loadEvents() throws DatabaseException;
	
	/**
	 * Renvoie la liste des fonctions
	 * @return ArrayList<Function>
	 * @throws DatabaseException
	 */
	public abstract ArrayList<Function> loadFunctions() throws DatabaseException;

	/**
	 * Renvoie les informations du schema
	 * @return Hashtable<String,String>
	 * @throws DatabaseException
	 */
	public abstract Hashtable<String, String> loadSchemaInformation() throws DatabaseException;

	/**
	 * Renvoie la liste des tables
	 * @return ArrayList<Table>
	 * @throws DatabaseException
	 */
	public abstract ArrayList<Table> loadTableList() throws DatabaseException;
	
	/**
	 * Renvoie la liste des types
	 * @return ArrayList<TypeInfo>
	 * @throws DatabaseException
	 */
	public abstract ArrayList<TypeInfo> getTypeInfoList() throws DatabaseException;

	/**
	 * Renvoie les types de colonnes de la base de données
	 * @return ArrayList<ColumnType>
	 */
	public abstract ArrayList<ColumnType> getColumnTypes();

	/**
	 * Ouvre une schema
	 * @param schema
	 * @throws DatabaseException
	 */
	public abstract void openSchema(String schema) throws DatabaseException;
	
	/**
	 * Renvoie le code "Show create" de la fonction
	 * @param entity
	 * @return
	 * @throws DatabaseException
	 */
	public abstract String getShowCreateFunction(Entity entity) throws DatabaseException;
	
	/**
	 * Renvoie le code "Show create" de la procedure
	 * @param entity
	 * @return
	 * @throws DatabaseException
	 */
	public abstract String getShowCreateProcedure(Entity entity) throws DatabaseException;
	
	/**
	 * Renvoie le code "Show create" de la vue
	 * @param entity
	 * @return
	 * @throws DatabaseException
	 */
	public abstract String getShowCreateView(Entity entity) throws DatabaseException;

	/**
	 * Vide une table
	 * @param table
	 * @throws DatabaseException
	 */
	public abstract void truncateTable(Table table) throws DatabaseException;

	/**
	 * @return the config
	 */
	public final DatabaseConfig getConfig() {
		return config;
	}

	/**
	 * @param config the config to set
	 */
	public final void setConfig(DatabaseConfig config) {
		this.config = config;
	}

	/**
	 * Renvoie les informations de la table par son nom...
	 * @param name
	 * @return ArrayList<ColumnInfo>
	 * @throws DatabaseException
	 */
	public abstract ArrayList<ColumnInfo> getTableInformation(String name) throws DatabaseException;

	/**
	 * Charge les clés primaires de la table
	 * @param table
	 * @throws DatabaseException 
	 */
	public abstract void getPrimaryKeys(Table table) throws DatabaseException;

	/**
	 * Charge les clés étrangères de la table
	 * @param table
	 * @throws DatabaseException 
	 */
	public abstract void getForeignKeys(Table table) throws DatabaseException;

	/**
	 * Charge les index de la table
	 * @param table
	 * @throws DatabaseException 
	 */
	public abstract void getIndexes(Table table) throws DatabaseException;

	/**
	 * Renvoie la liste des catalogues
	 * @return ArrayList<Schema>
	 * @throws DatabaseException 
	 */
	public abstract ArrayList<Schema> getCatalogList() throws DatabaseException;

	/**
	 * Renvoie la liste des schemas
	 * @return ArrayList<Schema>
	 * @throws DatabaseException
	 */
	public abstract ArrayList<Schema> getSchemaList() throws DatabaseException;

	/**
	 * Crée le SQL de modification d'une table
	 * @param oldTable
	 * @param newTable
	 * @return
	 */
	public abstract String createModifySql(Table oldTable, Table newTable);
	
	/**
	 * Crée le SQL de création d'une table
	 * @param newTable
	 * @return
	 */
	public abstract String createTableSql(Table newTable);

	/**
	 * Charge les privilèges
	 * @param table
	 * @param privilegeType
	 * @param whereClause
	 * @return
	 * @throws DatabaseException 
	 */
	public abstract ArrayList<PrivilegeEntity> loadPrivileges(String table, Class privilegeType, String whereClause) throws DatabaseException;

	/**
	 * Crée le SQL de modification des privilèges
	 * @param context
	 * @param userPrivilege
	 * @return
	 * @throws DatabaseException 
	 */
	public abstract String createChangePrivilegeSql(Context context, UserPrivilege userPrivilege) throws DatabaseException;


	/**
	 * Supprime un utilisateur
	 * @param editObject
	 * @throws DatabaseException
	 */
	public abstract void dropUser(PrivilegeEntity editObject) throws DatabaseException;
	
	/**
	 * Envoie les données à l'historique
	 * @param stmnt
	 * @param sql
	 * @param isSystemQuery
	 * @throws DatabaseException
	 * @throws SQLException
	 */
	public void executeAndLog(Statement stmnt, String sql, boolean isSystemQuery) throws DatabaseException, SQLException{
		try{
			long start = System.currentTimeMillis();
			stmnt.execute(sql);
			long end = System.currentTimeMillis();
			int duration = (int)(end - start);
			SqlHistoryLogger.getInstance().logCommand(sql, duration, isSystemQuery);			
		}catch (SQLException ex) {
			SqlHistoryLogger.getInstance().logCommand(sql, 0, isSystemQuery);
			throw ex;
		}
	}
	
	/**
	 * Envoie les données à l'historique
	 * @param stmnt
	 * @param sql
	 * @param isSystemQuery
	 * @return
	 * @throws DatabaseException
	 * @throws SQLException
	 */
	protected ResultSet executeQueryAndLog(Statement stmnt, String sql,
			boolean isSystemQuery) throws DatabaseException, SQLException {
		try{
			long start = System.currentTimeMillis();
			ResultSet rs = stmnt.executeQuery(sql);
			long end = System.currentTimeMillis();
			int duration = (int)(end - start);
			SqlHistoryLogger.getInstance().logCommand(sql, duration, isSystemQuery);
			return rs;
		}catch (SQLException ex) {
			SqlHistoryLogger.getInstance().logCommand(sql, 0, isSystemQuery);
			throw ex;
		}
	}

	/**
	 * Renvoie un statement en écriture
	 * @return
	 * @throws DatabaseException 
	 */
	public abstract Statement getWriteableStatement() throws DatabaseException;

	/**
	 * Renvoie toutes les clés primaires
	 * @return
	 * @throws DatabaseException 
	 */
	public abstract ArrayList<ColumnInfo> getAllPrimaryKeys() throws DatabaseException;

	/**
	 * Renvoie le code d'une procédure stockée
	 * @param procedureName
	 * @return
	 * @throws DatabaseException 
	 */
	public abstract String getStoredProcedureCode(String procedureName) throws DatabaseException;

	/**
	 * Renvoie un message lisible pour l'exception
	 * @param context
	 * @param exception
	 * @return
	 */
	public abstract String humanizeException(Context context, Exception exception);
	
}
