package es.renvara.android.amysql.db.model;

import android.util.Log;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A foreign key column of a table and the primary key column it references.
 */
public class DatabaseRelation {
	private String fkName;
	private String fkColumnName;
	private String pkTableName;
	private String pkColumnName;
	private int updateRule;
	private int deleteRule;
	private boolean isNew;
	private boolean markForDelete;

	public DatabaseRelation() {
		isNew = true;
		updateRule = DatabaseMetaData.importedKeyRestrict;
		deleteRule = DatabaseMetaData.importedKeyRestrict;
	}

	public DatabaseRelation(DatabaseRelation relation) {
		fkName = relation.fkName;
		fkColumnName = relation.fkColumnName;
		pkTableName = relation.pkTableName;
		pkColumnName = relation.pkColumnName;
		updateRule = relation.updateRule;
		deleteRule = relation.deleteRule;
		isNew = relation.isNew;
		markForDelete = relation.markForDelete;
	}

	/**
	 * @param resultSet a row of DatabaseMetaData.getImportedKeys()
	 */
	public DatabaseRelation(ResultSet resultSet) {
		try {
			fkName = resultSet.getString("FK_NAME");
			fkColumnName = resultSet.getString("FKCOLUMN_NAME");
			pkTableName = resultSet.getString("PKTABLE_NAME");
			pkColumnName = resultSet.getString("PKCOLUMN_NAME");
			updateRule = resultSet.getInt("UPDATE_RULE");
			deleteRule = resultSet.getInt("DELETE_RULE");
			isNew = false;
		} catch (SQLException e) {
			Log.e("ProSQL", "DatabaseRelation::DatabaseRelation()", e);
		}
	}

	/**
	 * @param rule one of the DatabaseMetaData.importedKey... rules
	 * @return the SQL words of the rule
	 */
	public static String getCascadeRuleName(int rule) {
		switch (rule) {
		case DatabaseMetaData.importedKeyCascade:
			return "CASCADE";
		case DatabaseMetaData.importedKeySetNull:
			return "SET NULL";
		case DatabaseMetaData.importedKeySetDefault:
			return "SET DEFAULT";
		case DatabaseMetaData.importedKeyRestrict:
			return "RESTRICT";
		default:
			return "NO ACTION";
		}
	}

	public String getFkName() {
		return fkName;
	}

	public String getFkColumnName() {
		return fkColumnName;
	}

	public String getPkTableName() {
		return pkTableName;
	}

	public String getPkColumnName() {
		return pkColumnName;
	}

	public int getUpdateRule() {
		return updateRule;
	}

	public int getDeleteRule() {
		return deleteRule;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setFkColumnName(String fkColumnName) {
		this.fkColumnName = fkColumnName;
	}

	public void setPkTableName(String pkTableName) {
		this.pkTableName = pkTableName;
	}

	public void setPkColumnName(String pkColumnName) {
		this.pkColumnName = pkColumnName;
	}

	public void setUpdateRule(int updateRule) {
		this.updateRule = updateRule;
	}

	public void setDeleteRule(int deleteRule) {
		this.deleteRule = deleteRule;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isMarkForDelete() {
		return markForDelete;
	}

	public void setMarkForDelete(boolean markForDelete) {
		this.markForDelete = markForDelete;
	}

	/**
	 * Same columns, same referenced table and the same rules.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DatabaseRelation)) {
			return false;
		}
		DatabaseRelation rel = (DatabaseRelation) o;
		return ColumnInfo.equals(fkColumnName, rel.fkColumnName) && ColumnInfo.equals(pkTableName, rel.pkTableName)
				&& ColumnInfo.equals(pkColumnName, rel.pkColumnName)
				&& updateRule == rel.updateRule && deleteRule == rel.deleteRule;
	}

	@Override
	public int hashCode() {
		return fkColumnName == null ? 0 : fkColumnName.hashCode();
	}
}
