package com.rb.util.formats;

import java.io.File;
import java.net.InetAddress;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Apache FtpServer on 127.0.0.1:21 (FtpWrapper connects to the default port) with user bkp, who
 * may write, and ro, who may only read; both have password pw and the given folder as home.
 */
public final class LocalFtpServer {
	public static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

	public static FtpServer start(File root) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(HOST);
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user("bkp", root, true));
		users.save(user("ro", root, false));
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	private static BaseUser user(String name, File root, boolean mayWrite) {
		BaseUser user = new BaseUser();
		user.setName(name);
		user.setPassword("pw");
		user.setHomeDirectory(root.getAbsolutePath());
		if (mayWrite) {
			user.setAuthorities(List.of(new WritePermission()));
		}
		return user;
	}
}
