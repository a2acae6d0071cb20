/*
 * Adds CSV field separator, line separator and quote string to the base settings, defaulting to
 * comma, newline and double quote. They are appended to the parcel after the base fields and read
 * back in that same order.
 */
package es.renvara.android.amysql.export.config;

import android.os.Parcel;
import android.os.Parcelable;

public class ExportConfigCsv extends ExportConfig {

	public static final Parcelable.Creator<ExportConfigCsv> CREATOR = new Parcelable.Creator<ExportConfigCsv>() {
		public ExportConfigCsv createFromParcel(Parcel in) {
			return new ExportConfigCsv(in);
		}

		public ExportConfigCsv[] newArray(int size) {
			return new ExportConfigCsv[size];
		}
	};

	private String fieldSep = ",";
	private String lineSep = "\n";

	private String quote = "\"";

	/**
	 * The base fields must be read first, because writeToParcel calls super before writing the
	 * three CSV strings.
	 */
	private ExportConfigCsv(Parcel parcel) {
		super.readFromParcel(parcel);
		fieldSep = parcel.readString();
		lineSep = parcel.readString();
		quote = parcel.readString();
	}

	/**
	 * The CSV fields keep their defaults here; only the base settings are copied from cfg.
	 */
	public ExportConfigCsv(ExportConfig cfg) {
		super(cfg);
	}

	public int describeContents() {
		return 2;
	}

	/**
	 * Only the first character is used, and an empty separator string throws
	 * StringIndexOutOfBoundsException.
	 */
	public final char getFieldSep() {
		return fieldSep.charAt(0);
	}

	public final String getLineSep() {
		return lineSep;
	}

	public final String getQuote() {
		return quote;
	}

	public final void setFieldSep(String fieldSep) {
		this.fieldSep = fieldSep;
	}

	public final void setLineSep(String lineSep) {
		this.lineSep = lineSep;
	}

	public final void setQuote(String quote) {
		this.quote = quote;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(fieldSep);
		parcel.writeString(lineSep);
		parcel.writeString(quote);
	}
}
