/*
 * Holds the metadata for one table column. Instances come from four places: the no-argument
 * constructor (marked new and temp), a copy constructor (marked neither), a ResultSet constructor
 * that reads column-metadata labels such as COLUMN_NAME and TYPE_NAME, and
 * createPrimaryKeyColumnInfo for primary-key rows. The ResultSet constructor splits a type name
 * that has attributes into the base type and the attribute text. getFullTypeName adds size and
 * scale for display. equals compares a subset of fields, while hashCode uses only the column name.
 */
package es.renvara.android.amysql.db.model;

import android.util.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

public class ColumnInfo {
	/**
	 * The text after the base type in the database's type name, such as "UNSIGNED" from "INT
	 * UNSIGNED". It is null when the type name is a single word.
	 */
	private String attributes;
	private int charOctedLength;
	private String columnDef;
	private String columnName;
	private int columnSize;
	private int dataType;
	private int decimalDigits;
	private boolean isAutoIncrement;
	/**
	 * isNew and isTemp are true for columns made by the no-argument constructor,
	 * createPrimaryKeyColumnInfo included. They are false for copies and for columns read from a
	 * ResultSet.
	 */
	private boolean isNew;
	private boolean isNullable;
	private boolean isPrimaryKey;
	private boolean isTemp;
	private String remarks;
	private boolean markForDelete;
	private String typeName;

	private String defaultValue;
	private String tableName;
	
	public ColumnInfo() {
		isNew = true;
		isTemp = true;
	}

	/**
	 * Copies the descriptive fields and the attributes, but not tableName or markForDelete, and
	 * marks the copy as neither new nor temp.
	 */
	public ColumnInfo(ColumnInfo ci) {
		columnName=ci.getColumnName();
		isPrimaryKey=ci.isPrimaryKey();
		dataType=ci.getDataType();
		typeName=ci.getTypeName();
		columnSize=ci.getColumnSize();
		decimalDigits=ci.getDecimalDigits();
		remarks=ci.getRemarks();
		columnDef=ci.getColumnDef();
		charOctedLength=ci.getCharOctedLength();
		isNullable=ci.isNullable();
		isAutoIncrement=ci.isAutoIncrement();
		attributes=ci.getAttributes();
		isNew = false;
		isTemp = false;
	}


	/**
	 * The column labels match those returned by JDBC DatabaseMetaData.getColumns. If a read fails,
	 * the error is logged and the remaining fields keep Java defaults, so isNew and isTemp stay
	 * false.
	 */
	public ColumnInfo(ResultSet resultSet){
		try {
			columnName = resultSet.getString("COLUMN_NAME");
			// Stays false here; setPrimaryKey or createPrimaryKeyColumnInfo supply primary-key
			// status.
			isPrimaryKey = false;
			dataType = resultSet.getInt("DATA_TYPE");
			typeName = resultSet.getString("TYPE_NAME");
			columnSize = resultSet.getInt("COLUMN_SIZE");
			decimalDigits = resultSet.getInt("DECIMAL_DIGITS");
			remarks = resultSet.getString("REMARKS");
			columnDef = resultSet.getString("COLUMN_DEF");
			charOctedLength = resultSet.getInt("CHAR_OCTET_LENGTH");
			isNullable = resultSet.getBoolean("IS_NULLABLE");
			// Only the text "yes", in any case, counts as auto-increment. "NO", an empty string
			// and null all give false.
			isAutoIncrement = "yes".equalsIgnoreCase(resultSet.getString("IS_AUTOINCREMENT"));			
			setAttributesFromTypeName();
			isNew = false;
			isTemp = false;
		} catch (SQLException e) {
			Log.e("ProSQL", "ColumnInfo::ColumnInfo()", e);
		}
	}


	/**
	 * @param resultSet ResultSet
	 * @return ColumnInfo
	 */
	public static ColumnInfo createPrimaryKeyColumnInfo(ResultSet resultSet) {
		// Built through the no-argument constructor, so the result is marked new and temp. Only
		// its name, table name and primary-key flag are set.
		ColumnInfo columnInfo = new ColumnInfo();
		try {
			columnInfo.columnName = resultSet.getString("COLUMN_NAME");
			columnInfo.tableName = resultSet.getString("TABLE_NAME");
			columnInfo.isPrimaryKey = true;
		} catch (SQLException e) {
			Log.e("ProSQL", "ColumnInfo::createPrimaryKeyColumnInfo()", e);
		}
		return columnInfo;
	}
	

	protected void setAttributesFromTypeName(){
		// "INT UNSIGNED ZEROFILL" leaves typeName as "INT" and attributes as "UNSIGNED ZEROFILL".
		// "VARCHAR" gives null attributes and leaves the type name unchanged.
		StringTokenizer tokenizer = new StringTokenizer(typeName, " ");
		if (tokenizer.countTokens()<=1){
			attributes=null;
		} else {
			String type = tokenizer.nextToken();
			attributes = typeName.substring(type.length()+1);
			typeName = type;
		}
	}

