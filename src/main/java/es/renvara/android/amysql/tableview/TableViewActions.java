/*
 * Callbacks a host activity implements for showing results, editing rows and SQL, and exporting.
 */
package es.renvara.android.amysql.tableview;

public interface TableViewActions {
	
	  void onShowResultSet();
	  void onActionEditRow(int position);
	  void onEditSql(String sql);
	  void onConfirmSql(String sql);
	  void onActionShowExport();
	  void onActionShowExportPage2();
	  void onShowResultList();
	  void onActionEditDone();
	  void onActionFullscreen();
	  
}
