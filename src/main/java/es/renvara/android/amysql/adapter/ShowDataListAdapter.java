/*
 * Shows the rows of a DatabaseDataSource in a list, one horizontal row of cells per record, with
 * each column sized to its widest text. calculateColumnWidths measures the header and every value
 * of each visible column, reserves room for the delete icon, shares leftover space among
 * large-text columns, and stores the widths, text height and totalWidth. The constructors,
 * setWidth, showColumn, hideColumn and setShowActionbar rerun it, so widths must exist before any
 * row is built. getView builds a row of DataTextView or EditText cells when needed and setData
 * fills it; row selection and delete taps go through selectedRow and OnRowDeleteListener.
 */
package es.renvara.android.amysql.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.renvara.android.amysql.ProSqlApp;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.ColumnInfo;
import es.renvara.android.amysql.db.model.DatabaseDataSource;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.view.DataTextView;
import es.renvara.android.amysql.view.HeaderColumnView;
import es.renvara.android.amysql.view.TableHeaderView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * This adapter shows all data of a {@link DatabaseDataSource}
 * 
 * 
 */
public class ShowDataListAdapter extends BaseAdapter {

	/**
	 * Callback for a tap on a row's delete icon; it receives the position given to createActionbar
	 * when that row view was built.
	 */
	public interface OnRowDeleteListener {
		void onRowDelete(int position);
	}

	/**
	 * Only the first 30 characters of a header or value are measured, so longer text is wider than
	 * its cell.
	 */
	private static final int maxChars = 30;

	/**
	 * In dp; calculateColumnWidths adds it to the measured glyph height to get the row cell
	 * height.
	 */
	public static final int MARGIN_HEIGHT = 16;
	/**
	 * used {@link DatabaseDataSource}
	 */
	final private DatabaseDataSource dataSource;

	/**
	 * list of visible columns
	 */
	final private HashSet<Integer> visibleColumns = new HashSet<Integer>();

	/**
	 * Chooses EditText rows (createEditRowView) over DataTextView rows in getView.
	 */
	private boolean editable;

	/**
	 * available width
	 */
	private int space;

	/**
	 * {@link Context} of the application
	 */
	final private Context context;

	/**
	 * width of the columns
	 */
	private int[] width;

	/**
	 * height of the text
	 */
	private int textHeight;
	/**
	 * Margin of upper and lower side of {@link TextView}
	 */
	private int marginBottomTop;

	/**
	 * Margin of left and right side of {@link TextView}
	 */
	private int marginLeftRight;
	/**
	 * screen density: pixels per dp
	 */
	private static float density;

	/**
	 * show actionbar
	 */
	private boolean showActionbar;

	/**
	 * calculates the width of a column with maximum {@link #maxChars} chars.
	 * 
	 * @param textSize
	 *            size of the text
	 * @param indexColumn
	 *            index of the column in {@link #dataSource}
	 */
	protected final void calculateColumnWidth(final float textSize,
			final int indexColumn) {
		final Paint paint = new Paint();
		final Rect bounds = new Rect();
		String s;
		int ctr;

		int w = 0;
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(textSize);

		// Start with the header name; w keeps the widest pixel width seen so far.
		s = dataSource.getColumnName(indexColumn);
		if (s.length() > maxChars) {
			s = s.substring(0, maxChars);
		}
		paint.getTextBounds(s, 0, s.length(), bounds);
		if (bounds.width() > w) {
			w = bounds.width();
		}
		// Scans every row, so the cost grows with the row count; a null value here would throw on
		// toString.
		for (ctr = 0; ctr < dataSource.getRows(); ctr++) {
			s = dataSource.getData(ctr, indexColumn).toString();
			if (s.length() > maxChars) {
				s = s.substring(0, maxChars);
			}
			paint.getTextBounds(s, 0, s.length(), bounds);
			if (bounds.width() > w) {
				w = bounds.width();
			}
		}
		// Adds a fixed 50 px of padding, so a widest text of 120 px gives a 170 px column.
		width[indexColumn] = w + 50;
	}

