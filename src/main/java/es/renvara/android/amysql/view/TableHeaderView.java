package es.renvara.android.amysql.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.ColumnFilter;

/**
 * This is the view for the table view. It contains all buttons in a linearlayout
 */
public class TableHeaderView extends LinearLayout implements View.OnClickListener {
	
	/**
	 * an interface to get columnheader click events
	 */
	public interface ColumnHeaderClickListener
	{
		/**
		 * Called when an action on the column header was happen
		 * @param position		the position of the button
		 */
		public void onColumnHeaderClick(int position);
	}

	private MenuInflater menuInflater;
	private boolean showRemarks;
	/**
	 * Listener for the header clicks
	 */
	private ColumnHeaderClickListener onColumnHeaderClickListener;
	
	public TableHeaderView(Context context) {
		super(context);
		init();
	}
	
	public TableHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TableHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public ColumnHeaderClickListener getOnColumnHeaderClickListener() {
		return onColumnHeaderClickListener;
	}
	/**
	 * Hide a column with a given id
	 * @param id
	 */
	public void hideColumn(int id)
	{
		if (!(getChildAt(0) instanceof HeaderColumnView))
			id = id + 1;
		View v = getChildAt(id);
		v.setVisibility(View.GONE);
	}

	
	/**
	 * Init the header
	 * sets the default background color
	 */
	protected void init()
	{
		// set the default backgroundcolor
		int bgColor = getResources().getColor(R.color.primary);
		setBackgroundColor(bgColor);
		
		showRemarks = true;
	}
	
	public boolean isShowRemarks() {
		return showRemarks;
	}
	
	@Override
	public void onClick(View v) 
	{
		Log.i("ProSQL", "TableHeaderView::onclick() " + v.getTag());
		// fire the listener
		if (onColumnHeaderClickListener != null)
		{
			Integer index = (Integer)v.getTag();
			onColumnHeaderClickListener.onColumnHeaderClick(index);
		}
	}
	
	@Override
	protected void onCreateContextMenu(ContextMenu menu) 
	{
		super.onCreateContextMenu(menu);
		
		// add context menu
		if (menuInflater != null)
		{
			menu.setHeaderTitle(R.string.column_options);
			menuInflater.inflate(R.menu.context_column, menu);
		}
	}
	
	/**
	 * Set the menu inflater for the header. Only after this the contextmenu for the header would be shown
	 * @param menuInflater
	 */
	public void setMenuInflater(MenuInflater menuInflater) {
		this.menuInflater = menuInflater;
	}

	/**
	 * Set the listener for column header clicks
	 * @param listener		the listener to set.
	 */
	public void setOnColumnHeaderClickListener(ColumnHeaderClickListener listener)
	{
		this.onColumnHeaderClickListener = listener;
		
	}
	
	public void setShowRemarks(boolean showRemarks) 
	{
		this.showRemarks = showRemarks;
	}

	/**
	 * Show a column with a given id
	 * @param id
	 */
	public void showColumn(int id)
	{
		// if the first view is no headercolumnview than 
		// the list contains the rowview at position 0
		if (!(getChildAt(0) instanceof HeaderColumnView))
			id = id + 1;
		View v = getChildAt(id);
		v.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the filters applied to the given columnIndex
	 * @param filter		the filter to show
	 */
	public void showFilter(ColumnFilter filter)
	{
		HeaderColumnView v = (HeaderColumnView)findViewWithTag(filter.getColumnIndex());
		if (v == null)
			Log.e("ProSQL", "TableHeaderView::showFiler() column with index " + filter.getColumnIndex() + " not found");
		else
			v.setFilter(filter.getComparator(), filter.getValue());
	}
	
	/**
	 * Show the column as sorted ascendent
	 * @param columnIndex
	 */
	public void showSortAsc(int columnIndex)
	{
		if (columnIndex >= 0)
		{	
			if (!(getChildAt(0) instanceof HeaderColumnView))
				columnIndex++;
			HeaderColumnView v = (HeaderColumnView)getChildAt(columnIndex);
			if (v == null)
				Log.e("ProSQL", "TableHeaderView::showSortAsc() column with index " + columnIndex + " not found");
			else
				v.showSortAsc();
		}
	}
	
	public void showSortDesc(int columnIndex)
	{
		if (columnIndex >= 0)
		{	
			if (!(getChildAt(0) instanceof HeaderColumnView))
				columnIndex++;
			HeaderColumnView v = (HeaderColumnView)getChildAt(columnIndex);
			if (v == null)
				Log.e("ProSQL", "TableHeaderView::showSortDesc() column with index " + columnIndex + " not found");
			else
				v.showSortDesc();
		}
	}
	
	/**
	 * Show the infobar or hide it
	 * @param show
	 */
	public void showInfoBar(boolean show)
	{
		for (int ctr = 0; ctr < this.getChildCount(); ctr++)
		{
			View child = getChildAt(ctr);
			if (child instanceof HeaderColumnView)
			{
				HeaderColumnView col = (HeaderColumnView)child;
				col.showInfoBar(show);
			}
		}
	}
}
