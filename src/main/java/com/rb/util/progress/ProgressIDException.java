/*
 * Exception that carries a profile-update response message; getErrorKey maps known fragments of
 * that message to language keys.
 */
package com.rb.util.progress;

public class ProgressIDException extends Exception
{
  private static final long serialVersionUID = -139841305696021305L;

  public ProgressIDException(String response)
  {
    super(response);
  }

  /**
   * Checks the fragments in order and the first match wins. A message that matches none gets the
   * generic update-failed key.
   */
  public String getErrorKey()
  {
    String result = "Error__Profile_update_failed";

    String message = this.getMessage();

    if (message.contains("Email address is primary key"))
    {
      result = "Error__Profile_email_update_failed";
    }
    else if (message.contains("Update of PSC Employees"))
    {
      result = "Error__Profile_PSC_EMP_update_failed";
    }
    else if (message.contains("Not found"))
    {
      result = "Error__Profile_no_user_found_update_failed";
    }

    return result;
  }
}
