/*
 * Builds a form with one input per column of the connection manager's data source, fills it from
 * one result set row, and saves edits through SaveResultSetTask. onCreateView creates the date and
 * time formats, then init builds a label, NULL checkbox and input for each column, positions the
 * result set, and lets mapToView copy the values in. Date, time and datetime columns get clickable
 * TextViews that open TimePickerDialogFragment; onDateSet writes the chosen value back into the
 * field stored in editField. onSave converts each field by column type and hands the values and
 * NULL checkboxes to the task. onTaskFinished then updates the table's row count on insert and
 * closes the activity.
 */
package es.renvara.android.amysql.tableview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.renvara.android.amysql.ProSqlApp;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.ColumnInfo;
import es.renvara.android.amysql.db.model.DatabaseDataSource;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.ResultSetdataSource;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.dialog.TimePickerDialogFragment;
import es.renvara.android.amysql.fragment.MainFragment;
import es.renvara.android.amysql.task.SaveResultSetTask;
import es.renvara.android.tilib.util.TaskObserver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class EditRowFragment extends MainFragment implements TaskObserver, View.OnClickListener, TimePickerDialogFragment.OnDateSetListener {

	/**
	 * True when no row index of 0 or more was given. It is passed to SaveResultSetTask and decides
	 * whether onTaskFinished increments the row count.
	 */
	private boolean addingRow = false;
	/**
	 * Both arrays are keyed by column index. createInputForColumn fills them; mapToView and onSave
	 * read them.
	 */
	private SparseArray<TextView> sparseInput;
	private SparseArray<CheckBox> sparseNull;
	private ResultSet resultSet;
	private DatabaseDataSource dataSource;
	private TextView textViewTableName;
	/**
	 * Both formats are set in onCreateView. The same formats display, parse and write back values,
	 * so text produced by one step can be parsed by the next.
	 */
	private DateFormat dateFormatDate;
	private DateFormat dateFormatTime;
	
	/**
	 * The date/time field last clicked; onDateSet writes the picked value into it.
	 */
	private TextView editField;

	/**
	 * Adds the label, then the NULL checkbox, then the input, in that order. In row mode the
	 * container is one horizontal row: a 200dp label, the checkbox with weight 1 and width 20dp,
	 * and the input with weight 3. Otherwise each view takes the full width, stacked.
	 */
	protected final void createInputForColumn(ViewGroup container, int ctr, boolean inSeparateRows) {
		ColumnInfo columnInfo = dataSource.getTableInfo().getColumnInfo(ctr);
		LinearLayout.LayoutParams labelParam = null;
		LinearLayout.LayoutParams params = null;
		LinearLayout.LayoutParams checkBoxParam = null;
		if (inSeparateRows) {
			labelParam = new LinearLayout.LayoutParams(ProSqlApp.dpToPixel(getActivity(), 200), ViewGroup.LayoutParams.MATCH_PARENT);
			params = createLayoutParamsForInput(columnInfo, inSeparateRows);
			checkBoxParam = new LinearLayout.LayoutParams(ProSqlApp.dpToPixel(getActivity(), 20), ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		} else {
			labelParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params = createLayoutParamsForInput(columnInfo, inSeparateRows);
			checkBoxParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		float px = 20;
		@SuppressWarnings("unused")
		int valuePx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getResources().getDisplayMetrics());

		TextView label = new TextView(container.getContext());
		container.addView(label, labelParam);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setPadding(ProSqlApp.dpToPixel(getActivity(), 8), 0, 0, 0);
		label.setText(dataSource.getColumnName(ctr));
		//TextView
		TextView input;
		// Date and time columns get a plain TextView showing "---" that opens a picker when
		// clicked; all other columns get an EditText.
		if (columnInfo.isDateTimeColumn() || columnInfo.isTimeColumn() || columnInfo.isDateColumn() ) {
			input = new TextView(getActivity());
			input.setOnClickListener(this);
			Log.d("ProSQL","EditRowFragment::createInputForColumn() date field detected");
			int px2 = ProSqlApp.dpToPixel(getActivity(), 8);
			input.setPadding(px2, px2, px2, px2);
			input.setText("---");
			input.setMinWidth(80);
		} else
			input = new EditText(container.getContext());
		
		// The column index is stored as the tag so onClick and onDateSet can look up its
		// ColumnInfo.
		input.setTag(ctr);
		//CheckBox
		CheckBox cb = new CheckBox(container.getContext());
		container.addView(cb, checkBoxParam);
		
		
		cb.setText("NULL");
		// Ticking NULL only disables the input; its text is kept.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				input.setEnabled(!isChecked);
			}
		});
		// For non-nullable columns the checkbox is INVISIBLE in row mode, which keeps the columns
		// aligned, and GONE in stacked mode, which frees the space.
		if (columnInfo.isNullable()) {
			cb.setVisibility(View.VISIBLE);
		} else
			cb.setVisibility(inSeparateRows?View.INVISIBLE:View.GONE);
		container.addView(input, params);
		sparseInput.put(ctr, input);
		sparseNull.put(ctr, cb);
		// Columns alternate in color, e.g. column 0 normal, column 1 alternate, column 2 normal.
		// In row mode the whole row is colored.
		int color = ProSqlApp.getBgColorAlternate();
		if (ctr%2 == 0)
			color = ProSqlApp.getBgColorNormal();
		if (inSeparateRows)
			container.setBackgroundColor(color);
		else {
			label.setBackgroundColor(color);
			input.setBackgroundColor(color);
			cb.setBackgroundColor(color);
		}
	}
	
	/**
	 * Large text fields get eight times the height of one measured line of text. For example, a
	 * 40px line gives 320px; other fields wrap their content. In row mode the width is 0 with
	 * weight 3, sharing the row with the weight-1 checkbox.
	 */
	protected LinearLayout.LayoutParams createLayoutParamsForInput (ColumnInfo columnInfo, boolean inSeparateRows) {
		LinearLayout.LayoutParams ret = null;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (columnInfo.isLargetextField() ) {
			
			@SuppressWarnings("deprecation")
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			TextView lineMeasureView = new TextView(getActivity());
			lineMeasureView.setText("XXX");
			// measure the height of one text line to size large text inputs
			int widthSpec = View.MeasureSpec.makeMeasureSpec( display.getWidth(), View.MeasureSpec.AT_MOST);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			lineMeasureView.measure(widthSpec, heightSpec);
			height = lineMeasureView.getMeasuredHeight()*8;
		}
		if (inSeparateRows)
			ret = new LinearLayout.LayoutParams(0, height, 3.0f);
		else
			ret = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		return ret;
	}
	
	
	/**
	 * Reads the row position, creates an input for every column, and positions the cursor.
	 * Everything must be built before mapToView runs at the end.
	 */
	protected final void init(View rootView) {
	    setHasOptionsMenu(true);
		int rowToEdit = -1;
		if (getArguments()!=null)
			rowToEdit = getArguments().getInt(EditRowActivity.EXTRA_INDEX, -1);
		
		
		dataSource = connectionManager.getDataSource();
		sparseInput = new SparseArray<TextView>();
		sparseNull = new SparseArray<CheckBox>();
		ViewGroup container = (ViewGroup)rootView.findViewById(R.id.container);

		for (int ctr=0;ctr<dataSource.getColumns(); ctr++) {
			// When checkScreenSize(6.0) holds, each column gets its own horizontal row; otherwise
			// all inputs stack in the container.
			if (getProSqlActivity().checkScreenSize(6.0) ) {
				LinearLayout l = new LinearLayout(container.getContext());
				l.setOrientation(LinearLayout.HORIZONTAL);
				container.addView(l);
				createInputForColumn(l, ctr, true);
			} else
				createInputForColumn(container, ctr, false);
		}
		resultSet = dataSource.getResultSet();
		if (resultSet==null) {
			Log.e("ProSQL","EditRowFragment::createInputForColumn() resultSet is NULL");
		}
		try {
			if (rowToEdit>=0) {
				addingRow = false;
				// JDBC rows are 1-based, so list position 4 becomes absolute(5).
				resultSet.absolute(rowToEdit+1);
			} else
				addingRow = true;
		} catch (SQLException e) {
			Log.e("ProSQL","EditRowFragment::createInputForColumn()", e);
		}
		// Must run after the cursor is positioned, because it reads the current row.
		mapToView();
		textViewTableName = (TextView) rootView.findViewById(R.id.textViewTableName);
		if (textViewTableName!=null && connectionManager.getDataSource()!=null && connectionManager.getDataSource().getTableInfo()!=null)
			textViewTableName.setText(connectionManager.getDataSource().getTableInfo().getName());
	}
	
	/**
	 * Column ctr of the form maps to JDBC column ctr+1. In adding mode the fields keep their
	 * initial state: empty, or "---" for dates. Edit type 2 gets a signed numeric keyboard, type 3
	 * one with a decimal point.
	 */
	protected void mapToView() {
		for (int ctr=0;ctr<dataSource.getColumns(); ctr++) {
			ColumnInfo columnInfo = dataSource.getTableInfo().getColumnInfo(ctr);
			TextView edit = sparseInput.get(ctr);
			CheckBox cb = sparseNull.get(ctr);
			if (dataSource.getEditType(ctr)==2)
				edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			else if (dataSource.getEditType(ctr)==3)
				edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			try {
				if (!addingRow) {
					// For a SQL NULL the text is not changed; the checkbox below marks it instead.
					if ( resultSet.getString(ctr+1)!=null) {
						if (columnInfo.isDateTimeColumn()) {
							Date sqlDate = new java.util.Date(resultSet.getTimestamp(ctr+1).getTime());
							// Date and time are joined by a single space, which is what
							// parseDateTime splits on.
							edit.setText(dateFormatDate.format(sqlDate) +" "+dateFormatTime.format(sqlDate));
						} else if (columnInfo.isDateColumn()) {
							Date sqlDate = new java.util.Date(resultSet.getTimestamp(ctr+1).getTime());
							edit.setText(dateFormatDate.format(sqlDate));
						} else if (columnInfo.isTimeColumn()) {
							Date sqlDate = new java.util.Date(resultSet.getTimestamp(ctr+1).getTime());
							edit.setText(dateFormatTime.format(sqlDate));
						} else
							edit.setText(resultSet.getString(ctr+1));
					}
					// Ticked for NULL values unless the checkbox is GONE, which happens for a
					// non-nullable column in stacked mode. An INVISIBLE checkbox can still be
					// ticked.
					cb.setChecked(resultSet.getObject(ctr+1)==null && cb.getVisibility()!=View.GONE);
					edit.setEnabled(!cb.isChecked());
				}
			} catch (SQLException e) {
				Log.e("ProSQL","EditRowFragment::mapToView()", e);
			}
		}
	}

	@Override
	public void onCanceled(int which) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_edit_row, menu);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("ProSQL","EditRowFragment::onCreateView()");
        // The formats must exist before init, because mapToView formats values during init.
        dateFormatDate = new SimpleDateFormat(((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(getActivity())).toPattern().replaceAll("y+", "yyyy"));
        dateFormatTime = SimpleDateFormat.getTimeInstance();
        
		View rootView = inflater.inflate(R.layout.fragment_data_row, container, false);
		init(rootView);
		return rootView;
	}

	@Override
	public void onEntityChanged(Entity entity) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_done:
			try {
				// Saving runs as a task; success is handled in onTaskFinished, and a
				// DatabaseException thrown here opens the error dialog.
				onSave();
			} catch (DatabaseException e) {
				Log.e("ProSQL","EditRowFragment::onOptionsItemSelected()", e);
				getProSqlActivity().openErrorDialog(e);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onProgress(int which, int message, int progress) {
	}

	/**
	 * Builds one value per column in column order. Date and datetime text is parsed to a Date.
	 * Time text is parsed and rewritten as a UK medium time string, e.g. "14:05:09". If parsing
	 * fails, the raw text is passed on. All other columns pass their raw text. The NULL checkboxes
	 * go to the task together with the values.
	 */
	protected void onSave() throws DatabaseException {
		SparseArray<Object> data = new SparseArray<Object>();
		for (int ctr=0;ctr<dataSource.getColumns(); ctr++) {
			ColumnInfo columnInfo = dataSource.getTableInfo().getColumnInfo(ctr);
			TextView tv = sparseInput.get(ctr);
			String text = tv.getText().toString();
			if (columnInfo.isDateTimeColumn()) {
				try {
					data.append(ctr, parseDateTime(text));
				} catch (ParseException e) {
					data.append(ctr, text);
					Log.e("ProSQL", "EditRowFragment::onSave()", e);
				}
			} 
			else if (columnInfo.isDateColumn())
				try {
					data.append(ctr, dateFormatDate.parse(text));
				} catch (ParseException e) {
					data.append(ctr, text);
					Log.e("ProSQL", "EditRowFragment::onSave()", e);
				}
			else if (columnInfo.isTimeColumn())
				try {
					Date d = dateFormatTime.parse(text);
					DateFormat sdf = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM, Locale.UK);
					data.append(ctr, sdf.format(d));
				} catch (ParseException e) {
					data.append(ctr, text);
					Log.e("ProSQL", "EditRowFragment::onSave()", e);
				}
			else
				data.append(ctr, text);
		}
		SaveResultSetTask task = new SaveResultSetTask(connectionManager, (ResultSetdataSource) dataSource, 
				data, sparseNull, addingRow);
		// Both the base activity and this fragment get the task's callbacks; only this fragment's
		// onTaskFinished closes the screen.
		task.registerTaskObserver(getBaseActivity());
		task.registerTaskObserver(this);
		task.execute();
	}

	@Override
	public void onTaskFinished(int which, int message, Object data) {
		// Reacts only to the save task's id.
		if (which==SaveResultSetTask.TASK_ID) {
			Log.d("ProSQL", "EditRowFragment::onTaskFinished() SaveResultSetTask done");
			Table editTable = (Table) ProSqlActivity.getConnectionManager().getEntity();
			// After an insert, the cached row count of the entity, which is cast to Table, goes up
			// by one.
			if (this.addingRow)
				editTable.setTableRows(editTable.getTableRows()+1);
			Intent returnIntent = new Intent();
			// RESULT_OK is set before finishing, so the caller sees the save succeeded.
			this.getActivity().setResult(Activity.RESULT_OK, returnIntent);  
			this.getActivity().finish();
		}
	}

	@Override
	public void onTaskStarted(int which, int message) {
	}

	@Override
	public void onTaskThrowError(int which, int message, Exception data) {
	}

	@Override
	public void reload() {
	}

	@Override
	public void onClick(View v) {
		// The tag was set in createInputForColumn; only date and time fields have this listener.
		int ctr = (Integer) v.getTag();
		Log.d("ProSQL", "EditRowFragment::onClick() row ["+ctr+"]");
		// Defaults to now when the text can't be parsed, for example the "---" placeholder.
		Date date = new Date();
		editField = (TextView) v;
		ColumnInfo columnInfo = dataSource.getTableInfo().getColumnInfo(ctr);
		TimePickerDialogFragment dateTimePicker = null;
		if (columnInfo.isDateColumn()) {
			try {
				String time = ((TextView)v).getText().toString();
				date = dateFormatDate.parse(time);
			} catch (ParseException e) {
				Log.e("ProSQL","EditRowFragment::onClick()", e);
			}
			dateTimePicker = TimePickerDialogFragment.newDateInstance(date);
		} else if (columnInfo.isDateTimeColumn()) {
			try {
				String time = ((TextView)v).getText().toString();
				date = parseDateTime(time);
			} catch (ParseException e) {
				Log.e("ProSQL","EditRowFragment::onClick()", e);
			}
			// parseDateTime gives null for text without a space, such as the "---" placeholder.
			dateTimePicker = TimePickerDialogFragment.newDateTimeInstance(date != null ? date : new Date());
		} else if (columnInfo.isTimeColumn()) {
			try {
				String time = ((TextView)v).getText().toString();
				date = dateFormatTime.parse(time);
			} catch (ParseException e) {
				Log.e("ProSQL","EditRowFragment::onClick()", e);
			}
			dateTimePicker = TimePickerDialogFragment.newTimeInstance(date);
		}
		// Stays null when the column is not a date or time type, and then no dialog is shown.
		if (dateTimePicker!=null)
			dateTimePicker.show(getActivity().getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onDateSet(Date newDate) {
		// editField was set by the onClick that opened the picker. The text uses the same formats
		// as mapToView, so onSave can parse it back.
		int index = (Integer)editField.getTag();
		ColumnInfo columnInfo = dataSource.getTableInfo().getColumnInfo(index);
		if (columnInfo.isDateTimeColumn())
			editField.setText(dateFormatDate.format(newDate)+ " " + dateFormatTime.format(newDate));
		else if (columnInfo.isDateColumn())
			editField.setText(dateFormatDate.format(newDate));
		else if (columnInfo.isTimeColumn())
			editField.setText(dateFormatTime.format(newDate));
	}

	/**
	 * Splits at the first space: the part before it goes through dateFormatDate and the rest
	 * through dateFormatTime. Time text that contains a space, such as an AM/PM suffix, therefore
	 * stays whole. Returns null if there is no space at a position after 0.
	 */
	protected Date parseDateTime(String time) throws ParseException {
		Date date = null;
		int i = time.indexOf(" ");
		if (i>0) {
			String t1 = time.substring(0, i);
			String t2 = time.substring(i+1);
			Log.d("ProSQL", "EditRowFragment::parseDateTime() t1="+t1);
			Log.d("ProSQL", "EditRowFragment::parseDateTime() t2="+t2);
			Date dDate = dateFormatDate.parse(t1);
			Date dTime = dateFormatTime.parse(t2);
			Calendar cal = new GregorianCalendar();
			Calendar calTime = new GregorianCalendar();
			calTime.setTime(dTime);
			cal.setTime(dDate);
			// Takes the day from the date part and copies only the hour, minute and second from
			// the time part; milliseconds come from the date part.
			cal.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
			cal.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
			cal.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
			date = cal.getTime();
		}
		return date;
	}
}
