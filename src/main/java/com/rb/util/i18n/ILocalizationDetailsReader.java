/*
 * Defines an object that reads localization details as text and also gives their page localization
 * context, format id and MIME type.
 */
package com.rb.util.i18n;

public interface ILocalizationDetailsReader {

  public static final String LOCALIZATION_DETAILS_FORMAT_ID = "localizationDetailsFormat";
  
  public String read() throws Exception;
  
  public PageLocalizationContext getLocalizationContext();
  
  public String getFormatID();
  
  public String getMimeType();
}
