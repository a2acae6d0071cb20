/*
 * Holds the settings every export format shares: target schema, output path, the list of entries
 * to export and a header flag, and flattens them into an Android Parcel so they can pass between
 * components. Subclasses call readFromParcel from their parcel constructors and extend
 * writeToParcel, so the order in which fields are written here must match the order they are read
 * back.
 */
package es.renvara.android.amysql.export.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class ExportConfig implements Parcelable {
	private String schema;

	private String filename;

	private ArrayList<String> tableNames;
	private boolean showHeader;

	public ExportConfig() {
	}

	/**
	 * Copies only the filename and the table list. The list is a new ArrayList, so adding to one
	 * config does not change the other's list, though both share the same strings.
	 */
	public ExportConfig(ExportConfig cfg) {
		this.filename = cfg.filename;

		if (cfg.getTableNames() != null) {
			this.tableNames = new ArrayList<String>();

			for (String t : cfg.getTableNames()) {
				Log.d("ProSQL", "ExportConfig::ExportConfig() copying " + t);
				tableNames.add(t);
			}
		}
	}

	/**
	 * The list is created lazily, so a new config has a null list until the first add.
	 */
	public void addTable(String tableName) {
		if (this.tableNames == null)
			this.tableNames = new ArrayList<String>();

		this.tableNames.add(tableName);
	}

	public int describeContents() {
		return 0;
	}

	public String getFilename() {
		return this.filename;
	}

	public String getSchema() {
		return this.schema;
	}

	public ArrayList<String> getTableNames() {
		return tableNames;
	}

	public final boolean isShowHeader() {
		return showHeader;
	}

	protected void readFromParcel(Parcel parcel) {

		schema = parcel.readString();
		filename = parcel.readString();

		// A zero count means no array follows. writeToParcel writes zero for both a null list and
		// an empty one, so both come back as a null list.
		int contentLength = parcel.readInt();

		if (contentLength > 0) {
			String[] tmp = new String[contentLength];

			parcel.readStringArray(tmp);

			this.tableNames = new ArrayList<String>();

			for (String one : tmp) {
				tableNames.add(one);
			}
		}
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public final void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up here.
	 */
	public void setTableNames(ArrayList<String> tableNames) {
		this.tableNames = tableNames;
	}

	public void writeToParcel(Parcel parcel, int flags) {

		parcel.writeString(schema);
		parcel.writeString(filename);
		parcel.writeInt(tableNames == null ? 0 : tableNames.size());

		if (tableNames != null) {
			String[] tmp = new String[tableNames.size()];
			int i = 0;

			for (String tab : tableNames) {
				tmp[i++] = tab;
			}

			parcel.writeStringArray(tmp);
		}
	}
}
