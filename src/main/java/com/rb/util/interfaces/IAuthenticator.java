package com.rb.util.interfaces;

/**
 * Interface for Authenticators (these must have a plugin)
 *
 */
public interface IAuthenticator {

    /**
     * Performs authentication
     * @param user object composed with ServletUtil.createRequestUser(...)
     * @param password plain password (not encrypted)
     * @param token something like a password
     * @return true if user is authenticated
     * @throws Exception if anything bad happens
     */
    public boolean authenticate(ICustomer customer, String user, String password, String token)
            throws Exception;

    /**
     * Object already supplies toString, so this declaration adds no obligation on implementations.
     */
    public String toString();
}
