/*
 * Renders one table cell value as single-line text. Once setColumnInformation supplies the column
 * metadata, the view bolds primary keys, right-aligns numeric JDBC types and fixes the number of
 * decimal digits used for numbers. setText shows the literal text "NULL" as an inverted,
 * half-transparent, centred cell. With pretty printing on, setText also reformats numeric text
 * through the NumberFormat and colours negative values red. onSizeChanged records the size so that
 * onDraw can paint a vertical separator on the right edge.
 */
package es.renvara.android.amysql.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.ProSqlApp;
import es.renvara.android.amysql.db.model.ColumnInfo;

import java.sql.Types;
import java.text.NumberFormat;
import java.util.Date;

public class DataTextView extends TextView {

	private ColumnInfo colInfo;
	private int w, h;
	/**
	 * Static, so the separator colour is read only once, when the first view is created, and all
	 * cells share it.
	 */
	private static Paint paint;
	private boolean prettyPrint;
	
	private final NumberFormat nf =  NumberFormat.getInstance();
	
	public DataTextView(Context context) {
		super(context);
		init();
	}
	
	public DataTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public DataTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected synchronized void init()
	{
		if (paint == null)
		{
			paint = new Paint();
			paint.setColor(ProSqlApp.getSeparatorColor());
			paint.setAlpha(128);
		}
		
		setSingleLine(true);
		// The pretty-print setting is read once per view, so a later change only affects views
		// created afterwards.
		prettyPrint = AppConfig.getPrettyPrint(getContext());
	}
	
	protected boolean isNumber()
	{
		boolean b = false;
		// Without column info, every value is treated as text and left-aligned.
		if (colInfo != null)
		{
			int dataType = colInfo.getDataType();
			
			if (dataType == Types.BIGINT)
				b = true;
			else if (dataType == Types.BIT)
				b = true;
			else if (dataType == Types.DECIMAL)
				b = true;
			else if (dataType == Types.DOUBLE)
				b = true;
			else if (dataType == Types.FLOAT)
				b = true;
			else if (dataType == Types.INTEGER)
				b = true;
			else if (dataType == Types.NUMERIC)
				b = true;
			else if (dataType == Types.REAL)
				b = true;
			else if (dataType == Types.SMALLINT)
				b = true;
			else if (dataType == Types.TINYINT)
				b = true;
		}
		return b;
	}

	
	@Override
	protected void onDraw(android.graphics.Canvas canvas) 
	{	
	    super.onDraw(canvas);
		// Drawing at w-1 keeps the line inside the last pixel column, e.g. a width of 120 draws at
		// x = 119 from top to bottom.
		canvas.drawLine(w-1, 0, w-1, h, paint);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		this.w = w;
		this.h = h;
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Set the colinfo for emphasize the primary key
	 * @param colInfo
	 */
	public void setColumnInformation(ColumnInfo colInfo)
	{
		this.colInfo = colInfo;
		
		if (colInfo != null)
		{
			
			if (colInfo.isPrimaryKey()) {
				setTypeface(null, Typeface.BOLD);	
			}
			else
				setTypeface(null, Typeface.NORMAL);
			
			if (isNumber())
				setGravity(Gravity.RIGHT);
			else
				setGravity(Gravity.LEFT);
			
			// The minimum and maximum are both set to the column's decimal digits, so with 2
			// digits 3.5 prints as "3.50" and 3.456 as "3.46". Turning grouping off keeps 1234 as
			// "1234", without separators.
			int fraction = colInfo.getDecimalDigits();
			nf.setMinimumFractionDigits(fraction);
			nf.setMaximumFractionDigits(fraction);
			nf.setGroupingUsed(false);
		}
		
		
	}
	
	public void setDate(Date date)
	{
		if (colInfo == null)
		{
			setText(date.toString());
		}
		else if (colInfo.isDateTimeColumn())
		{
			setText(ProSqlApp.formatDateTime(date));
		}
		else if (colInfo.isDateColumn())
		{
			setText(ProSqlApp.formatDate(date));
		}
		else if (colInfo.isTimeColumn())
		{
			setText(ProSqlApp.formatTime(date));
			
		}
		else
			setText(date.toString());
	}
	
	
	/* (non-Javadoc)
	 * @see android.widget.TextView#setText(java.lang.CharSequence, android.widget.TextView.BufferType)
	 */
	@Override
	public void setText(CharSequence text, BufferType type) 
	{
		// Only the exact string "NULL" gets the null styling. Every other value resets the
		// background, gravity and text colour.
		if (text.equals("NULL"))
		{
			setBackgroundColor(ProSqlApp.getTextColorNormal());
			setAlpha(0.5f);
			setGravity(Gravity.CENTER);
			setTextColor(ProSqlApp.getBgColorNormal());
		}
		else
		{
			setBackgroundColor(Color.TRANSPARENT);
			setGravity(isNumber() ? Gravity.RIGHT : Gravity.LEFT);
			setTextColor(ProSqlApp.getTextColorNormal());
		}
		
		if (!prettyPrint)
		{
			super.setText(text, type);
		}
		else
		{
			if (isNumber())
			{
				try
				{	
					// Text that is not a valid double, e.g. "abc", leaves the catch with the
					// original text and colour untouched.
					double d = Double.parseDouble(text.toString());
					if (d < 0)
						setTextColor(Color.RED);
					else
						setTextColor(ProSqlApp.getTextColorNormal());
					// The formatted text replaces the original, so the displayed digits follow the
					// column's decimal count rather than the raw value.
					text = nf.format(d);
				}
				catch (Exception e) {}
		
			}
			super.setText(text, type);
		}

		
		
		
	}
}
