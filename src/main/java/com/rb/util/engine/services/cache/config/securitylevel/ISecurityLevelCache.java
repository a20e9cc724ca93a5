/*
 * Contract for a store of security levels keyed by integer id, with lookup by id or name, lowest
 * id, listing and removal.
 */
package com.rb.util.engine.services.cache.config.securitylevel;

import java.util.Collection;

public interface ISecurityLevelCache {

	public void add(SecurityLevel securityLevel);

	public int getLowest();

	public SecurityLevel get(int levelId);

	public SecurityLevel get(String levelName);

	public Collection<SecurityLevel> getAll();

	public void remove(int levelId);

}
