package com.rb.util.system;

import com.rb.util.formats.HTTPClient;

/**
 * a utility class to query Amazon AMI metadata service through REST API
 */
public class AMIMetaDataUtil {

    private static String AMI_METADATA_REST_URL = "http://169.254.169.254/2007-03-01/meta-data/";
    private static String METADATA_PRODUCT_CODE = "product-codes";

    /**
     * Sends a GET to the instance metadata service and returns the product-codes response body.
     */
    public static String getProductCode() throws Exception {
        return HTTPClient.sendGetRequest(AMI_METADATA_REST_URL + METADATA_PRODUCT_CODE, null, null, null);

    }
}
