package es.renvara.android.amysql.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.R;

public class HeaderColumnView extends LinearLayout {

	private static int marginLeftRight;
	private static int marginBottomTop;

	private TextView columnName;
	private TextView commentView;
	private TextView filterView;
	
	private LinearLayout nameRow;
	private LinearLayout infoRow;
	
	public static int getMarginBottomTop() {
		return marginBottomTop;
	}

	public static int getMarginLeftRight() {
		return marginLeftRight;
	}

	/**
	 * Set the Margin in bottom and top direction
	 * @param marginBottomTop
	 */
	public static void setMarginBottomTop(int marginBottomTop) 
	{
		HeaderColumnView.marginBottomTop = marginBottomTop;
	}

	/**
	 * Set the margin in left and right direction
	 * @param marginLeftRight
	 */
	public static void setMarginLeftRight(int marginLeftRight) 
	{
		HeaderColumnView.marginLeftRight = marginLeftRight;
	}


	public HeaderColumnView(Context context) {
		super(context);
	}
	
	public HeaderColumnView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public HeaderColumnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Create a columnname text view
	 * @return 
	 */
	protected TextView createColumnNameView()
	{
		columnName = new TextView(getContext());
		columnName.setTextColor(0xFFCECECE);
		columnName.setId(R.id.columnName);
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		columnName.setLayoutParams(param);
		return columnName;
	}
	
	/**
	 * Create the hidden image that marks a descending sort
	 */
	protected ImageView createImageDown()
	{
		ImageView imageDown = new ImageView(getContext());
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		param.gravity = Gravity.CENTER;
		imageDown.setLayoutParams(param);
		imageDown.setImageResource(R.drawable.down);
		imageDown.setId(R.id.imageDown);
		imageDown.setVisibility(View.GONE);
		return imageDown;
	}
	
	/**
	 * Create the hidden image that marks an ascending sort
	 */
	protected ImageView createImageUp()
	{
		ImageView imageUp = new ImageView(getContext());
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		param.gravity = Gravity.CENTER;
		imageUp.setLayoutParams(param);
		imageUp.setImageResource(R.drawable.up);
		imageUp.setVisibility(View.GONE);
		imageUp.setId(R.id.imageUp);
		return imageUp;
	}
	
	/**
	 * Create the info cell if the comment line is enabled it will be shown
	 * @param option
	 */


	protected LinearLayout createInfoCell(int option)
	{
		infoRow = new LinearLayout(getContext());
		infoRow.setOrientation(HORIZONTAL);
		
		filterView = new TextView(getContext());
		filterView.setTextSize(TypedValue.COMPLEX_UNIT_SP,  10);
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		filterView.setLayoutParams(param);
		infoRow.addView(filterView);
		
		boolean showComments = AppConfig.getShowComments(getContext());
		if (showComments)
		{
			commentView = new TextView(getContext());
			LinearLayout.LayoutParams paramComment=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			commentView.setLayoutParams(paramComment);
			commentView.setText("");
			commentView.setTextSize(TypedValue.COMPLEX_UNIT_SP,  10);
			commentView.setTypeface(null, Typeface.ITALIC);
			commentView.setSingleLine();
			commentView.setTextColor(0xFFFF8A00);
			infoRow.addView(commentView);
		}
		
		
		param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		infoRow.setLayoutParams(param);
		
		
		
		return infoRow;
	}

	protected LinearLayout createNameCell()
	{
		nameRow = new LinearLayout(getContext());
		nameRow.setOrientation(HORIZONTAL);
		nameRow.addView(createColumnNameView());
		nameRow.addView(createImageUp());
		nameRow.addView(createImageDown());
		
		return nameRow;
	}
	
	/**
	 * Create the views for the header button
	 * @param columnIndex		which columnindex represents this columnheader
	 * @param width				the width of the column
	 * @param textHeight		not used
	 * @param clickListener		the listener for clicks on the header
	 */
	public void createViews(int columnIndex, int width, int textHeight, OnClickListener clickListener)
	{
		 setOrientation(VERTICAL);
		 
		 LinearLayout.LayoutParams cellLayout = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		 cellLayout.topMargin = marginBottomTop;
		 cellLayout.bottomMargin = marginBottomTop;
		 cellLayout.leftMargin = marginLeftRight;
		 cellLayout.rightMargin = marginLeftRight;
		 setLayoutParams(cellLayout);
		 addView(createNameCell());

		 addView(createInfoCell(columnIndex));
		 
		 setTag(columnIndex);
		 setOnClickListener(clickListener);
	}
		
	/**
	 * Set the columnname, to show or hide set to text
	 * @param s
	 */
	public void setColumnName(String s)
	{
		
		if (columnName == null)
		{
			Log.e("ProSQL", "HeaderColumnView::setColumnName() columnname view does not exist");
		}
		else
			columnName.setText(s);
	}
	

	/**
	 * Set the comment text, if comments are shown
	 * @param s
	 */
	public void setComment(String s)
	{
		if (commentView != null)
			commentView.setText(s);
	}
	
	/**
	 * Set the filter infos. 
	 * @param comparator		the compare string (=, !=, LIKE %)
	 * @param value				the filter string
	 */
	public void setFilter(String comparator, String value)
	{	

		infoRow.setVisibility(VISIBLE);
		
		if (commentView != null)
			commentView.setVisibility(View.GONE);
		
		filterView.setVisibility(View.VISIBLE);
		filterView.setText(comparator + " " + value);
		
	}
	/**
	 * Show that this column is sorted asc
	 */
	public void showSortAsc()
	{
		if (nameRow == null)
		{
			Log.e("ProSQL", "HeaderColumnView::showSortAsc() no namerow existing");
		}
		else
		{
			ImageView up = (ImageView)nameRow.findViewById(R.id.imageUp);
			if (up != null)
				up.setVisibility(View.VISIBLE);
			
			ImageView down =  (ImageView)nameRow.findViewById(R.id.imageDown);
			if (down != null)
				down.setVisibility(View.GONE);
		}
	}
	
	public void showSortDesc()
	{
		if (nameRow == null)
		{
			Log.e("ProSQL", "HeaderColumnView::showSortDesc() no namerow existing");
		}
		else
		{
			ImageView up = (ImageView)nameRow.findViewById(R.id.imageUp);
			if (up != null)
				up.setVisibility(View.GONE);
				
			ImageView down =  (ImageView)nameRow.findViewById(R.id.imageDown);
			if (down != null)
				down.setVisibility(View.VISIBLE);
		}
	}
	
	public void showInfoBar(boolean b)
	{
		infoRow.setVisibility(b?View.VISIBLE:View.GONE);
			
	}

}