	/**
	 * calculates the max width of all columns
	 */
	public final void calculateColumnWidths() {
		// A fresh array on each call; hidden columns keep width 0.
		width = new int[dataSource.getColumns()];
		// Only used to read the default text size of a cell.
		final TextView cell = new TextView(context);

		int used = 0;

		// Reserves 44 dp for the delete icon column, the same width as the spacer in
		// createHeaderRow.
		if (showActionbar) {
			used += 44 * density;
		}

		// calculate value
		for (int ctr = 0; ctr < dataSource.getColumns(); ctr++) {
			if (visibleColumns.contains(ctr)) {
				calculateColumnWidth(cell.getTextSize(), ctr);
				used += width[ctr] + marginLeftRight * 2;
			}
		}

		// check for Table information
		if (space > used) {
			final Table t = dataSource.getTableInfo();
			if (t != null) {
				final ArrayList<Integer> bigColumns = new ArrayList<Integer>();
				for (int ctr = 0; ctr < dataSource.getColumns(); ctr++) {
					if (visibleColumns.contains(ctr)) {
						final ColumnInfo colInfo = t.getColumnInfo(ctr);

						if (colInfo.isLargetextField()) {
							bigColumns.add(ctr);
						}
					}
				}
				if (bigColumns.size() > 0) {
					final int increase = (space - used) / bigColumns.size();
					for (final Integer index : bigColumns) {
						width[index] += increase;
						used += increase;
					}
				}
			}
		}

		final Paint paint = new Paint();
		final Rect bounds = new Rect();

		// calculate text height
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(cell.getTextSize());
		paint.getTextBounds("ABCg", 0, 3, bounds);

		// Every cell in a read-only row gets this fixed height.
		textHeight = (int) (bounds.height() + MARGIN_HEIGHT * density);

		// Sum of action bar, visible widths, their side margins and any added space.
		totalWidth = used;
	}

