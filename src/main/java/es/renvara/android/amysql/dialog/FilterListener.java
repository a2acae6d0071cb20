package es.renvara.android.amysql.dialog;

public interface FilterListener {
	/**
	 * Sets a new filter for specified column
	 * @param position
	 * @param comparator Any operator supported by SQL 
	 * @param filterValue
	 */
	public void setFilter(int position, String comparator, String filterValue);
}
