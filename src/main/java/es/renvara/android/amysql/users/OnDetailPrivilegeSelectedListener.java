/*
 * Callback taking the list position whose detail privileges should open.
 */
package es.renvara.android.amysql.users;

public interface OnDetailPrivilegeSelectedListener {
	void onDetailPrivilegesSelected(int position);
}