	/**
	 * The icon is created 24 dp square, but its height is then replaced by textHeight so it lines
	 * up with the cells.
	 */
	protected final View createActionbar(final int position) {
		final ImageView imageDelete = new ImageView(context);
		imageDelete.setImageResource(R.drawable.delete);
		final LinearLayout.LayoutParams cellLayout = new LinearLayout.LayoutParams(
				dpToPixel(24), dpToPixel(24));

		cellLayout.topMargin = marginBottomTop;
		cellLayout.bottomMargin = marginBottomTop;
		cellLayout.leftMargin = marginLeftRight * 3;
		cellLayout.rightMargin = marginLeftRight * 3;
		cellLayout.height = textHeight;

		imageDelete.setLayoutParams(cellLayout);
		imageDelete.setScaleType(ImageView.ScaleType.FIT_CENTER);

		imageDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// With no listener set, the tap does nothing.
				if (onRowDeleteListener != null) {
					onRowDeleteListener.onRowDelete(position);
				}
			}

		});

		return imageDelete;
	}

	protected final LinearLayout createEditRowView(final int dataSourceIndex) {
		final LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.HORIZONTAL);
		if (dataSource != null) {
			if (showActionbar) {
				view.addView(createActionbar(dataSourceIndex));
			}
			for (int ctr = 0; ctr < dataSource.getColumns(); ctr++) {
				if (!visibleColumns.contains(ctr)) {
					continue;
				}
				final EditText cell = new EditText(context);
				final LinearLayout.LayoutParams cellLayout = new LinearLayout.LayoutParams(
						width[ctr], LinearLayout.LayoutParams.WRAP_CONTENT);

				cellLayout.topMargin = marginBottomTop;
				cellLayout.bottomMargin = marginBottomTop;
				cellLayout.leftMargin = marginLeftRight;
				cellLayout.rightMargin = marginLeftRight;
				// Fixed 20 px height, replacing the WRAP_CONTENT passed to the constructor.
				cellLayout.height = 20;
				cell.setLayoutParams(cellLayout);
				cell.setTextColor(ProSqlApp.getTextColorNormal());
				view.addView(cell);
			}
		}
		return view;
	}

	/**
	 * Unlike data rows, a header is added for every column and hidden ones are set GONE, so the
	 * header keeps one child per column plus the spacer.
	 */
	public final LinearLayout createHeaderRow(final TableHeaderView row) {
		row.removeAllViews();
		row.setMinimumWidth(getWidth());

		if (dataSource != null) {

			if (isShowActionbar()) {
				final View emptyView = new View(context);
				// A 44 dp wide, 1 px tall spacer keeps headers aligned with the delete icons
				// below.
				row.addView(emptyView, (int) (44 * density), 1);
			}

			for (int ctr = 0; ctr < dataSource.getColumns(); ctr++) {
				final HeaderColumnView columnHeader = new HeaderColumnView(
						context);
				columnHeader.createViews(ctr, width[ctr], textHeight, row);
				columnHeader.setColumnName(dataSource.getColumnName(ctr));
				if (!visibleColumns.contains(ctr)) {
					columnHeader.setVisibility(View.GONE);
				}

				if (dataSource.getTableInfo() != null) {
					final ColumnInfo colInfo = dataSource.getTableInfo()
							.getColumnInfo(ctr);
					columnHeader.setComment(colInfo.getRemarks());
				}

				row.addView(columnHeader);
			}
		}

		return row;
	}

	protected final LinearLayout createRowView(final int dataSourceIndex) {
		final LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.HORIZONTAL);
		// AbsListView params because the row is a direct child of the list.
		final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);

		if (dataSource != null) {
			if (showActionbar) {
				view.addView(createActionbar(dataSourceIndex));
			}

			for (int ctr = 0; ctr < dataSource.getColumns(); ctr++) {
				if (visibleColumns.contains(ctr)) {
					final DataTextView cell = new DataTextView(context);
					final LinearLayout.LayoutParams cellLayout = new LinearLayout.LayoutParams(
							width[ctr], LinearLayout.LayoutParams.WRAP_CONTENT);

					cellLayout.topMargin = marginBottomTop;
					cellLayout.bottomMargin = marginBottomTop;
					cellLayout.leftMargin = marginLeftRight;
					cellLayout.rightMargin = marginLeftRight;
					cellLayout.height = textHeight;
					cell.setLayoutParams(cellLayout);
					cell.setTextColor(ProSqlApp.getTextColorNormal());

					// Column information is passed to the cell only when both table and column
					// info exist.
					final Table t = dataSource.getTableInfo();
					if (t != null) {
						final ColumnInfo colInfo = t.getColumnInfo(ctr);

						if (colInfo != null) {
							cell.setColumnInformation(colInfo);
						}
					}

					view.addView(cell);
				}
			}
		}
		return view;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public final int getCount() {
		// A null source shows no rows.
		return dataSource == null ? 0 : dataSource.getRows();
	}

	@Override
	public final Object getItem(final int position) {
		// Only the first column's value stands for the row.
		return dataSource.getData(position, 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final long getItemId(final int position) {
		// Every id is 0; hasStableIds reports false to match.
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getItemViewType(final int position) {
		return 0;
	}

	public int getTotalWidth() {
		return totalWidth;
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		LinearLayout view = (LinearLayout) convertView;

		// A recycled row is reused only when its child count equals the number of visible columns;
		// otherwise a new editable or read-only row is built.
		if (view == null || view.getChildCount() != visibleColumns.size()) {
			if (editable) {
				view = createEditRowView(position);
			} else {
				view = createRowView(position);
			}
		}

		setData(view, position);

		return view;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getViewTypeCount() {
		return 1;
	}

	/**
	 * Returns the available width set by setWidth, not the computed totalWidth.
	 */
	public int getWidth() {
		return space;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean hasStableIds() {
		return false;
	}

	/**
	 * hides all columns
	 */
	public void hideAllColumns() {
		// Unlike hideColumn, widths are not recalculated here.
		visibleColumns.clear();
	}

	/**
	 * hides a column
	 * 
	 * @param index
	 *            index of the column
	 */
	public void hideColumn(final int index) {
		visibleColumns.remove(index);
		calculateColumnWidths();
	}

	/**
	 * Initialize adapter
	 */
	protected void init() {
		// densityDpi over the 160 dpi baseline: at 320 dpi density is 2.0, giving 8 px vertical
		// and 10 px horizontal margins; the field is static, so it is shared by every instance.
		density = context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		marginBottomTop = (int) (4 * density);
		marginLeftRight = (int) (5 * density);

		// Static setters, so header cells use the same spacing as data cells.
		HeaderColumnView.setMarginBottomTop(marginBottomTop);
		HeaderColumnView.setMarginLeftRight(marginLeftRight);

		showActionbar = true;

		calculateColumnWidths();
		selectedRow = -1; // no selected row
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isEmpty() {
		// Reports non-empty even when getCount is 0.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isEnabled(final int position) {
		return true;
	}

	public boolean isShowActionbar() {
		return showActionbar;
	}

	@Override
	public void registerDataSetObserver(final DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	/**
	 * define the data of the row
	 * 
	 * @param row
	 *            view of row
	 * @param rowIndex
	 *            index of the row in the {@link DatabaseDataSource}
	 */
	protected final void setData(final LinearLayout row, final int rowIndex) {
		// The selected row gets the highlight colour; others alternate by even or odd index.
		if (selectedRow == rowIndex) {
			Log.d("ProSQL",
					"ShowDataListAdapter::setData() selected row" + rowIndex);
			row.setBackgroundColor(ProSqlApp.getSelectedColor());
		} else {
			row.setBackgroundColor(rowIndex % 2 == 0 ? ProSqlApp
					.getBgColorNormal() : ProSqlApp.getBgColorAlternate());
		}

		// Cells follow the delete icon, so the child index starts at 1 when it is shown and
		// advances only over visible columns.
		int viewIndex = 0;
		if (showActionbar) {
			viewIndex++;
		}

		for (int colIndex = 0; colIndex < dataSource.getColumns(); colIndex++) {
			if (visibleColumns.contains(colIndex)) {
				if (row.getChildAt(viewIndex) instanceof EditText) {
					((EditText) row.getChildAt(viewIndex++)).setText(dataSource.getData(rowIndex, colIndex).toString());
					continue;
				}
				final DataTextView cellView = (DataTextView) row
						.getChildAt(viewIndex++);

				final Object data = dataSource.getData(rowIndex, colIndex);

				// java.sql.Date is checked first because it is also a java.util.Date; it is copied
				// through its millisecond time.
				if (data instanceof Date) {
					cellView.setDate(new java.util.Date(((Date) data).getTime()));
				} else if (data instanceof java.util.Date) {
					cellView.setDate((java.util.Date) data);
				} else {
					String text = data.toString();
					// Text over 300 characters is cut to 300 and ends with " ...".
					if (text.length() > 300) {
						text = text.substring(0, 300) + " ...";
					}
					cellView.setText(text);
				}
			}
		}
	}

	public void setShowActionbar(boolean showActionbar) {
		this.showActionbar = showActionbar;
		calculateColumnWidths();
	}

	public void setWidth(final int width) {
		space = width;
		calculateColumnWidths();
	}

	/**
	 * shows all columns
	 */
	public void showAllColumns() {
		// Widths are recalculated once per column shown.
		for (int ctr = 0; ctr < dataSource.getColumns(); ctr++) {
			showColumn(ctr);
		}
	}

	/**
	 * shows a column
	 * 
	 * @param index
	 *            index of the column
	 */
	public void showColumn(final int index) {
		visibleColumns.add(index);
		calculateColumnWidths();
	}

	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
	}

	private int totalWidth;

	/**
	 * -1 means no row is selected.
	 */
	private int selectedRow;

	private OnRowDeleteListener onRowDeleteListener;

	/**
	 * @param c
	 *            {@link Context}
	 * @param ds
	 *            used {@link DatabaseDataSource}
	 * @param editable
	 *            set editable columns
	 */
	public ShowDataListAdapter(final Context c, final DatabaseDataSource ds,
			final boolean editable) {
		this.editable = editable;
		this.context = c;
		this.dataSource = ds;
		init();
	}

	/**
	 * 
	 * @param c
	 *            {@link Context}
	 * @param ds
	 *            used {@link DatabaseDataSource}
	 * @param w
	 *            max width
	 */
	public ShowDataListAdapter(final Context c, final DatabaseDataSource ds,
			final int w) {
		this.editable = false;
		this.context = c;
		this.dataSource = ds;
		// setWidth computes widths before init sets margins and density; init then computes them
		// again.
		setWidth(w);
		init();
	}

	public int getSelectedRow() {
		return this.selectedRow;
	}

	/**
	 * Sets the index of the selected row. Default is -1, that means no row
	 * selected.
	 * 
	 * @param selectedRow
	 *            index of the selected row
	 */
	public void setSelectedRow(int selectedRow) {
		Log.d("ProSQL",
				"ShowDataListAdapter::setSelectedRow() selected row: "
						+ selectedRow);
		this.selectedRow = selectedRow;
		// Rebinds visible rows so the highlight moves.
		notifyDataSetChanged();
	}

	public int dpToPixel(final int dp) {
		final Resources r = this.context.getResources();
		// Truncates to int: 24 dp at density 2.0 gives 48 px.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}

	public OnRowDeleteListener getOnRowDeleteListener() {
		return onRowDeleteListener;
	}

	public void setOnRowDeleteListener(OnRowDeleteListener onRowDeleteListener) {
		this.onRowDeleteListener = onRowDeleteListener;
	}

}
