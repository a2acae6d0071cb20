/*
 * Binds each UserPrivilege to a user row, showing the user name, host and a text summary of its
 * selected grants.
 */
package es.renvara.android.amysql.users;

import android.view.LayoutInflater;
import android.view.View;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;
import es.renvara.android.amysql.db.model.privileges.UserPrivilege;

import java.util.List;

public class UserListAdapter extends PrivilegeListAdapter {

	public UserListAdapter(LayoutInflater inflater, final int layoutId, final List<PrivilegeEntity> privilegeEntityList) {
		// false turns off the add row, so getCount equals the list size and every item is a
		// UserPrivilege for mapData.
		super(inflater, layoutId, privilegeEntityList, false);

	}
	
	@Override
	protected void mapData(View v, final PrivilegeEntity item) {
		UserPrivilege user = (UserPrivilege) item;
				
		setTextView(v, R.id.textUser, user.getUser());
		setTextView(v, R.id.textLocation, user.getHost());
		setTextView(v, R.id.textPrivileges, user.getActualGrants().getSelectedPrivilegesAsString());

	}

}
