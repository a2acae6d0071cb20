/*
 * Holds the settings for one database connection, optionally reached over SSH, and builds a JDBC
 * URL and a password-free display string from them. Setters clean up host and user text, and
 * getConnectionString prefers the connectHost/connectPort pair over host/port when those are set.
 * Stored passwords are kept apart from temporal ones, and the need* methods combine them to decide
 * which secrets must still be asked for. The whole object, temporal fields included, travels
 * between Android components as a Parcelable, so writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package es.renvara.android.amysql.db;

import android.os.Parcel;
import android.os.Parcelable;

import es.renvara.android.amysql.system.FlavorConfig;

public class DatabaseConfig implements Parcelable{

    /**
     * Each type carries its usual default port; SQLite has 0, which getConnectionString treats as
     * no port and leaves out of the URL.
     */
    public static enum DatabaseType {
        MySQL(3306), Oracle(1521), SQLite(0), PostgreSQL(5432), SQLServer(1433), DB2(50000), Sybase(5000);

        private int defaultPort = 0;

        DatabaseType(int defaultPort) {
            this.defaultPort = defaultPort;
        }

        public int getDefaultPort() {
            return defaultPort;
        }

    }
    
    private String connectionName;
    /**
     * Stays -1 until setIndex is called; neither the copy constructor nor the no-argument
     * constructor sets it.
     */
    private int index = -1;
    private DatabaseType databaseType = DatabaseType.MySQL;
    private int port =0;
    private String host;
    private String user;
    private String password;
    private String database;
    /**
     * When non-null, this host replaces host in getConnectionString. getInfoString never reads it.
     */
    private String connectHost;
    /**
     * When greater than 0, this port replaces port in getConnectionString. getInfoString never
     * reads it.
     */
    private int connectPort;
    private String sshHost;
    private String sshUser;
    private String sshPassword;
    private String privateKeyPath;
    private int sshPort;
    private boolean useSsh;
    private int colorTag;
    
    /**
     * The three temporal fields hold secrets kept apart from the stored password fields. Only
     * clearTemporalPassword and the setters change them.
     */
    private String temporalPassword;
    private String temporalSshPassword;
    private String temporalPassphrase;

    public DatabaseConfig() {
        
    }
    
    /**
     * Used to make a clone
     */
    public DatabaseConfig(DatabaseConfig template) {
        // Copies the stored connection settings and tags the name, so "Prod" becomes "Prod-clone".
        // The index stays -1, and connectHost, connectPort and the temporal secrets stay unset.
        this.databaseType = template.getDatabaseType();
        this.connectionName = template.getConnectionName() + "-clone";
        this.host = template.getHost();
        this.port = template.getPort();
        this.user = template.getUser();
        this.password = template.getPassword();
        this.database = template.getDatabase();
        this.useSsh = template.isUseSsh();
        this.sshHost = template.getSshHost();
        this.sshUser = template.getSshUser();
        this.sshPassword = template.getSshPassword();
        this.sshPort = template.getSshPort();
        this.privateKeyPath = template.getPrivateKeyPath();
        this.colorTag = template.getColorTag();
    }
    
    /**
     * Afterwards all three has* checks return false.
     */
    public void clearTemporalPassword() {
        this.temporalPassphrase = null;
        this.temporalPassword = null;
        this.temporalSshPassword = null;
    }
    
	public int describeContents() {
		return 0;
	}
	
	public final int getColorTag() {
		return colorTag;
	}

	/**
     * The & character separates configuration parameters. But other DBM use a
     * different character.
     */
    protected final String getConfigParamSeperator() {
        // Every type except SQLServer uses "&" between URL parameters; SQLServer uses ";".
        String p = "&";
        switch (getDatabaseType()) {
        case SQLServer:
            p = ";";
            break;
        }
        return p;
    }
    
    /**
     * Start the list of configuration parameters wit ? or other character
     */
    protected final String getConfigParamStart() {
        // SQLServer opens the parameter list with ";" instead of "?".
        String p = "?";
        switch (getDatabaseType()) {
        case SQLServer:
            p = ";";
            break;
        }
        return p;
    }

    public final String getConnectHost() {
        return connectHost;
    }
    
    public final String getConnectionName() {
        return connectionName;
    }

    public final String getConnectionString() {
        StringBuffer connectString = new StringBuffer();

        connectString.append("jdbc:" + getDbTypeName() + "://");
        
        if (this.connectHost != null) {
            connectString.append(this.connectHost);
        } else {
            connectString.append(this.host);
        }

        // The port is left out when connectPort and port are both 0 or less.
        if (connectPort > 0) {
            connectString.append(':');
            connectString.append(connectPort);
        } else if (port > 0) {
            connectString.append(':');
            connectString.append(port);
        }

        // some drivers (PostgreSQL's) need the slash even when no database follows
        connectString.append('/');
        // When FlavorConfig.isDEMO is true the database name is left out, so only the trailing
        // slash remains.
        if (this.database != null && !this.database.equals("") && !FlavorConfig.isDEMO) {
            connectString.append(this.database);
        }

        connectString.append(getConfigParamStart());
        connectString.append("loginTimeout=5");
        connectString.append(getConfigParamSeperator());
        connectString.append("zeroDateTimeBehavior=convertToNull");
        connectString.append(getConfigParamSeperator());
        connectString.append("useUnicode=true");
        connectString.append(getConfigParamSeperator());
        connectString.append("characterEncoding=UTF-8");

        return connectString.toString();
    }

    public final int getConnectPort() {
        return connectPort;
    }

    public final String getDatabase() {
        return database;
    }

    
    public final DatabaseType getDatabaseType() {
        return databaseType;
    }

    /**
     * Return JDBC name of an DBM
     */
    protected final String getDbTypeName() {
        String type = "unknown";
        switch (getDatabaseType()) {
        case Oracle:
            type = "oracle";
            break;
        case PostgreSQL:
            type = "postgresql";
            break;
        case MySQL:
            type = "mysql";
            break;
        case SQLServer:
            type = "jtds:sqlserver";
            break;
        }
        return type;
    }

    public final int getDefaultPort() {
        return databaseType.getDefaultPort();
    }

    public final String getHost() {
        return host;
    }
    
    public final int getIndex() {
        return index;
    }

    /**
     * Returns an information string containing no password.
     */
    public String getInfoString() {
        // Shows sshHost in place of host when SSH is on, yet still appends the stored port, not
        // sshPort. It has no user, password or URL parameters. The slash is added only when a
        // database name is present.
        StringBuffer connectString = new StringBuffer();

        connectString.append("jdbc:" + getDbTypeName() + "://");
        if (isUseSsh()) {
            connectString.append(sshHost);
        } else {
            connectString.append(this.host);
        }

        if (this.port > 0) {
            connectString.append(':');
            connectString.append(this.port);
        }

        if (this.database != null && !this.database.equals("")) {
            connectString.append('/');
            connectString.append(this.database);
        } 
        if (isUseSsh()) {
            connectString.append(" (SSH)");
        }
        return connectString.toString();
    }
   
	public final String getPassword() {
        return password;
    }    
    
    public final int getPort() {
        return port;
    }

    public final String getPrivateKeyPath() {
        return privateKeyPath;
    }

    public final String getSshHost() {
        return sshHost;
    }

    public final String getSshPassword() {
        return sshPassword;
    }

    public final int getSshPort() {
        return sshPort;
    }

    public final String getSshUser() {
        return sshUser;
    }
    
    public final String getTemporalPassphrase() {
        return temporalPassphrase;
    }

    /**
	 * @return the temporalPassword
	 */
	public final String getTemporalPassword() {
		return temporalPassword;
	}

    public final boolean hasTemporalPassword() {
        // Both null and "" count as absent; the two has* methods below follow the same rule.
        return temporalPassword != null && !"".equals(temporalPassword);
    }

    public final boolean hasTemporalPassphrase() {
        return temporalPassphrase != null && !"".equals(temporalPassphrase);
    }

    public final boolean hasTemporalSshPassword() {
        return temporalSshPassword != null && !"".equals(temporalSshPassword);
    }

    public final String getTemporalSshPassword() {
        return temporalSshPassword;
    }    
    
    public final String getUser() {
        return user;
    }

    public final boolean isUseSsh() {
        return useSsh;
    }

    /**
     * A passphrase is needed whenever SSH uses a key file. No passphrase is stored, so only the
     * temporal field can supply it.
     */
    public boolean needEnterPassphrase() {
        return isUseSsh() && privateKeyPath != null && !"".equals(privateKeyPath);
    }
    
    /**
     * Ignores temporalPassword, so a stored empty password reports true even after a temporal one
     * is set.
     */
    public boolean needEnterPassword() {
        return password == null || "".equals(password);
    }

    /**
     * Needed only when SSH is on, no key file is set and no SSH password is stored. A key file
     * always replaces the SSH password.
     */
    public boolean needEnterSshPassword() {
        return isUseSsh() && (privateKeyPath == null || "".equals(privateKeyPath)) && 
                (sshPassword == null || "".equals(sshPassword));
    }
    
    /**
     * True if any one of the three secrets is missing.
     */
    public boolean needToEnterPassword() {
        return needEnterPassphrase() || needEnterSshPassword() || needEnterPassword();
    }

    public final void setColorTag(int colorTag) {
    	this.colorTag = colorTag;
    }

    public void setConnectHost(String connectHost) {
        this.connectHost = connectHost;
    }

	public final void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

    public void setConnectPort(int connectPort) {
        this.connectPort = connectPort;
    }

    public final void setDatabase(String database) {
        this.database = database;
    }

    public final void setDatabaseType(DatabaseType databaseType) {
        this.databaseType = databaseType;
    }

    public final void setHost(String host) {
        if (host == null) {
            this.host = null;
        } else {
            // Trims the ends and then removes any CR or LF inside, so " H\r\n" becomes "H". Unlike
            // setSshHost, setSshUser and setUser, a null here clears the field.
            this.host = host.trim().replace("\n", "").replace("\r", "");
        }
    }
    
    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final void setPrivateKeyPath(String privateKeyPath) {
        this.privateKeyPath = privateKeyPath;
    }

    public final void setSshHost(String sshHost) {
        if (sshHost != null) {
            // A null argument is ignored and keeps the previous value.
            this.sshHost = sshHost.trim().replace("\n", "").replace("\r", "");
        }
    }

    public final void setSshPassword(String sshPassword) {
        this.sshPassword = sshPassword;
    }

    public final void setSshPort(int sshPort) {
        this.sshPort = sshPort;
    }

    public final void setSshUser(String sshUser) {
        if (sshUser != null) {
            this.sshUser = sshUser.trim().replace("\n", "").replace("\r", "");
        }
    }

    public void setTemporalPassphrase(String temporalPassphrase) {
        this.temporalPassphrase = temporalPassphrase;
    }

    /**
	 * @param temporalPassword the temporalPassword to set
	 */
	public void setTemporalPassword(String temporalPassword) {
		this.temporalPassword = temporalPassword;
	}

    public void setTemporalSshPassword(String temporalSshPassword) {
        this.temporalSshPassword = temporalSshPassword;
    }    
    
    public final void setUser(String user) {
        if (user != null) {
            this.user = user.trim().replace("\n", "").replace("\r", "");
        }
    }

    public final void setUseSsh(boolean useSsh) {
        this.useSsh = useSsh;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	// The read order in the Parcel constructor must match this write order exactly. The stored
    	// and temporal passwords are written too.
    	dest.writeInt(index);
    	dest.writeString(connectionName);
    	dest.writeInt(colorTag);
    	dest.writeString(host);
    	dest.writeInt(port);
    	dest.writeString(user);
    	dest.writeString(password);
    	dest.writeString(sshHost);
    	dest.writeString(sshUser);
    	dest.writeString(sshPassword);
    	// The boolean is written as a byte, 1 or 0, and read back by comparing with 1.
    	dest.writeByte((byte)(useSsh?1:0));
    	dest.writeInt(sshPort);
    	dest.writeString(privateKeyPath);
    	dest.writeString(database);
    	dest.writeString(connectHost);
    	dest.writeInt(connectPort);
    	// The type is stored by ordinal, so reordering or inserting enum constants would change
    	// how parcels already written are read back.
    	dest.writeInt(databaseType.ordinal());
    	dest.writeString(temporalPassword);
    	dest.writeString(temporalSshPassword);
    	dest.writeString(temporalPassphrase);
	}

	private DatabaseConfig(Parcel in) {
		
		index = in.readInt();
		connectionName = in.readString();
		colorTag = in.readInt();
		host = in.readString();
		port = in.readInt();
		user = in.readString();
		password = in.readString();
		sshHost = in.readString();
		sshUser = in.readString();
		sshPassword = in.readString();
		
		useSsh = in.readByte()==1;
		sshPort = in.readInt();
		privateKeyPath = in.readString();
		database = in.readString();
		connectHost = in.readString();
		connectPort = in.readInt();
		// An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException here.
		DatabaseType dbType = DatabaseType.values()[in.readInt()];
		setDatabaseType(dbType);
		temporalPassword = in.readString();
		temporalSshPassword = in.readString();
		temporalPassphrase = in.readString();
	}
	/**
	 * The Android framework uses this CREATOR to rebuild DatabaseConfig objects and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<DatabaseConfig> CREATOR = new Parcelable.Creator<DatabaseConfig>() {
	    public DatabaseConfig createFromParcel(Parcel in) {
	        return new DatabaseConfig(in);
	    }

	    public DatabaseConfig[] newArray(int size) {
	        return new DatabaseConfig[size];
	    }
	};
}
