/*
 * Holds one named search server entry that Jackson builds from the JSON properties name, hosts and
 * isDefault; after construction only the default flag can be changed.
 */
package com.rb.util.engine.services.cache.search;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ElasticServer {
    private String name;
    private String[] hosts;
    private boolean isDefault;

    /**
     * The hosts array is stored as passed and getHosts returns that same array, so changes made by
     * a caller to either array are seen here.
     */
    @JsonCreator
    public ElasticServer(@JsonProperty("name") String name, @JsonProperty("hosts") String[] hosts, @JsonProperty("isDefault") boolean isDefault) {
        this.name = name;
        this.hosts = hosts;
        this.isDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    public String[] getHosts() {
        return hosts;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
