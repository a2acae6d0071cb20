/*
 * Settings for Excel export, adding whether tables go to separate sheets of one workbook or to
 * separate files. The default is sheets.
 */
package es.renvara.android.amysql.export.config;

import android.os.Parcel;
import android.os.Parcelable;

public class ExportConfigXls extends ExportConfig {

	public static final Parcelable.Creator<ExportConfigXls> CREATOR = new Parcelable.Creator<ExportConfigXls>() {
		public ExportConfigXls createFromParcel(Parcel in) {
			return new ExportConfigXls(in);
		}

		public ExportConfigXls[] newArray(int size) {
			return new ExportConfigXls[size];
		}
	};

	public enum TABLE_SEPARATION {
		SHEET, FILE
	}

	private TABLE_SEPARATION separation = TABLE_SEPARATION.SHEET;

	public ExportConfigXls(ExportConfig cfg) {
		super(cfg);
	}

	public ExportConfigXls(Parcel parcel) {

		// Unlike the other subclasses, the separation ordinal comes before the base fields in the
		// parcel, matching writeToParcel, which writes it first. Reordering the enum constants
		// changes what a stored ordinal means: here 0 is SHEET and 1 is FILE.
		separation = TABLE_SEPARATION.values()[parcel.readInt()];

		super.readFromParcel(parcel);
	}

	public int describeContents() {
		return 0;
	}

	public TABLE_SEPARATION getSeparation() {
		return separation;
	}

	public void setSeparation(TABLE_SEPARATION separation) {
		this.separation = separation;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(separation.ordinal());
		super.writeToParcel(parcel, flags);
	}
}
