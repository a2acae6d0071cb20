/*
 * Lays out a table as two side-by-side synchronized lists fed from the same ResultSetdataSource: a
 * fixed list on the left showing only column 0, and a horizontally scrollable list showing the
 * remaining columns. Each constructor calls createViews to build the empty lists. setData must run
 * afterwards to attach the two adapters and to size each list to its adapter's total width.
 */
package es.renvara.android.amysql.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import es.renvara.android.amysql.adapter.ShowDataListAdapter;
import es.renvara.android.amysql.db.model.ResultSetdataSource;
import es.renvara.android.tilib.listview.SyncronizedListView;

/**
 * This is the table listview with two listviews the fixed primary key and the other    
 */
public class TableListView extends LinearLayout {
	
	private SyncronizedListView fixedList;
	private SyncronizedListView scrollList;
	
	private ShowDataListAdapter adapterFixed;
	private ShowDataListAdapter adapterScroll;
	
	public TableListView(Context context) {
		super(context);
		createViews(context);
	}
	
	public TableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createViews(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createViews(context);
	}
	
	protected void createViews(Context context)
	{
		setOrientation(HORIZONTAL);
		
		fixedList = new SyncronizedListView(context);
		// The fixed list only wraps its content here; setData later sets its real width.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(fixedList, lp);
		
		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// A weight of 1 gives the scroll view all the width left over after the fixed list.
		lp2.weight = 1.0f;
		scrollView.setLayoutParams(lp2);
		scrollView.setBackgroundColor(Color.RED);
		
		scrollList = new SyncronizedListView(context);
		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		scrollList.setLayoutParams(lp3);
		scrollList.setBackgroundColor(Color.GREEN);
		scrollView.addView(scrollList, lp3);
		
		addView(scrollView);
	}
	
	public void setData(ResultSetdataSource data)
	{
		adapterFixed = new ShowDataListAdapter(getContext(), data, false);
		adapterFixed.hideAllColumns();
		adapterFixed.showColumn(0);
		fixedList.setAdapter(adapterFixed);
		// These layout params always exist because createViews added the list with params before
		// setData can run.
		ViewGroup.LayoutParams lp = fixedList.getLayoutParams();
		lp.width = adapterFixed.getTotalWidth();
		fixedList.setLayoutParams(lp);
		
		adapterScroll = new ShowDataListAdapter(getContext(), data, false);
		// Showing all columns and then hiding column 0 means that column appears only in the fixed
		// list and is never shown twice.
		adapterScroll.showAllColumns();
		adapterScroll.hideColumn(0);
		scrollList.setAdapter(adapterScroll);
		lp = scrollList.getLayoutParams();
		// Giving the inner list its full column width lets the HorizontalScrollView scroll across
		// all columns instead of squeezing them into the screen.
		lp.width = adapterScroll.getTotalWidth();
		scrollList.setLayoutParams(lp);
	}
	
	

}
