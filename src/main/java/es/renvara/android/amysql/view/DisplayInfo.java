package es.renvara.android.amysql.view;

import es.renvara.android.amysql.db.model.ColumnFilter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class holds information about the actual table view 
 */
public class DisplayInfo {
	
	/**
	 * A list of all columnFilters actively used
	 */
	private final ArrayList<ColumnFilter> columnFilter;
	private int page;
	private int pageCount;
	private int pageSize;
	private String sortColumnName;
	private int sortColumnIndex;
	private boolean sortAsc;
	private boolean hasComments;
	

	/**
	 * Constructor
	 */
	public DisplayInfo()
	{
		page = 0;
		pageCount = 1;
		pageSize = 50;
		sortColumnIndex = -1;
		columnFilter = new ArrayList<ColumnFilter>();
	}
	
	public DisplayInfo(int pageSize)
	{
		this();
		this.pageSize = pageSize;
	}

	/**
	 * Add a filter. If a filter for the same column is already added than it is
	 * removed
	 * @param f	the filter do add
	 */
	public void addFilter(ColumnFilter f)
	{
		ColumnFilter old = getFilterForColumn(f.getColumnIndex());
		if (old != null)
			columnFilter.remove(old);
		columnFilter.add(f);
	}
	
	/**
	 * Calculate the page count with the data recordcount
	 * @param records
	 */
	public void calculatePageCount(int records)
	{
		pageCount = ((records-1) / pageSize)+1;
	}
	
	/**
	 * Clear the filter. Means: remove all filters in the list
	 */
	public void clearFilter()
	{
		columnFilter.clear();
	}
	
	/**
	 * Get the filter list
	 * @return
	 */
	public ArrayList<ColumnFilter> getFilter()
	{
		return columnFilter;
	}
	
	/**
	 * Return the filter of the columnIndex
	 * If the columnIndex is not found in the filter list, null is returned
	 * @param columnIndex		the columnIndex to search for
	 * @return	a columnfilter of null, if no filter for this column index exists
	 */
	public ColumnFilter getFilterForColumn(int columnIndex)
	{
		for (ColumnFilter f : columnFilter)
		{
			if (f.getColumnIndex() == columnIndex)
				return f;
		}
		return null;
	}
	
	/**
	 * Get the actual page
	 * @return
	 */
	public int getPage() {
		return page;
	}

	/**
	 * Get the number of pages
	 * @return
	 */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Get the pagesize
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Get the sort column index
	 * @return
	 */
	public final int getSortColumnIndex() {
		return sortColumnIndex;
	}
	
	/**
	 * Get the column names of the sort column
	 * @return
	 */
	public String getSortColumnName() {
		return sortColumnName;
	}

	/**
	 * true if sort ascendend, otherwise false
	 * @return
	 */
	public final boolean isSortAsc() {
		return sortAsc;
	}

	/**
	 * Try to remove a filter with columnIndex, if it does not exists, nothing happens
	 * @param columnIndex
	 */
	public void removeFilter(int columnIndex)
	{
		ColumnFilter r = getFilterForColumn(columnIndex);
		if (r != null)
			columnFilter.remove(r);
	}
	
	/**
	 * Set the actual page index
	 * @param page
	 */
	public void setPage(int page) {
		this.page = page;
	}
	
	/**
	 * Set the actual page count
	 * @param pageCount
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
	/**
	 * Set the pagesize
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Set the asc value
	 * @param sortAsc
	 */
	public final void setSortAsc(boolean sortAsc) {
		this.sortAsc = sortAsc;
	}

	/**
	 * Set the index of the sort column
	 * @param sortColumnIndex
	 */
	public final void setSortColumnIndex(int sortColumnIndex) {
		this.sortColumnIndex = sortColumnIndex;
	}
	
	public void setSortColumnName(String sortColumnName) {
		this.sortColumnName = sortColumnName;
	}

	public boolean isHasComments() {
		return hasComments;
	}

	public void setHasComments(boolean hasComments) {
		this.hasComments = hasComments;
	}


}
