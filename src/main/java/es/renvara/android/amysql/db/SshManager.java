/*
 * Opens SSH tunnels with JSch and keeps their sessions so they can be closed together.
 * createTunnel picks a free local port, points the DatabaseConfig at it, connects to the SSH host,
 * and forwards that port to the remote database host and port. The single instance comes from
 * getInstance. Each tunnel overwrites the shared local-port field, and closeAllSession uses that
 * one value when it removes the forwarding from every session.
 */
package es.renvara.android.amysql.db;

import android.util.Log;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * create SSH tunnel and manage tunnel list
 */
public class SshManager{
	/**
	 * Created lazily on the first call to getInstance.
	 */
	private static SshManager singleton;
	private int localPort;
	private final ArrayList<Session> sessionList = new ArrayList<Session>();
	
	
	/**
	 * @return next free TCP port
	 */
	public static int findFreePort() throws IOException {
		int port;
		// Binding to port 0 lets the operating system pick an unused port. The socket is then
		// closed so JSch can bind that port later.
		ServerSocket server = new ServerSocket(0);
		port= server.getLocalPort();
		server.close();
		return port;
	}


	public static SshManager getInstance(){
		if (singleton == null){
			singleton = new SshManager();
		}
		return singleton;
	}


	private SshManager(){
		// hidden constructor
	}


	/**
	 * The finally block disconnects each session even when removing its forwarding fails, and the
	 * list is emptied afterwards.
	 */
	public void closeAllSession(){
		for (Session session : sessionList){
			try {
				session.delPortForwardingL(localPort);
			} catch (JSchException e) {
				Log.e("ProSQL", "SshManager::closeAllSession", e);
			} finally {
				session.disconnect();
			}
		}
		sessionList.clear();
	}


	public final Session createTunnel(DatabaseConfig conf, String remoteHost) throws Exception{
		Properties config = new Properties();
		config.put("StrictHostKeyChecking", "no");
		String password = conf.getSshPassword();
		// A temporary SSH password, when present, takes precedence over the stored one.
		if (conf.hasTemporalSshPassword()){
			password = conf.getTemporalSshPassword();
		}
		int port = conf.getSshPort();
		if (port == 0) {
			port = 22;
		}
		Log.d("amysql", "SshManager::createTunnel() findFreePort");
		localPort = findFreePort();
		// tell the connection manager to use the tunnel port
		conf.setConnectPort(localPort);
		int tunnelRemotePort = conf.getPort();
		// A port of 0 means unset, so the configuration's default port is used, just as 22 is used
		// for SSH above.
		if (tunnelRemotePort == 0) {
			tunnelRemotePort = conf.getDefaultPort();
		}
		JSch jsch=new JSch();
		// The key is added only when a path is set and the file exists. Otherwise only the
		// password set below is offered.
		if ((conf.getPrivateKeyPath() != null) && !conf.getPrivateKeyPath().equals("")) {
			File fileKey = new File(conf.getPrivateKeyPath());
			if (fileKey.exists()){
                jsch.addIdentity(fileKey.getAbsolutePath(), conf.getTemporalPassphrase());
			}
		}
		Session session=jsch.getSession(conf.getSshUser(), conf.getSshHost(), port);
		session.setConfig(config);
		session.setPassword(password);
		Log.d("amysql", "connect ssh tunnel");
 		session.connect();
 		// JSch returns the bound local port, which replaces the field. The session is then kept
 		// for closeAllSession.
 		localPort = session.setPortForwardingL(localPort, remoteHost, tunnelRemotePort);
 		
		Logger.getLogger("global").warning("TUNNEL: "+localPort+" -> "+conf.getSshHost()+" -> "+remoteHost+":"+tunnelRemotePort);
		Log.i("amysql", "TUNNEL: "+localPort+" -> "+conf.getSshHost()+" -> "+remoteHost+":"+tunnelRemotePort);
 		sessionList.add(session);
 		return session;
	}


	public int getLocalPort(){
		return localPort;
	}


	/**
	 * load stored private key if used
	 */
	protected void loadPrivateKey(){
		// TODO load local private Key if used
	}
	
}
