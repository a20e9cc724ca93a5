/*
 * Names each backup-storage setting: the key its value is stored under in properties and request
 * parameters, the label key shown to users, and whether it is stored encrypted. Fixed subsets
 * group the settings per storage option, and SysBkpFileStorageConfig picks one of them to decide
 * which settings to read from a request or write to a form.
 */
package com.rb.util.system;

import com.rb.util.core.Language;

import java.util.EnumSet;

public enum SysBkpFileStorageConfigParams
{
   FTP_SECURE_CONN_METHOD( "secureConnMethod", "Email_Secure_Connection_Mode" ),
   FTP_HOST_NAME( "url", "FTP_Host_Name" ),
   FTP_USER_NAME( "uname", "User_Name" ),
   FTP_PASSWORD( "pword", "Password" ),
   FTP_DIR_NAME( "dirName", "Remote_Directory" ),
   FTP_DISABLE_PASSIVE( "disablePassiveMode", "Disable_Passive_Mode" ),
   UPLOAD_BACKUP_FILE_TO( "uploadFileTo", "Upload_Backup_File_To" ),
   AMAZON_S3_ID( "s3id", "Amazon_S3_ID" ),
   AMAZON_S3_KEY( "s3key", "Amazon_S3_Key", true ),
   AMAZON_S3_BUCKET( "s3bucket", "Amazon_S3_Bucket" ),
   AMAZON_S3_DIR( "s3dir", "Amazon_S3_Path" ),
   MS_AZURE_ACCOUNT_NAME( "msAzureAccountName", "Account_Name" ),
   MS_AZURE_ACCOUNT_KEY( "msAzureAccountKey", "Account_Key", true ),
   MS_AZURE_CONTAINER( "msAzureContainer", "Container" ),
   BATCH_JOB_ID( "batchJobId", "Batch_Job_Id" );

   private String paramName;
   private String labelKey;
   /**
    * Set only by the three-argument constructor; AMAZON_S3_KEY and MS_AZURE_ACCOUNT_KEY are the
    * only constants that pass true.
    */
   private boolean isEncrypted;

   SysBkpFileStorageConfigParams(String paramName, String labelKey)
   {
      this.paramName = paramName;
      this.labelKey = labelKey;
      isEncrypted = false;
   }

   /**
    * Delegates first to the two-argument constructor, which sets the flag to false, then overrides
    * it.
    */
   SysBkpFileStorageConfigParams(String paramName, String labelKey, boolean isEncrypted)
   {
      this( paramName, labelKey );

      this.isEncrypted = isEncrypted;
   }

   public String getParamName()
   {
      return paramName;
   }

   public String getLabel( Language l )
   {
      // The Language must not be null; there is no empty-label fallback here.
      return l.s( labelKey );
   }

   public boolean isEncrypted()
   {
      return isEncrypted;
   }

   /**
    * Every set includes UPLOAD_BACKUP_FILE_TO so the chosen option is saved along with its
    * settings, and BATCH_JOB_ID appears only in the FTP set. These statics are initialized after
    * the constants, so each constant already exists when the sets are built.
    */
   private static EnumSet<SysBkpFileStorageConfigParams> NONE_PARAMS = EnumSet.of( UPLOAD_BACKUP_FILE_TO );
   private static EnumSet<SysBkpFileStorageConfigParams> AMAZON_S3_PARAMS = EnumSet.of( UPLOAD_BACKUP_FILE_TO, AMAZON_S3_ID, AMAZON_S3_KEY, AMAZON_S3_BUCKET, AMAZON_S3_DIR );
   private static EnumSet<SysBkpFileStorageConfigParams> FTP_PARAMS = EnumSet.of( FTP_SECURE_CONN_METHOD, UPLOAD_BACKUP_FILE_TO, FTP_HOST_NAME, FTP_USER_NAME, FTP_PASSWORD, FTP_DIR_NAME, FTP_DISABLE_PASSIVE, BATCH_JOB_ID );
   private static EnumSet<SysBkpFileStorageConfigParams> MS_AZURE_PARAMS = EnumSet.of( UPLOAD_BACKUP_FILE_TO, MS_AZURE_ACCOUNT_KEY, MS_AZURE_ACCOUNT_NAME, MS_AZURE_CONTAINER );

   /**
    * The getters hand out these shared sets themselves, not copies.
    */
   public static EnumSet<SysBkpFileStorageConfigParams> getNoneOptionParams()
   {
      return NONE_PARAMS;
   }

   public static EnumSet<SysBkpFileStorageConfigParams> getAmazonS3Params()
   {
      return AMAZON_S3_PARAMS;
   }

   public static EnumSet<SysBkpFileStorageConfigParams> getFtpParams()
   {
      return FTP_PARAMS;
   }

   public static EnumSet<SysBkpFileStorageConfigParams> getMsAzureParams()
   {
      return MS_AZURE_PARAMS;
   }
}
