package com.rb.util.core;

/**
 * The exception that can provide details for end user without going back to where it was initiated
 *
 */
public interface IUserMistake {

}
