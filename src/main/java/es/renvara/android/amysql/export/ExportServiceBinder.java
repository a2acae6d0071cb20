/*
 * Wraps an ExportService so a client bound in the same process can reach it directly.
 */
package es.renvara.android.amysql.export;

import android.os.Binder;

public class ExportServiceBinder extends Binder {
	private final ExportService service;

	public ExportServiceBinder(ExportService service) {
		this.service = service;
	}

	public ExportService getService() {
		return service;
	}
}
