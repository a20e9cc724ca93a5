/*
 * Holds the settings for where backup files are uploaded, kept as a Properties map keyed by the
 * parameter names of SysBkpFileStorageConfigParams. Instances come from getInstance in one of two
 * ways: copying the known keys from stored properties, or reading only the parameters that belong
 * to the storage option an HTTP request selects. The UPLOAD_BACKUP_FILE_TO value picks the option.
 * That choice drives which parameters are read or written back into request maps, which uploader
 * getExternalFileUploader builds, and what toString reports. toJSON and fromJSON move the same map
 * to and from JSON.
 */
package com.rb.util.system;

import com.rb.util.core.JSONBuilder;
import com.rb.util.core.JacksonTreeModel;
import com.rb.util.core.Language;
import com.rb.util.core.PropsUtil;
import com.rb.util.interfaces.IPickItem;
import com.rb.util.web.HttpUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class SysBkpFileStorageConfig implements Serializable
{
   private Properties props = null;

   /**
    * Writes every stored key and value as a string pair, so values go out exactly as held,
    * including any stored through setEncryptedProperty.
    */
   public void toJSON( JSONBuilder builder ) throws IOException
   {
      for( Map.Entry p : props.entrySet() )
         builder.pair( p.getKey().toString(), p.getValue().toString() );
   }
   
   /**
    * Copies each field of the JSON model into the existing map, replacing values with the same
    * key; keys that are not parameter names are kept as well.
    */
   public void fromJSON( JacksonTreeModel model ) throws IOException
   {
      Iterator<String> it = model.getFieldNames();
      while( it.hasNext() )
      {
         String key = it.next();
         props.put( key, model.getString( key ) );
      }
   }
   
   /**
    * Storage targets offered for picking; the code is what gets saved under UPLOAD_BACKUP_FILE_TO,
    * and the label key is looked up in a Language.
    */
   public enum StorageOptions implements IPickItem
   {
      NONE( 0, "None" ), FTP( 1, "FTP" ), AMAZON_S3( 2, "Amazon_S3" ), MS_AZURE( 3, "MS_Azure" );

      private int code;
      private String labelKey;
      /**
       * The one set of all constants, built at class load and handed out by getStorageOptions
       * itself rather than as a copy.
       */
      private static EnumSet<StorageOptions> all = EnumSet.allOf( StorageOptions.class );

      StorageOptions(int code, String labelKey)
      {
         this.code = code;
         this.labelKey = labelKey;
      }

      /**
       * Maps a stored code back to its constant; any code other than 1, 2 or 3, such as 0, -1 or
       * 7, gives NONE, so a missing or unknown value reads as no upload target.
       */
      public static StorageOptions getFromCode( int code )
      {
         StorageOptions option = NONE;
         switch( code )
         {
            case 1:
               option = FTP;
               break;

            case 2:
               option = StorageOptions.AMAZON_S3;
               break;

            case 3:
               option = StorageOptions.MS_AZURE;
               break;
         }

         return option;
      }

      public static EnumSet<StorageOptions> getStorageOptions()
      {
         return all;
      }

      public String getLabel( Language lang )
      {
         // A null language gives an empty label instead of a lookup.
         return ( lang == null ) ? "" : lang.s( labelKey );
      }

      public int getCode()
      {
         return code;
      }
      
      @Override
      public String toString( Language lang ) throws Exception
      {
         return this.getLabel( lang );
      }
      
      @Override
      public String getSelectValue()
      {
         // The select value is the numeric code as text, e.g. "2" for AMAZON_S3, which
         // getProperties(request) later parses back into the option.
         return String.valueOf( this.getCode() );
      }
   }

   private SysBkpFileStorageConfig( Properties props )
   {
      this.props = props;
   }

   /**
    * Null gives an empty config whose option reads as NONE.
    */
   public static SysBkpFileStorageConfig getInstance( Properties props )
   {
      return new SysBkpFileStorageConfig( getProperties( props ) );
   }
   
   public static SysBkpFileStorageConfig getInstance( HttpServletRequest request )
   {
      return new SysBkpFileStorageConfig( getProperties( request ) );
   }

   public boolean isDisablePassiveMode()
   {
      return PropsUtil.getBoolProperty( props, SysBkpFileStorageConfigParams.FTP_DISABLE_PASSIVE.getParamName() );
   }

   public FTPEncryptionMethod getFTPSecureConnMethod()
   {
      // A missing secure-connection value falls back to the NONE method's code.
      return FTPEncryptionMethod.getFromCode( PropsUtil.getIntProperty( props, SysBkpFileStorageConfigParams.FTP_SECURE_CONN_METHOD.getParamName(), FTPEncryptionMethod.NONE.getCode() ) );
   }

   public String getFtpHost()
   {
      return PropsUtil.getProperty( props, SysBkpFileStorageConfigParams.FTP_HOST_NAME.getParamName() );
   }

   public String getFtpUsername()
   {
      return PropsUtil.getProperty( props, SysBkpFileStorageConfigParams.FTP_USER_NAME.getParamName() );
   }

   public String getFtpPassword()
   {
      return PropsUtil.getProperty( props, SysBkpFileStorageConfigParams.FTP_PASSWORD.getParamName() );
   }

   public String getFtpDirectory()
   {
      return PropsUtil.getProperty( props, SysBkpFileStorageConfigParams.FTP_DIR_NAME.getParamName() );
   }

   /**
    * Returns the live map this config reads from, so changes made through it show up in every
    * getter.
    */
   public Properties getProperties()
   {
      return this.props;
   }

   /**
    * Reads the option first and then only that option's parameter set; because every set includes
    * UPLOAD_BACKUP_FILE_TO, the choice itself is stored too. For example, a request choosing FTP
    * stores no S3 fields even if they were posted. Parameters absent from the request are left out
    * rather than stored as empty, and those marked encrypted go through setEncryptedProperty.
    */
   private static Properties getProperties( HttpServletRequest request )
   {
      Properties props = new Properties();

      StorageOptions storageSelected = StorageOptions.getFromCode( HttpUtil.getIntParameter( request, SysBkpFileStorageConfigParams.UPLOAD_BACKUP_FILE_TO.getParamName(), 0 ) );

      EnumSet<SysBkpFileStorageConfigParams> allParams = SysBkpFileStorageConfig.getParamsByStorageOption( storageSelected );
      for( SysBkpFileStorageConfigParams param : allParams )
      {
         String value = HttpUtil.getParameter( request, param.getParamName(), null );
         if( value == null )
            continue;

         if( param.isEncrypted() )
            PropsUtil.setEncryptedProperty( props, param.getParamName(), value );
         else
            PropsUtil.setProperty( props, param.getParamName(), value );
      }

      return props;
   }

   /**
    * Copies every known parameter present in the source, whatever option is selected, and drops
    * all other keys; values of encrypted parameters are copied as stored, not passed through
    * setEncryptedProperty.
    */
   private static Properties getProperties( Properties source )
   {
      EnumSet<SysBkpFileStorageConfigParams> allParams = EnumSet.allOf( SysBkpFileStorageConfigParams.class );

      Properties props = new Properties();
      if( source != null )
      {
         for( SysBkpFileStorageConfigParams param : allParams )
         {
            String value = PropsUtil.getProperty( source, param.getParamName(), null );
            if( value != null )
               props.put( param.getParamName(), value );
         }
      }

      return props;
   }

   /**
    * Fills the map with the current option's parameters for a form, overwriting entries with the
    * same names and reading encrypted ones through getEncryptedProperty, so a value written by
    * getProperties(request) reads back here under the same name.
    */
   public void updateRequestParams( Map<String, String> params )
   {
      EnumSet<SysBkpFileStorageConfigParams> allParams = getParamsByStorageOption();

      for( SysBkpFileStorageConfigParams param : allParams )
      {
         if( param.isEncrypted() )
            params.put( param.getParamName(), PropsUtil.getEncryptedProperty( props, param.getParamName() ) );
         else
            params.put( param.getParamName(), PropsUtil.getProperty( props, param.getParamName() ) );
      }
   }

   private EnumSet<SysBkpFileStorageConfigParams> getParamsByStorageOption()
   {
      StorageOptions selectedStorageOption = getSelectedStorageOption();
      return getParamsByStorageOption( selectedStorageOption );
   }

   /**
    * NONE and any unmatched option give the set holding only UPLOAD_BACKUP_FILE_TO; the returned
    * sets are the shared ones from SysBkpFileStorageConfigParams.
    */
   private static EnumSet<SysBkpFileStorageConfigParams> getParamsByStorageOption( StorageOptions selectedStorageOption )
   {
      EnumSet<SysBkpFileStorageConfigParams> params = SysBkpFileStorageConfigParams.getNoneOptionParams();
      if( StorageOptions.FTP == selectedStorageOption )
         params = SysBkpFileStorageConfigParams.getFtpParams();
      else if( StorageOptions.AMAZON_S3 == selectedStorageOption )
         params = SysBkpFileStorageConfigParams.getAmazonS3Params();
      else if( StorageOptions.MS_AZURE == selectedStorageOption )
         params = SysBkpFileStorageConfigParams.getMsAzureParams();

      return params;
   }

   /**
    * Returns null when the option is NONE, so callers must check isStorageOptionConfigured or test
    * for null before uploading; each uploader gets this config to read its own settings.
    */
   public AbstractExternalFileUploader getExternalFileUploader()
   {
      StorageOptions uploadBkpFileTo = getSelectedStorageOption();

      AbstractExternalFileUploader uploader = null;
      if( StorageOptions.FTP == uploadBkpFileTo )
         uploader = new FTPFileUploader( this );
      else if( StorageOptions.AMAZON_S3 == uploadBkpFileTo )
         uploader = new AmazonS3FileUploader( this );
      else if( StorageOptions.MS_AZURE == uploadBkpFileTo )
         uploader = new MSAzureFileUploader( this );

      return uploader;
   }

   private StorageOptions getSelectedStorageOption()
   {
      // Unknown or missing codes end up as NONE through getFromCode.
      return StorageOptions.getFromCode( PropsUtil.getIntProperty( props, SysBkpFileStorageConfigParams.UPLOAD_BACKUP_FILE_TO.getParamName() ) );
   }

   /**
    * Encrypted parameters are read through getEncryptedProperty; the others default to an empty
    * string when missing.
    */
   public String getProperty( SysBkpFileStorageConfigParams param )
   {
      String value = "";
      if( param.isEncrypted() )
         value = PropsUtil.getEncryptedProperty( props, param.getParamName() );
      else
         value = PropsUtil.getProperty( props, param.getParamName(), "" );

      return value;
   }

   /**
    * True for exactly the three options for which getExternalFileUploader returns an uploader.
    */
   public boolean isStorageOptionConfigured()
   {
      StorageOptions uploadBkpFileTo = getSelectedStorageOption();

      return ( ( uploadBkpFileTo == StorageOptions.FTP ) || ( uploadBkpFileTo == StorageOptions.AMAZON_S3 )
            || ( uploadBkpFileTo == StorageOptions.MS_AZURE ) );
   }
   
   /**
    * Reports only the target's location, e.g. "FTP Host=" followed by the host, with no user name
    * or key; NONE gives an empty string.
    */
   @Override
   public String toString()
   {
      StorageOptions selectedStorageOption = getSelectedStorageOption();
      if( selectedStorageOption == StorageOptions.FTP )
         return "FTP Host=" + getFtpHost();
      else if( selectedStorageOption == StorageOptions.AMAZON_S3 )
         return "S3 Bucket=" + getProperty( SysBkpFileStorageConfigParams.AMAZON_S3_BUCKET );
      else if( selectedStorageOption == StorageOptions.MS_AZURE )
         return "MS Azure=" + getProperty( SysBkpFileStorageConfigParams.MS_AZURE_CONTAINER );

      return "";
   }
}
