/*
 * Eight modules, each pairing a WAR file name with a default context equal to that name without
 * .war; PROD's pair is prod1.war and prod1. Both values are final and set once by the constructor.
 */
package com.rb.util.system.config;

public enum RollbaseModule {
	MASTER("master.war", "master"),
	ROUTER("router.war", "router"),
    WEBAPI("webapi.war", "webapi"),
    REST("rest.war", "rest"),
    SEARCH("search.war", "search"),
    STORAGE("storage.war", "storage"),
    PROD("prod1.war", "prod1"),
    CONFIG("config.war", "config");

    private final String warName;
    private final String defaultContext;

	RollbaseModule(String warName, String defaultContext){this.warName=warName; this.defaultContext=defaultContext;}

    public String getWarName() {return this.warName;}

    public String getDefaultContext() {return this.defaultContext;}
}
