/*
 * Shows a database result page as a table built from two list views, a fixed pane that holds only
 * primary-key columns when fixed columns are turned on, and a scrolling pane for the rest. Rows
 * come either from the data source cached in the connection manager or from a LoadDataPageTask;
 * onTaskFinished stores the result there and calls setData, which rebuilds adapters, headers and
 * the status bar through setupColumnLayout. Paging, sorting and filtering change the static
 * DisplayInfo shared by every instance and then start a new LoadDataPageTask. Deleting a row goes
 * through an OK/Cancel dialog with id 9 to DeleteRowTask, after which the row count drops by one
 * and update() redraws the table.
 */
package es.renvara.android.amysql.tableview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.adapter.ShowDataListAdapter;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.model.ColumnFilter;
import es.renvara.android.amysql.db.model.ColumnInfo;
import es.renvara.android.amysql.db.model.DatabaseDataSource;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.ResultSetdataSource;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.dialog.AlertDialogFragment;
import es.renvara.android.amysql.dialog.FilterDialogFragment;
import es.renvara.android.amysql.dialog.FilterListener;
import es.renvara.android.amysql.fragment.MainFragment;
import es.renvara.android.amysql.task.DeleteRowTask;
import es.renvara.android.amysql.task.LoadDataPageTask;
import es.renvara.android.amysql.view.ComparatorSpinner;
import es.renvara.android.amysql.view.DisplayInfo;
import es.renvara.android.amysql.view.TableHeaderView;
import es.renvara.android.tilib.listview.SyncronizedListView;
import es.renvara.android.tilib.util.TaskObserver;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TableViewFragment extends MainFragment
	implements TableHeaderView.ColumnHeaderClickListener, FilterListener, TaskObserver, 
		AdapterView.OnItemClickListener, ShowDataListAdapter.OnRowDeleteListener{

	/**
	 * Current page of data; null until the first load. setupColumnLayout casts it to
	 * ResultSetdataSource.
	 */
	private DatabaseDataSource dataSource;
	/**
	 * Built only when useFixedColumns is set, so it may be null; both adapters are replaced on
	 * every setupColumnLayout call.
	 */
	private ShowDataListAdapter adapterFixed;
	private ShowDataListAdapter adapterScroll;
	
	/**
	 * With fixed columns, each list is made the slave of the other so that both scroll together.
	 */
	private SyncronizedListView fixedList;
	private SyncronizedListView scrollList;
	private TableHeaderView headerLayoutFixed;
	private TableHeaderView headerLayoutScroll;
	private LinearLayout tableLayout;
	private View fragmentView;
	private MenuItem itemAdd;

	/**
	 * These defaults are overwritten in onCreateView from the fragment arguments, where the
	 * fallback is false.
	 */
	private boolean showHeader=true;
	private boolean useFixedColumns=false;
	/**
	 * Index of the header whose menu was opened last; onContextItemSelected and setFilter(int,
	 * ...) use it as the target column.
	 */
	private int lastOpenedColumnMenu;

	private Spinner   columnSpinner;
	private Spinner   compareSpinner;
	/**
	 * Row waiting for delete confirmation; onRowDelete sets it and doPositiveClick consumes it and
	 * sets it back to -1.
	 */
	private int selectedRow;
	/**
	 * Drops the shared display state, which holds page, sort and filters; the next constructor
	 * call or onEntityChanged creates a fresh one.
	 */
	public static void resetDisplay() {
		displayInfo=null;
	}
	/**
	 * Static, so page, sort and filter state is shared by every instance and outlives a recreated
	 * fragment.
	 */
	private static DisplayInfo displayInfo;
	/**
	 * Set only by onEntityChanged; load tasks receive it, and isEditable and the delete handler
	 * cast it to Table.
	 */
	private Entity entity;
	private View header;
	private View statusBar;
	
    public TableViewFragment() {
    	// A new DisplayInfo is made only when none exists, so an existing paging state is kept.
    	if (displayInfo==null) createDisplayInfo();
    }

    protected void createDisplayInfo() {
		// init later overwrites this page size with the value read through the view's context.
		displayInfo=new DisplayInfo(AppConfig.getPageSize(this.getProSqlActivity()));
    }

    protected TableViewActions getActionListener() {
    	// The cast throws ClassCastException if the host activity does not implement
    	// TableViewActions.
    	return (TableViewActions)this.getActivity();
    }

    /**
     * Create display of the fragment, called in onCreateView()
     * 
     * @param container
     * @param view
     */
    protected final void init(ViewGroup container, View view) {
    	// Order matters: fragmentView must be set before initStatusBar looks up views through it,
    	// and the lists and headers must be found before setData, which returns early while
    	// tableLayout is null.
    	Log.d("ProSQL","FragmentTableView:init()");
    	this.fragmentView=view;
    	initStatusBar();

    	header = view.findViewById(R.id.header);
    	if (showHeader==false) header.setVisibility(View.GONE);
    	
    	columnSpinner = (Spinner)view.findViewById(R.id.columnSpinner);
    	compareSpinner = (Spinner)view.findViewById(R.id.compareSpinner);

		tableLayout = (LinearLayout)view.findViewById(R.id.resultSetView);

		fixedList=(SyncronizedListView)tableLayout.findViewById(R.id.listViewFixed);
		scrollList=(SyncronizedListView)tableLayout.findViewById(R.id.listViewScroll);
		
		// Only in fixed mode is the fixed header looked up; otherwise the fixed list is hidden and
		// headerLayoutFixed stays null, which showInfoBar checks.
		if (useFixedColumns) {
			fixedList.setSlaveListView(scrollList);
			scrollList.setSlaveListView(fixedList);

			headerLayoutFixed=(TableHeaderView)tableLayout.findViewById(R.id.headerRowFixed);
			headerLayoutFixed.setOnColumnHeaderClickListener(this);
		} else {
			fixedList.setVisibility(View.GONE);
		}
		
		headerLayoutScroll=(TableHeaderView)tableLayout.findViewById(R.id.headerRowScroll);
		headerLayoutScroll.setOnColumnHeaderClickListener(this);

		// A data source already held by the connection manager is shown at once, without a new
		// load.
		if (connectionManager.getDataSource()!=null) {
			this.setData(connectionManager.getDataSource());
		}

		// Both lists get click and context-menu handling, even when the fixed list is hidden.
		fixedList.setOnItemClickListener(this);
		this.registerForContextMenu(fixedList);
		 
		scrollList.setOnItemClickListener(this);
		this.registerForContextMenu(scrollList);
		
		// Reread on every view creation, so a changed page size setting takes effect.
		displayInfo.setPageSize(AppConfig.getPageSize(view.getContext()));
	}
    
	/**
	 * Writes the pager text, wires and enables the navigation buttons, and recomputes the comments
	 * flag; it is called after each rebuild, on entity change and when a load returns null.
	 */
	protected void initStatusBar() {
    	Log.d("ProSQL","FragmentTableView::initStatusBar() ");
    	
    	statusBar = fragmentView.findViewById(R.id.statusBar);
    	TextView  statusText 	= (TextView)fragmentView.findViewById(R.id.textStatus);
    	
    	if (statusText==null) {
    		Log.e("ProSQL","StatusText not found");
    		return;
    	}
    	
    	// With no rows it shows the no_data text and returns before the buttons are wired or the
    	// comments flag is set.
    	if (dataSource==null || dataSource.getRows()==0) {
			String text=this.getResources().getString(R.string.no_data);
    		statusText.setText(text);
    		return;
    	}
    	
    	
		ConnectionManager cm=this.getProSqlActivity().getConnectionManager();
		
		Entity entity=cm.getEntity();
		if (entity!=null) {
			this.getActivity().getActionBar().setSubtitle(entity.getName());
		}
    	
		// The names hold row numbers, not pages: page 2, page size 50, 20 rows and 120 total give
		// 2*50+1 = 101, end 101+20-1 = 120, total 120.
		displayInfo.calculatePageCount(dataSource.getTotalRows());
		int currentPage=displayInfo.getPage()*displayInfo.getPageSize()+1;
		int endPage = currentPage+dataSource.getRows()-1;
		int totalPage =dataSource.getTotalRows();

		if (totalPage!=0) {
			String text;
			// checkScreenSize(4) chooses the long or short pager string; replaceAll takes a regex,
			// so the $ in each placeholder is escaped.
			if (this.getProSqlActivity().checkScreenSize(4)) {
				text=this.getResources().getString(R.string.pagerText);
			} else {
				text=this.getResources().getString(R.string.pagerTextSmall);
			}
			text=text.replaceAll("\\$1", "" + currentPage);
			text=text.replaceAll("\\$2", "" + endPage);
			text=text.replaceAll("\\$3", "" + totalPage);
			statusText.setText(text);
			statusBar.setVisibility(View.VISIBLE);
		} else {
			statusText.setText("");
			statusBar.setVisibility(View.GONE);
		}

		ImageButton buttonPrev = (ImageButton)fragmentView.findViewById(R.id.buttonPrev);
		// Prev and First are enabled only after page 0; Next and Last only when a page follows, so
		// with 3 pages and page 2 the test 3<3 fails and they are disabled.
		buttonPrev.setEnabled(displayInfo.getPage()>0);
		// A final copy is needed for the anonymous listeners; the click handlers do not read the
		// view they receive.
		final ImageButton buttonPrevFinal=buttonPrev;
		buttonPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickLeft(buttonPrevFinal);
			}
		});

		// The variable is reused for the First button, while its listener still passes the Prev
		// button, which onClickFirst ignores.
		buttonPrev = (ImageButton)fragmentView.findViewById(R.id.buttonFirst);
		buttonPrev.setEnabled(displayInfo.getPage()>0);
		buttonPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickFirst(buttonPrevFinal);
			}
		});

		ImageButton buttonNext = (ImageButton)fragmentView.findViewById(R.id.buttonNext);
		buttonNext.setEnabled(displayInfo.getPage()+1<displayInfo.getPageCount());
		final ImageButton buttonNextFinal=buttonNext;
		buttonNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickRight(buttonNextFinal);
			}
		});

		buttonNext = (ImageButton)fragmentView.findViewById(R.id.buttonLast);
		buttonNext.setEnabled(displayInfo.getPage()+1<displayInfo.getPageCount());
		buttonNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickLast(buttonNextFinal);
			}
		});

		// The flag becomes true if any column has non-empty remarks; setupColumnLayout uses it to
		// decide whether the info bar is shown.
		displayInfo.setHasComments(false);
		if ( dataSource!=null) {
			if (dataSource.getTableInfo()!=null) {
				for (ColumnInfo info:dataSource.getTableInfo().getColumnList()) {
					if (info.getRemarks()!=null && !info.getRemarks().equals("")) {
						displayInfo.setHasComments(true);
					}
				}
			}
		}
	}


	@Override
	public void onAttach(Activity activity) {
		// Falls back to the activity's static connection manager and finishes the activity if none
		// exists. Cached data goes to setData, which returns early while the view is not built
		// yet; otherwise a first page is loaded without table info, and both this fragment and the
		// activity, cast to TaskObserver, are notified.
		Log.d("ProSQL","FragmentTableView::onAttach() ");
    	super.onAttach(activity);
    	if (connectionManager==null) {
    		connectionManager=ProSqlActivity.getConnectionManager();
    		if (connectionManager==null) {
    			this.getActivity().finish();
    			return;
    		}
    	}
		if (connectionManager.getDataSource()!=null) {
			Log.d("ProSQL","FragmentTableView::onAttach() RSDS is set");
			this.setData(connectionManager.getDataSource());
		} else {
			displayInfo.setPageSize(AppConfig.getPageSize(activity));
			LoadDataPageTask task=new LoadDataPageTask(connectionManager,entity,displayInfo);
			task.registerTaskObserver(this);
    		task.registerTaskObserver((TaskObserver)activity);
			task.execute();
		}
	}
    

	@Override
	public void onCanceled(int which) {
	}

	
	/**
	 * Moves back one page and reloads with the current table info; on page 0 nothing happens.
	 */
	public void onClickLeft(View v) {
		int currentPage=displayInfo.getPage();
		if (currentPage>0) {
			currentPage-=1;
		} else {
			return;
		}
		displayInfo.setPage(currentPage);

		LoadDataPageTask task=new LoadDataPageTask(connectionManager,entity,displayInfo,dataSource.getTableInfo());
		task.registerTaskObserver(this);
		task.registerTaskObserver(this.getBaseActivity());
		task.execute();
	}
	
	
	/**
	 * Jumps to page 0 and reloads; it returns at once if already there.
	 */
	public void onClickFirst(View v) {
		int currentPage=displayInfo.getPage();
		if (currentPage>0) {
			currentPage=0;
		} else {
			return;
		}
		displayInfo.setPage(currentPage);

		LoadDataPageTask task=new LoadDataPageTask(connectionManager,entity,displayInfo,dataSource.getTableInfo());
		task.registerTaskObserver(this);
		task.registerTaskObserver(this.getBaseActivity());
		task.execute();
	}
	
	
	/**
	 * Both guards log and return. With 5 pages and page 4, 4+1<5 fails, so there is no load past
	 * the end.
	 */
	public void onClickRight(View v) {
		if (dataSource==null) {
			Log.e("ProSQL","FragmentTableView::onClickRight() No dataSource");
			return;
		}
		if (displayInfo==null) {
			Log.e("ProSQL","FragmentTableView::onClickRight() displayInfo");
			return;
		}
		int count=displayInfo.getPageCount();
		int currentPage=displayInfo.getPage();
		
		if (currentPage+1<count) {
			currentPage+=1;
		} else {
			return;
		}
		displayInfo.setPage(currentPage);
		
		LoadDataPageTask task=new LoadDataPageTask(connectionManager,entity,displayInfo,dataSource.getTableInfo());
		task.registerTaskObserver(this);
		task.registerTaskObserver(this.getBaseActivity());
		task.execute();
	}

	
	/**
	 * Jumps to the last page, count-1, so with 5 pages it goes to page 4; it does nothing when
	 * already on the last page.
	 */
	public void onClickLast(View v) {
		if (dataSource==null) {
			Log.e("ProSQL","FragmentTableView::onClickRight() No datasource");
			return;
		}
		if (displayInfo==null) {
			Log.e("ProSQL","FragmentTableView::onClickRight() displayInfo");
			return;
		}
		int count=displayInfo.getPageCount();
		int currentPage=displayInfo.getPage();
		
		if (currentPage+1<count) {
			currentPage=count-1;
		} else {
			return;
		}
		displayInfo.setPage(currentPage);
		
		LoadDataPageTask task=new LoadDataPageTask(connectionManager,entity,displayInfo,dataSource.getTableInfo());
		task.registerTaskObserver(this);
		task.registerTaskObserver(this.getBaseActivity());
		task.execute();
	}



	@Override
	public void onColumnHeaderClick(int columnIndex) {
		// The index must be stored before the menu opens, because onContextItemSelected reads it
		// to find the target column.
		lastOpenedColumnMenu=columnIndex;
		this.getActivity().openContextMenu(headerLayoutScroll);		
		Log.i("ProSQL","FragmentTableView::ColumnHeaderclicked:"+columnIndex);
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Any context action first clears the row highlight set when the menu was created.
		if (adapterFixed!=null)  adapterFixed.setSelectedRow(-1);
		if (adapterScroll!=null) adapterScroll.setSelectedRow(-1);
		
		
		// Resolved before branching; the sort and filter branches both use this name.
		String column=dataSource.getColumnName(lastOpenedColumnMenu);
		
		
		if (item.getItemId()==R.id.menu_hide) {
			// A hidden column is removed from adapter and header, and the adapter is set again so
			// the rows are rebuilt without it.
			if (useFixedColumns && adapterFixed!=null) {
				adapterFixed.hideColumn(lastOpenedColumnMenu);
				headerLayoutFixed.hideColumn(lastOpenedColumnMenu);
				fixedList.setAdapter(adapterFixed);
			}
			if (adapterScroll!=null) {
				adapterScroll.hideColumn(lastOpenedColumnMenu);
				headerLayoutScroll.hideColumn(lastOpenedColumnMenu);
				scrollList.setAdapter(adapterScroll);
			}
		} else if (item.getItemId()==R.id.menu_sort) {
			Log.d("ProSQL","FragmentTableView::onContextItemSelected() sort for col"+lastOpenedColumnMenu);
			// Choosing the column already sorted flips the direction; a new column keeps the
			// current direction. The page is not reset.
			if (displayInfo.getSortColumnIndex()== lastOpenedColumnMenu) {
				displayInfo.setSortAsc(!displayInfo.isSortAsc());
				displayInfo.setSortColumnName(column);
			} else {
				displayInfo.setSortColumnIndex(lastOpenedColumnMenu);
				displayInfo.setSortColumnName(column);
			}
			LoadDataPageTask task=new LoadDataPageTask(connectionManager,entity,displayInfo);
			task.registerTaskObserver(this);
			task.registerTaskObserver(this.getBaseActivity());
			task.execute();

		} else if (item.getItemId()==R.id.menu_filter) {
		    // Create the fragment and show it as a dialog.
		    FilterDialogFragment newFragment = FilterDialogFragment.newInstance(column,this);
		    // This fragment is passed to the dialog as its FilterListener so it receives the
		    // chosen filter.
		    newFragment.show(getFragmentManager(), "dialog");
		} else if (item.getItemId()==R.id.menu_clear_filter) {
			// Removes the filter by column index and reloads the data.
			displayInfo.removeFilter(lastOpenedColumnMenu);
			LoadDataPageTask task=new LoadDataPageTask(connectionManager,entity,displayInfo);
			task.registerTaskObserver(this);
			task.registerTaskObserver(this.getBaseActivity());
			task.execute();
		} else if (item.getItemId() ==R.id.item_delete) {
		    // Deleting from the row context menu uses the adapter position at once, without the
		    // confirmation that onRowDelete shows.
		    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		    onActionDelete(info.position);
		}
		
		// The superclass result is returned even when a branch handled the item.
		return super.onContextItemSelected(item);
	}

	


	protected void onActionDelete(int position) {
		// The task works on the raw ResultSet at the given position; only this fragment observes
		// it, and onTaskFinished then lowers the row count and calls update.
		ResultSet rs = dataSource.getResultSet();
	
		ConnectionManager cm=this.getProSqlActivity().getConnectionManager();
	    DeleteRowTask task =new DeleteRowTask(cm,rs,position);
	    task.registerTaskObserver(this);
	    task.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("ProSQL","FragmentTableView:onCreate()");
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
	}
 

	  @Override
	  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.menu_tableview, menu);
	    // The reference is kept so that later calls can change the add item's visibility once the
	    // entity is known.
	    itemAdd = menu.findItem(R.id.item_add);
	    if (itemAdd!=null) itemAdd.setVisible(isEditable());
	  }

	  @Override
	  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		  Log.i("ProSQL","FragmentTableView:onCreateView");
  		  // The connection manager is fetched again on each view creation.
  		  connectionManager=ProSqlActivity.getConnectionManager();
		  
		  View v = inflater.inflate(R.layout.fragment_table, container, false);
		  
		  Bundle b=getArguments();
		  // Arguments are required here, and both flags must be read before init, which uses them.
		  this.showHeader=b.getBoolean("showHeader", false);
		  this.useFixedColumns=b.getBoolean("useFixedColumns", false);
		  
		  init(container,v);

		  // reset the view scale via reflection where setScaleX/setScaleY exist
		  if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			  try {
				  Method m = v.getClass().getMethod("setScaleX", float.class);
				  m.invoke(v, 1.0f);
				  m = v.getClass().getMethod("setScaleY", float.class);
				  m.invoke(v, 1.0f);
			  } catch (Exception e) {
				  Log.e("ProSQL","Exception", e);
			  }
		  }
	      return v;
	  }

	    
	
	@Override
	public void onEntityChanged(Entity newEntity) {
		Log.d("ProSQL","FragmentTableView:onEntityChanged");
	  	// A null entity is logged and ignored. The shared DisplayInfo is recreated if resetDisplay
	  	// cleared it, and page size and status bar are refreshed only once the view exists.
	  	if (newEntity==null) {
	  		Log.e("ProSQL","FragmentTableView::onEntityChanged() entity is NULL");
	  		return;
	  	}
	  	if (displayInfo==null) {
	  		createDisplayInfo();
	  	}
	  	if (fragmentView!=null) {
	  		displayInfo.setPageSize(AppConfig.getPageSize(this.getProSqlActivity()));
	  		
			initStatusBar();
	  	}
		
		if (itemAdd!=null) itemAdd.setVisible(isEditable());
	    entity=newEntity;
	}


	protected void onFilter(int index) {
		// Builds a plain filter dialog; on OK it reads comparator and value, closes the dialog,
		// and passes the column name to setFilter(String, String, String).
		final Dialog dialog = new Dialog(this.getActivity());
		dialog.setContentView(R.layout.dialog_column_filter);
		dialog.setTitle("Filter");

		//Setup click listener
		dialog.show();
		Button buttonFilter = (Button)dialog.findViewById(R.id.buttonOk);

		ColumnInfo info=dataSource.getTableInfo().getColumnInfo(index);
		
		buttonFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ComparatorSpinner spinner=(ComparatorSpinner)dialog.findViewById(R.id.spinnerComparator);
				String comparator=spinner.getSelectedComparator();

				EditText edit=(EditText)dialog.findViewById(R.id.editTextValue);
				String  value=edit.getText().toString();
				
				dialog.dismiss();
				
				setFilter(info.getColumnName(),comparator,value);
			}
		});
	}   


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // A tap opens the row editor in the host activity only when the entity is editable.
	    if (isEditable()) {
	    	getActionListener().onActionEditRow(position);
	    }
	}


	@Override
	public void onProgress(int which, int message, int progress) {
	}

	
	@Override
	public void onTaskFinished(int which, int parameter, Object data) {
		// The result is stored in the connection manager even when it is null, so a later onAttach
		// finds nothing cached and loads again; on null only the status bar is refreshed from the
		// current field.
		if (which==LoadDataPageTask.TASK_ID) {
			Log.d("ProSQL","FragmentTableView::onTaskFinished() LoadDataPageTask");
			ResultSetdataSource ds=(ResultSetdataSource)data;
			connectionManager.setDataSource(ds);
			if (ds==null) {
				Log.e("ProSQL","FragmentTableView::onTaskFinished() Result is NULL");
				this.initStatusBar();
				return;
			}
			Log.d("ProSQL","FragmentTableView::onTaskFinished "+ds.getColumns()+" columns "+ds.getRows()+ "rows");
			this.setData(ds);
		}
		if (which==DeleteRowTask.TASK_ID) {
			// After a delete, the entity's cached row count drops by one and update() rereads the
			// current data source.
			Table table=(Table)entity;
			table.setTableRows(table.getTableRows()-1L);
			Log.d("ProSQL","FragmentTableView::onTaskFinished() DeleteRowTask");
			this.update();
		}

	}


	@Override
	public void onTaskStarted(int which, int message) {
	}


	@Override
	public void onTaskThrowError(int which, int message, Exception e) {
	}


	@Override
	public void reload() {
		// Reloads with the current DisplayInfo, so page, sort and filters are kept.
		LoadDataPageTask task=new LoadDataPageTask(connectionManager,entity,displayInfo);
		task.registerTaskObserver(this);
		task.registerTaskObserver(this.getBaseActivity());
		task.execute();
	}


	
	/**
	 * Set the data of this fragment. As result the TableLayout will be rebuilt.
	 * 
	 * @param newDataSource
	 * 		new data.
	 */
	public void setData(ResultSetdataSource newDataSource) {
		// Being hidden is only logged; a missing activity or layout makes it return without
		// storing the new data.
		if (this.isHidden()) {
			Log.e("ProSQL","FragmentTableView::setData() fragment is HIDDEN");
		}
		if (this.getActivity()==null) {
			Log.e("ProSQL","FragmentTableView::setData() no activity");
			return;
		}

		if (tableLayout==null) {
			Log.e("ProSQL","FragmentTableView::setData() No TableLayout found");
			return;
		}

		this.dataSource=newDataSource;
		
		setupColumnLayout();
	}


	/** 
	 * Setup the layout and content of internals TableLayout
	 */
	private void setupColumnLayout() {

		// Rebuilds both adapters, list widths, header rows, sort and filter markers, the status
		// bar and the info bar from the current data source.
		ResultSetdataSource newData=(ResultSetdataSource)dataSource;


		Table tableInfo=newData.getTableInfo();
		
		if (useFixedColumns) {
			// The fixed adapter starts with all columns hidden; the loop below shows only
			// primary-key columns in it and hides them in the scroll adapter, so each column
			// appears in one pane.
			adapterFixed=new ShowDataListAdapter(tableLayout.getContext(),newData,false);
			adapterFixed.hideAllColumns();
			adapterFixed.setShowActionbar(false);
		}

		// getWidth returns 0 before the view has been laid out, so the first rebuild can pass 0
		// here.
		int width=fragmentView.getWidth();
		adapterScroll=new ShowDataListAdapter(tableLayout.getContext(),newData,width);
		adapterScroll.setOnRowDeleteListener(this);
		adapterScroll.showAllColumns();
		scrollList.setAdapter(adapterScroll);

		Log.d("ProSQL","editable: "+this.isEditable());
		// The row action bar, used for delete, is shown only when the entity is editable.
		if (isEditable()==false) {
			adapterScroll.setShowActionbar(false);
		} else {
			adapterScroll.setShowActionbar(true);
		}
		
		tableLayout.invalidate();
		tableLayout.requestLayout();
		
		if (useFixedColumns) {

			if (tableInfo!=null) {
				for (int ctr=0;ctr<tableInfo.getColumnList().size();ctr++) {
					if (tableInfo.getColumnInfo(ctr).isPrimaryKey()) {
						adapterFixed.showColumn(ctr);
						adapterScroll.hideColumn(ctr);
					}
				}
			}
			fixedList.setAdapter(adapterFixed);
			// Each list's width is set to its adapter's total column width, so its rows match the
			// header row built from the same adapter.
			ViewGroup.LayoutParams l= fixedList.getLayoutParams();
			l.width=adapterFixed.getTotalWidth();
			fixedList.setLayoutParams(l);

			adapterFixed.createHeaderRow(headerLayoutFixed);
			headerLayoutFixed.setMenuInflater(getActivity().getMenuInflater());
		}

		ViewGroup.LayoutParams l= scrollList.getLayoutParams();
		l.width=adapterScroll.getTotalWidth();
		scrollList.setLayoutParams(l);
		
		adapterScroll.createHeaderRow(headerLayoutScroll);
		headerLayoutScroll.setMenuInflater(getActivity().getMenuInflater());

		// Only one sort marker is drawn, on the index held in DisplayInfo, ascending or
		// descending.
		if (displayInfo.isSortAsc()) {
			if (useFixedColumns) headerLayoutFixed.showSortAsc(displayInfo.getSortColumnIndex());
			headerLayoutScroll.showSortAsc(displayInfo.getSortColumnIndex());
		} else {
			if (useFixedColumns) headerLayoutFixed.showSortDesc(displayInfo.getSortColumnIndex());
			headerLayoutScroll.showSortDesc(displayInfo.getSortColumnIndex());
		}
		

		// Each active filter is marked on its header, and on both headers in fixed mode.
		for (ColumnFilter filter:displayInfo.getFilter()) {
			Log.i("ProSQL","filter active: "+filter.getColumnIndex()+"/"+filter.getColumnName());
			if (useFixedColumns) headerLayoutFixed.showFilter(filter);
			headerLayoutScroll.showFilter(filter);
		}

		this.initStatusBar();
		
		// The info bar is shown when a filter is set, the sort index is above 0, or any column has
		// remarks.
		boolean showInfo=false;
		if (displayInfo.getFilter().size()>0) showInfo=true;
		if (displayInfo.getSortColumnIndex()>0) showInfo=true;
		if (displayInfo.isHasComments()) showInfo=true;
		showInfoBar(showInfo);
		
		if (itemAdd!=null) itemAdd.setVisible(isEditable());
	}

	@Override
	public void setFilter(int column, String comparator, String value) {
		// The column argument is not read; the filter targets the column whose header menu was
		// opened last.
		String colName=dataSource.getColumnName(lastOpenedColumnMenu);

		ColumnFilter filter=new ColumnFilter(lastOpenedColumnMenu,colName,comparator,value);
		displayInfo.addFilter(filter);
		// Back to page 0 so the smaller filtered result starts at its first row.
		displayInfo.setPage(0);

		boolean showInfo=false;
		if (displayInfo.getFilter().size()>0) showInfo=true;
		if (displayInfo.getSortColumnIndex()>0) showInfo=true;
		if (displayInfo.isHasComments()) showInfo=true;
		showInfoBar(showInfo);
		
		LoadDataPageTask task=new LoadDataPageTask(connectionManager,entity, displayInfo);
		task.registerTaskObserver(this.getBaseActivity());
		task.registerTaskObserver(this);
		task.execute();
	}
	
	
	public void setFilter(String field, String comparator, String value) {
		//TODO find column index and set it
	}

	
	/**
	 * Set the size of the list view to the optimal value
	 */
	protected void setListSize(ShowDataListAdapter adapter) {
		// A null adapter is logged and skipped; the adapter width comes from the fragment view's
		// width.
		if (adapter==null) {
			Log.e("ProSQL","can't set size for NULL adapter");
			return;
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		Log.i("ProSQL","setListSize() window width"+fragmentView.getWidth());
		adapter.setWidth(fragmentView.getWidth());
	}

	/**
	 * Setup columnSpinner and compareSpinner
	 */
	protected void setupFilterSpinner() {
		// Fills the column spinner with the data source's column names in order and the compare
		// spinner with a fixed list of SQL comparators; with no data source it returns before
		// setting either adapter.
		ArrayAdapter<CharSequence> adapter=new ArrayAdapter<CharSequence>(fragmentView.getContext(),android.R.layout.simple_spinner_item);
		if (dataSource==null) {
			Log.e("ProSQL","no datasource found");
			return;
		}

		for (int ctr=0;ctr<dataSource.getColumns();ctr++) {
			String columnName=dataSource.getColumnName(ctr);
			adapter.add(columnName);
		}
		columnSpinner.setAdapter(adapter);


		adapter=new ArrayAdapter<CharSequence>(fragmentView.getContext(),android.R.layout.simple_spinner_item);
		adapter.add("=");
		adapter.add("<");
		adapter.add(">");
		adapter.add("<>");
		adapter.add("IS NULL");
		adapter.add("IS NOT NULL");
		adapter.add("LIKE");
		adapter.add("LIKE %VAR%");
		adapter.add("<=");
		adapter.add(">=");

		compareSpinner.setAdapter(adapter);		
	}

	/**
	 * Update can be used if a row has been added or changed.
	 * So the newest data are shown.
	 */
	public void update() {
		Log.d("ProSQL","FragmentTableView::update() ");
		// Rereads the data source and rebuilds the layout; an SQLException is logged and the
		// current table stays as it is.
		if (dataSource!=null) try {
			dataSource.update();
			this.setupColumnLayout();
			// Adapters are set again after the rebuild; adapterFixed may be null when fixed
			// columns are off.
			this.scrollList.setAdapter(adapterScroll);
			this.fixedList.setAdapter(adapterFixed);
		} catch (SQLException e) {
			Log.e("ProSQL","FragmentTableView::update()",e);
		}
	}


	protected boolean isEditable() {
		boolean result;
		// True only for a Table with a primary key; any other Entity type makes the cast throw
		// ClassCastException.
		if (entity==null) {
			Log.d("ProSQL","entity is null");
			result=false;
		} else {
			Table table=(Table)entity;
			result=table.hasPrimaryKey();
		}
		return result;
	}


	/**
	 * Create a context menu to delete, edit, insert a row.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Besides inflating the row menu, it highlights the long-pressed row in both lists and
		// removes delete when the table is not editable.
		this.getActivity().getMenuInflater().inflate(R.menu.context_row, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	    if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			AdapterView.AdapterContextMenuInfo info  = (AdapterView.AdapterContextMenuInfo) menuInfo;
			if (adapterFixed!=null) {
				adapterFixed.setSelectedRow(info.position);
				fixedList.invalidateViews();
			}
			if (adapterScroll!=null) {
				adapterScroll.setSelectedRow(info.position);
				scrollList.invalidateViews();
			}
		}

	    if (isEditable()==false) {
	    	menu.removeItem(R.id.item_delete);
	    }
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// Clear the row selection once the window regains focus.
		if (hasFocus) {
			if (adapterFixed!=null) {
				adapterFixed.setSelectedRow(-1);
				fixedList.invalidateViews();
			}
			if (adapterScroll!=null) {
				adapterScroll.setSelectedRow(-1);
				scrollList.invalidateViews();
			}
		}
	}

	@Override
	public void onRowDelete(int position) {
		// Highlights the row, remembers its position, and asks for confirmation; the dialog id 9
		// ties the answer to doPositiveClick.
		if (adapterFixed!=null) {
			adapterFixed.setSelectedRow(position);
			fixedList.invalidateViews();
		}
		if (adapterScroll!=null) {
			adapterScroll.setSelectedRow(position);
			scrollList.invalidateViews();
		}
		selectedRow=position;

		AlertDialogFragment f=AlertDialogFragment.newOkCancelDialog(this.getString(R.string.confirm_delete_row),9);
		f.show(this.getActivity().getSupportFragmentManager(), "popup");
	}

	public void doPositiveClick(int id) {
		// Only id 9, the delete confirmation, is handled: the stored row is deleted and the
		// highlight is cleared.
		if (id==9) {
			this.onActionDelete(selectedRow);
			selectedRow=-1;
			if (adapterFixed!=null) {
				adapterFixed.setSelectedRow(-1);
				fixedList.invalidateViews();
			}
			if (adapterScroll!=null) {
				adapterScroll.setSelectedRow(-1);
				scrollList.invalidateViews();
			}
		}
	}

	protected void showInfoBar(boolean show) {
		// Each header is checked for null because the fixed header exists only in fixed-column
		// mode.
		if (headerLayoutScroll!=null) headerLayoutScroll.showInfoBar(show);
		if (headerLayoutFixed!=null) headerLayoutFixed.showInfoBar(show);
	}
}
