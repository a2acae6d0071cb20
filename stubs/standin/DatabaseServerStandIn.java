/*
 * Stand-in for the Oracle and SQL Server database servers, which can't run on these machines: a JDBC
 * driver that takes the URLs the app builds for them (jdbc:oracle://host:port/db...,
 * jdbc:jtds:sqlserver://host:port/db;...) and hands on to an in-memory H2 database in the server's
 * compatibility mode, one database per server address and database name. The first connection
 * creates it with its user and password; later ones must give the same. Loading this class starts
 * the stand-in, as a test starts a server.
 */
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DatabaseServerStandIn implements java.sql.Driver {

	static {
		try {
			DriverManager.registerDriver(new DatabaseServerStandIn());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static String mode(String url) {
		if (url.startsWith("jdbc:oracle://")) {
			return "Oracle";
		}
		return url.startsWith("jdbc:jtds:sqlserver://") ? "MSSQLServer" : null;
	}

	@Override
	public boolean acceptsURL(String url) {
		return mode(url) != null;
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		String mode = mode(url);
		if (mode == null) {
			return null;
		}
		// host:port[/database], up to the parameters
		String address = url.substring(url.indexOf("//") + 2).split("[?;]")[0];
		String[] parts = address.split("/", 2);
		String database = parts.length > 1 && parts[1].length() > 0 ? parts[1] : "test";
		String name = database + "_" + parts[0].replaceAll("[^A-Za-z0-9]", "_");
		return org.h2.Driver.load().connect("jdbc:h2:mem:" + name + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1", info);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
