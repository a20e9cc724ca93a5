package com.rb.util;

import com.hazelcast.core.Hazelcast;
import com.rb.util.core.FileUtil;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;
import com.rb.util.engine.services.cluster.ClusterConfig;
import com.rb.util.engine.services.cluster.GlobalClusterService;
import com.rb.util.system.RBNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * The one node of the test JVM: a temp folder as the servlet container's base, a copy of the shipped
 * home/ template in it as home folder, the node
 * initialised, the embedded cluster rb_global started and default shared properties stored, before
 * any test class loads (the caches are singletons bound to the first instance, and some classes read
 * the shared properties while they load). Cluster tests call start(); it runs only once.
 */
public final class TestNode implements LauncherSessionListener {

	private static File home;

	public static synchronized void start() throws Exception {
		if (home != null) {
			// other tests may have cleared the container's properties
			setContainerBase(home.getParentFile());
			return;
		}
		File dir = Files.createTempDirectory("rb-node").toFile();
		setContainerBase(dir);
		new File(dir, "webapps").mkdir();
		FileUtils.copyDirectory(new File("home"), new File(dir, "home"));
		FileUtil.setHomeDirectory(new File(dir, "home").getAbsolutePath());
		// a group of its own, so test runs in other JVMs on this machine do not join this cluster
		File clusterConfig = new File(dir, "home/config/cluster-config.xml");
		String xml = FileUtils.readFileToString(clusterConfig, StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(clusterConfig, xml.replace("</instance-name>",
			"</instance-name>\n    <group><name>rb-test-" + UUID.randomUUID() + "</name></group>"), StandardCharsets.UTF_8);
		RBNode.init("test");
		GlobalClusterService.getCluster().start(new ClusterConfig("cluster-config.xml"));
		GlobalCacheService.getSharedPropsCache().put(new SharedPropsCacheable(new Properties()));
		home = new File(dir, "home");
	}

	/** The servlet container's base folder; its webapps hold no master. */
	private static void setContainerBase(File dir) {
		System.setProperty("catalina.home", dir.getAbsolutePath());
		System.setProperty("catalina.base", dir.getAbsolutePath());
	}

	public static File home() {
		return home;
	}

	@Override
	public void launcherSessionOpened(LauncherSession session) {
		try {
			start();
		} catch (Exception e) {
			throw new IllegalStateException("test node did not start", e);
		}
	}

	@Override
	public void launcherSessionClosed(LauncherSession session) {
		Hazelcast.shutdownAll();
		if (home != null) {
			FileUtils.deleteQuietly(home.getParentFile());
		}
	}
}
