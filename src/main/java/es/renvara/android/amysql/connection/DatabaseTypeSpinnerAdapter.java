package es.renvara.android.amysql.connection;

import android.content.Context;
import android.widget.ArrayAdapter;

import es.renvara.android.amysql.db.DatabaseConfig;

/**
 * The database types for the type spinner, each at the position of its ordinal. Types that
 * ConnectionManager can't open are shown but can't be picked.
 */
public class DatabaseTypeSpinnerAdapter extends ArrayAdapter<DatabaseConfig.DatabaseType> {

	public DatabaseTypeSpinnerAdapter(Context context) {
		super(context, android.R.layout.simple_spinner_item, DatabaseConfig.DatabaseType.values());
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	public DatabaseConfig.DatabaseType getSelectedDatabaseType(int position) {
		return getItem(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		switch (getItem(position)) {
		case MySQL:
		case Oracle:
		case PostgreSQL:
		case SQLServer:
			return true;
		default:
			return false;
		}
	}
}
