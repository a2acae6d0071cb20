/*
 * A mutable holder for one column filter: the column's index and name, a comparator string and a
 * value. The constructor sets all four, and final setters can change them later.
 */
package es.renvara.android.amysql.db.model;

public class ColumnFilter {
	private int columnIndex;
	private String columnName;
	private String comparator;
	private String value;
	
	
	public ColumnFilter(int columnIndex, String columnName, String comparator,
			String value) {
		super();
		this.columnIndex = columnIndex;
		this.columnName = columnName;
		this.comparator = comparator;
		this.value = value;
	}


	public final int getColumnIndex() {
		return columnIndex;
	}


	public final String getColumnName() {
		return columnName;
	}


	public final String getComparator() {
		return comparator;
	}


	public final String getValue() {
		return value;
	}


	public final void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}


	public final void setColumnName(String columnName) {
		this.columnName = columnName;
	}


	public final void setComparator(String comparator) {
		this.comparator = comparator;
	}


	public final void setValue(String value) {
		this.value = value;
	}
	

}
