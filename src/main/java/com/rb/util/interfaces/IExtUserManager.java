package com.rb.util.interfaces;

import com.rb.util.core.UserData;

import java.util.List;
import java.util.Map;

/**
 * Implemented by managers that support CRUD operations on a external user directory (such as ADUserPool).
 *
 */
public interface IExtUserManager {

    /**
     * Returns true if updating this user is allowed, false otherwise (for this, the user's id is used).
     */
    public boolean isUpdateAllowed(String userId);

	/**
	 * Returns true if data sent is consistent with the external user, false otherwise.
	 *
	 * @param newUser new user data
	 * @param currUser current user data
	 * @param dataMap new and/or current user data in string form
	 * @return true if this data is consistent (and effective) with external user data.
	 */
	public boolean assertUserData(UserData newUser, UserData currUser, Map<String, String> dataMap);

	/**
	 * Validates user data fields.
	 * @param user user to validate
	 * @param errors map to add errors
	 */
	public void validateUserFields(UserData user, Map<String, String> errors);

    /**
     * Returns true if given support admin user has access to user management page or is allowed
     * to impersonate customer admins of configured companies  (else returns false)
     */
    public boolean hasSupportAccess(UserData supportAdminUser);

    /**
     * Returns the user data for given email address;
     * returns null if there is not a user record with such email
     */
	public UserData getUserByEmail(String email) throws Exception;

    /**
     * Returns the user data for given login name;
     * returns null if there is not a user record with such loginname on external directory
     */
    public UserData getUserByLogin(String loginName) throws Exception;

    /**
     * Returns true if there is a user with given login name
     */
    public boolean userExists(String loginName) throws Exception;

    /**
     * Creates the user specified by the given user data
     */
	public void createUser(UserData user) throws Exception;
    /**
     * Updates user in params and also allows to send a copy of user before update
     *@param userId             user data to update
     *@param userBeforeUpdate   user copy before any update within this routine
     */
    public void updateUser(UserData userId, UserData userBeforeUpdate) throws Exception;

    /**
     * Deletes the user data specified
     */
	public void deleteUser(UserData userId) throws Exception;
    /**
     * Returns a list with all users in directory
     * @return list of user data
     */
    public List<UserData> getUsers() throws Exception;
    
    /**
     * Returns the URL of user profile pic (using given user id)
     * @param userId user id
     * @return URL of profile pic
     */
    public String getUserProfilePicUrl(String userId);
    
    /**
     * Saves user profile photo
     * @param userId user id
     * @param pictureBytes photo bytes
     * @param imgName name of image
     * @param imgMimeType mime type of image
     * @throws Exception if anything fails
     */
    public void setUserProfilePic(String userId, byte[] pictureBytes, String imgName, String imgMimeType) throws Exception;
    
}
