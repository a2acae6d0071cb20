/*
 * Settings for the SQL dump: whether to emit table structure, table data and a create-database
 * step. Structure and data are on by default and create-database is off. The three flags follow
 * the base fields in the parcel, each stored as one byte of 1 or 0.
 */
package es.renvara.android.amysql.export.config;

import android.os.Parcel;
import android.os.Parcelable;

public class ExportConfigSql extends ExportConfig implements Parcelable {

	public static final Parcelable.Creator<ExportConfigSql> CREATOR = new Parcelable.Creator<ExportConfigSql>() {
		public ExportConfigSql createFromParcel(Parcel in) {
			return new ExportConfigSql(in);
		}

		public ExportConfigSql[] newArray(int size) {
			return new ExportConfigSql[size];
		}
	};

	private boolean createDatabase;
	private boolean dumpData = true;

	private boolean dumpStructure = true;

	private ExportConfigSql(Parcel parcel) {
		super.readFromParcel(parcel);

		// Any byte other than 1 reads as false, so the order of these reads must match
		// writeToParcel exactly.
		createDatabase = parcel.readByte() == 1;
		dumpData = parcel.readByte() == 1;
		dumpStructure = parcel.readByte() == 1;
	}

	/**
	 * The three flags keep their field defaults; only the base settings come from cfg.
	 */
	public ExportConfigSql(ExportConfig cfg) {
		super(cfg);
	}

	public int describeContents() {
		return 0;
	}

	public boolean isCreateDatabase() {
		return createDatabase;
	}

	public boolean isDumpData() {
		return dumpData;
	}

	public boolean isDumpStructure() {
		return dumpStructure;
	}

	public void setCreateDatabase(boolean createDatabase) {
		this.createDatabase = createDatabase;
	}

	public void setDumpData(boolean dumpData) {
		this.dumpData = dumpData;
	}

	public void setDumpStructure(boolean dumpStructure) {
		this.dumpStructure = dumpStructure;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);

		parcel.writeByte((byte) (createDatabase ? 1 : 0));
		parcel.writeByte((byte) (dumpData ? 1 : 0));
		parcel.writeByte((byte) (dumpStructure ? 1 : 0));
	}
}
