/*
 * Offers the fixed comparator strings in COMP_STRING as spinner entries. Every constructor first
 * passes through to Spinner and then installs an ArrayAdapter over that same array.
 * getSelectedComparator maps the selected position back into the array, so the order of the
 * entries shown and the array order stay the same.
 */
package es.renvara.android.amysql.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * A spinner for all possible comparators
 */
@SuppressLint("NewApi")
public class ComparatorSpinner extends Spinner {
	
	/**
	 * COMPARATOR STRINGS
	 */
	public static String[] COMP_STRING = new String[] { "=", "!=", "LIKE", "<", ">", "IS NULL", "IS NOT NULL"  };
	
	public ComparatorSpinner(Context context) {
		super(context);
		initAdaptor();
	}

	public ComparatorSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdaptor();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ComparatorSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAdaptor();
	}

	public ComparatorSpinner(Context context, AttributeSet attrs, int defStyle,	int mode) {
		super(context, attrs, defStyle, mode);
		initAdaptor();
	}

	public ComparatorSpinner(Context context, int mode) {
		super(context, mode);
		initAdaptor();
	}
	
	/**
	 * Return the comparator selected
	 * @return the selected comparator
	 */
	public String getSelectedComparator()
	{
		// The selected position indexes COMP_STRING directly, e.g. position 2 yields "LIKE" and
		// position 5 yields "IS NULL".
		return COMP_STRING[getSelectedItemPosition()];
	}
	
	/**
	 * init the adaptor of the spinner
	 */
	protected void initAdaptor()
	{
		// Each string is shown with the platform's one-line list item layout, in array order.
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, COMP_STRING));
	}
}