	/**
	 * compare ColumnInfo without primaryKeyFlag
	 * @param o ColumnInfo
	 * @return true if the compared fields are equal
	 */
	@Override
	public boolean equals(Object o) {
		// Checks stop at the first field that differs and log which one it was. Primary key, data
		// type, decimal digits, octet length, attributes and the new, temp and delete flags are
		// not compared.
		boolean isEqual = false;
		if (o!=null){
			ColumnInfo ci = (ColumnInfo)o;
			if (!equals(columnName, ci.columnName)) {
				Log.d("ProSQL", "ColumnInfo::equals() name");
			} else if (!equals(typeName, ci.typeName)) {
				Log.d("ProSQL", "ColumnInfo::equals() name");
			} else if (!equals(columnDef, ci.columnDef)) {
				Log.d("ProSQL", "ColumnInfo::equals() columnDef");
			} else if ((columnSize != ci.getColumnSize())){
				Log.d("ProSQL", "ColumnInfo::equals() columnSize");
			} else if (isNullable != ci.isNullable){
				Log.d("ProSQL", "ColumnInfo::equals() isNullable");
			} else if (isAutoIncrement != ci.isAutoIncrement){
				Log.d("ProSQL", "ColumnInfo::equals() isAutoIncrement");
			} else if (!equals(remarks, ci.getRemarks())) {
				Log.d("ProSQL", "ColumnInfo::equals() remarks");
			} else {
				isEqual=true;
			}
		}
		return isEqual;
	}


	/**
	 * Null-safe string comparison: two nulls are equal, while a null and a non-null are not.
	 */
	public static boolean equals(String s1, String s2){
		return (s1==null) ? (s2==null) : s1.equals(s2);
	}


	public final int getCharOctedLength() {
		return charOctedLength;
	}

	public final String getColumnDef() {
		return columnDef;
	}


	public final String getColumnName() {
		return columnName;
	}


	public final int getColumnSize() {
		return columnSize;
	}


	public final int getDataType() {
		return dataType;
	}


	public final int getDecimalDigits() {
		return decimalDigits;
	}


	public final String getRemarks() {
		return remarks;
	}


	public final String getTypeName() {
		return typeName;
	}


	@Override
	public int hashCode() {
		// Uses only the column name, which equals always compares, so columns that are equal share
		// a hash code.
		return columnName.hashCode();
	}


	public final boolean isAutoIncrement() {
		return isAutoIncrement;
	}

	public final boolean isNullable() {
		return isNullable;
	}


	public final boolean isPrimaryKey() {
		return isPrimaryKey;
	}


	public final void setAutoIncrement(boolean isAutoIncrement) {
		this.isAutoIncrement = isAutoIncrement;
	}


	public final void setCharOctedLength(int charOctedLength) {
		this.charOctedLength = charOctedLength;
	}


	public final void setColumnDef(String columnDef) {
		this.columnDef = columnDef;
	}


	public final void setColumnName(String columnName) {
		this.columnName = columnName;
	}


	public final void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}


	public final void setDataType(int dataType) {
		this.dataType = dataType;
	}


	public final void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}


	public final void setNullable(boolean isNullable) {
		this.isNullable = isNullable;
	}


	public final void setPrimaryKey(boolean isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
	}


	public final void setRemarks(String remarks) {
		this.remarks = remarks;
	}


	public final void setTypeName(String typeName) {
		this.typeName = typeName;
	}


	public String getAttributes() {
		return attributes;
	}


	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}


	public final String getFullTypeName(){
		// "DECIMAL" with size 10 and 2 decimal digits gives "DECIMAL(10,2)", and "VARCHAR" with
		// size 255 gives "VARCHAR(255)". Attributes are not appended.
		String typeName = getTypeName();
		if ((columnSize > 0) && isSizeField()){
			typeName += "(" + columnSize;
			if (decimalDigits > 0){
				typeName += "," + decimalDigits; 
			}
			typeName += ")";
		}
		return typeName;
	}


	/**
	 * no size for text and date fields
	 * see java.sql.Types
	 * TIME 92
	 * DATE 91
	 * TIMESTAMP 93
	 * @return true if field has a size and scale that should be displayed
	 */
	private boolean isSizeField() {
		// Date, time and timestamp columns, and the four large text type names, are shown without
		// a size.
		return (dataType != Types.TIME) && (dataType != Types.DATE) && (dataType != Types.TIMESTAMP) &&
				!"TINYTEXT".equals(typeName) &&
				!"TEXT".equals(typeName) &&
				!"MEDIUMTEXT".equals(typeName) &&
				!"LONGTEXT".equals(typeName) 
		; 
	}


	public boolean isMarkForDelete() {
		return markForDelete;
	}

	public void setMarkForDelete(boolean markForDelete) {
		this.markForDelete = markForDelete;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}


	public boolean isTemp() {
		return isTemp;
	}


	public void setTemp(boolean isTemp) {
		this.isTemp = isTemp;
	}


	public String getTableName() {
		return tableName;
	}


	public void setTableName(String tableName) {
		this.tableName = tableName;
	}


	/**
	 * Only TIMESTAMP counts as date-time; DATE and TIME have their own checks below.
	 */
	public boolean isDateTimeColumn() {
		return (dataType == Types.TIMESTAMP);
	}


	public boolean isDateColumn() {
		return (dataType == Types.DATE);
	}
	
	public boolean isTimeColumn() {
		return (dataType == Types.TIME);
	}
	public boolean isLargetextField(){
		// Matches the same four type names that isSizeField excludes.
		return "TINYTEXT".equals(typeName) || "TEXT".equals(typeName) || "MEDIUMTEXT".equals(typeName) || "LONGTEXT".equals(typeName);
	}
}
