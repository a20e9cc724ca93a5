/*
 * Holds license constants: integer edition codes that index the EDITIONS display names (code 1,
 * Single-Tenant, has no named constant), usage codes, and the element and key names used when
 * reading or storing license data.
 */
package com.rb.util.system.license;

public interface ILicenseConst {
	int EDITION_EVALUATION = 0;
	int EDITION_N_TENANTS = 2;
	int EDITION_CLUSTER = 3;
	int EDITION_DEVELOPMENT = 4;
	int EDITION_ERROR = 5;
	String USAGE_PRODUCTION = "82028720";
	String USAGE_NON_PRODUCTION = "82028721";

	String EDITION_CLUSTER_SERVER_ORIGINAL_ID = "13409419";
	String STATUS_LICENSE_SENT_ORIGINAL_ID = "18892323";
	String LICENSE_XML_TEMPLATE_ORIGINAL_ID = "13409560";

	/**
	 * Order matters: the license's Edition text is matched against this array, and the matching
	 * index becomes the edition code.
	 */
	String[] EDITIONS = {
			"Free Evaluation", "Single-Tenant", "Multi-Tenant", "Cluster Server", "Development", "Error"
	};
	String UNLIMITED = "unlimited";

	String EXPIRATION_DATE = "expiration_date";
	String SYSTEM_NAME = "system_name";
	String MAX_USERS = "max_users";
	String CONTACT_NAME = "contact_name";
	String EDITION = "edition";
	String MAX_SERVERS = "max_servers";
	String USAGE = "usage";
	String ADMIN_EMAIL = "email";
	String HOST_NAME = "name";
	String SIGNATURE = "signature";
	String STATUS = "status";
	String LICENSE_XML = "license_xml";
}
