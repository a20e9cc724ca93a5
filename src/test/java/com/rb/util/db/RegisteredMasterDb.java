package com.rb.util.db;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.rb.util.TestCustomer;
import com.rb.util.TestNode;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.database.DatabaseInfo;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.config.model.MasterDB;

/**
 * A fresh master DB registered as "RB" on the test node for one test class; close() drops the
 * pools and registrations made meanwhile and puts back the previous "RB" and shared properties.
 */
public final class RegisteredMasterDb implements AutoCloseable {

	public final MasterDbTestDatabase db;
	private final DatabaseInfo prevRb;
	private final String prevDefault;
	private final SharedPropsCacheable prevProps;
	private final List<String> names = new ArrayList<>(List.of("RB"));

	public RegisteredMasterDb() throws Exception {
		TestNode.start();
		db = new MasterDbTestDatabase();
		prevRb = DatabaseManager.getInfo("RB");
		prevDefault = DatabaseManager.getDefaultDbName();
		prevProps = GlobalCacheService.getSharedPropsCache().getProps();
		dropPool("RB");
		MasterDB m = new MasterDB();
		m.setDriver("com.mysql.cj.jdbc.Driver");
		m.setUrl(db.url);
		m.setUser("root");
		m.setP455("");
		DatabaseManager.initializeFromMasterDB(m);
	}

	/** Marks a logical database name to be dropped from the registry and pools on close. */
	public void forget(String name) {
		names.add(name);
	}

	@Override
	public void close() throws Exception {
		for (String name : names) {
			dropPool(name);
			GlobalCacheService.getDatabaseInfoCache().remove(name);
		}
		if (prevRb != null)
			GlobalCacheService.getDatabaseInfoCache().put(prevRb, "RB".equals(prevDefault));
		if (prevDefault != null && DatabaseManager.getInfo(prevDefault) != null)
			GlobalCacheService.getDatabaseInfoCache().put(DatabaseManager.getInfo(prevDefault), true);
		if (prevProps != null)
			GlobalCacheService.getSharedPropsCache().put(prevProps);
		db.close();
	}

	@SuppressWarnings("unchecked")
	static Map<String, IDatabasePool> pools() throws Exception {
		Field f = DbConnector.class.getDeclaredField("m_pools");
		f.setAccessible(true);
		return (Map<String, IDatabasePool>) f.get(null);
	}

	private static void dropPool(String name) throws Exception {
		IDatabasePool pool = pools().remove(name);
		if (pool != null)
			pool.closeAll();
	}

	/** The smallest customer a caller hands in: an id and the name of its database. */
	public static ICustomer customer(long id, String dbName) {
		return TestCustomer.of(Map.of("getId", id, "getDbName", dbName, "hashCode", (int) id, "toString", "cust" + id));
	}
}
