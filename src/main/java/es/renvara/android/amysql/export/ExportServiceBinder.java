package es.renvara.android.amysql.export;

import android.os.Binder;

public class ExportServiceBinder extends Binder {
	public ExportService getService() {
		return getService();
	}
}
