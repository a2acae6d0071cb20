/*
 * Settings for JSON export, with nothing beyond the base fields, so the Creator rebuilds it from
 * the base parcel layout alone.
 */
package es.renvara.android.amysql.export.config;

import android.os.Parcel;
import android.os.Parcelable;

public class ExportConfigJson extends ExportConfig {

	public static final Parcelable.Creator<ExportConfigJson> CREATOR = new Parcelable.Creator<ExportConfigJson>() {
		public ExportConfigJson createFromParcel(Parcel in) {
			return new ExportConfigJson(in);
		}

		public ExportConfigJson[] newArray(int size) {
			return new ExportConfigJson[size];
		}
	};

	public ExportConfigJson(ExportConfig cfg) {
		super(cfg);
	}

	public ExportConfigJson(Parcel parcel) {
		super.readFromParcel(parcel);
	}

	public int describeContents() {
		return 8;
	}

}
