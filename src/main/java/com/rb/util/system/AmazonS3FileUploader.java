/*
 * Uploads a backup file to the S3 bucket named in the storage config, under a key formed from the
 * configured directory and the file name. Each upload builds a new client from the configured ID
 * and key.
 */
package com.rb.util.system;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.retry.PredefinedRetryPolicies;
import com.amazonaws.retry.RetryPolicy;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.Upload;
import com.rb.util.core.CommonUtil;

import java.io.File;

/**
 * Upload File to S3
 */
public class AmazonS3FileUploader extends AbstractExternalFileUploader
{

  /*-------------------- Constructor --------------------*/
  public AmazonS3FileUploader(SysBkpFileStorageConfig sysBkpFileStorageConfig)
  {
    super(sysBkpFileStorageConfig);
  }

  /*-------------------- Public Methods  --------------------*/
  @Override
  public void uploadFile(File zipFile, String fileName) throws Exception
  {
    TransferManager manager = new TransferManager(getAmazonS3Client());
    try
    {
      Upload upload = manager.upload(cfg.getProperty(SysBkpFileStorageConfigParams.AMAZON_S3_BUCKET), getKey(fileName), zipFile);
      // Blocks until the transfer finishes; a failed upload surfaces here as an exception.
      upload.waitForCompletion();
    }
    finally
    {
      // Runs on success and on failure alike, releasing the manager's threads and its client.
      manager.shutdownNow();
    }
  }
  
  /*-------------------- Private Methods  --------------------*/
  private String getKey(String fileName)
  {
    String dir = cfg.getProperty(SysBkpFileStorageConfigParams.AMAZON_S3_DIR);
    
    // With a null or empty directory, the key is just the file name joined onto an empty path.
    String path = "";
    if(!CommonUtil.isNull(dir))
      path = dir;
       
    path = CommonUtil.concatURI(path, fileName);
    
    return path;
  }

  private AmazonS3Client getAmazonS3Client() throws Exception
  {
    ClientConfiguration clientConfiguration = new ClientConfiguration();
    // Retries on the shared timeout condition with the default backoff, up to three times.
    clientConfiguration.setRetryPolicy(new RetryPolicy(new com.rb.util.cloud.AmazonS3Client.TimeoutRetryCondition(), PredefinedRetryPolicies.DEFAULT_BACKOFF_STRATEGY, 3, true));
    return new AmazonS3Client(new BasicAWSCredentials(cfg.getProperty(SysBkpFileStorageConfigParams.AMAZON_S3_ID), cfg.getProperty(SysBkpFileStorageConfigParams.AMAZON_S3_KEY)), clientConfiguration);
  }
  
  @Override
  public String toString()
  {
    // getKey("") gives the directory part alone.
    return "Amazon S3  bucket " + cfg.getProperty(SysBkpFileStorageConfigParams.AMAZON_S3_BUCKET) + ":" + getKey("");
  }

}
