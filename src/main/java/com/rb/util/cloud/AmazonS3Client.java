/*
 * Stores, reads, copies, lists and deletes a customer's byte objects in one Amazon S3 bucket
 * through the AWS SDK. initialize must run first: it checks the customer's credentials and bucket
 * and builds the SDK client, which every other method uses. Every key has the form "<customer
 * id>/<dirName>/<name>", built by getPrefix. If the bucket setting holds a folder,
 * formatBucketName splits it into a bucket and a base path on first use, and only the listing and
 * batch-delete calls add that base path. The SDK client applies a retry condition that logs each
 * retry it approves.
 */
package com.rb.util.cloud;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.retry.PredefinedRetryPolicies;
import com.amazonaws.retry.RetryPolicy;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.DeleteObjectsRequest.KeyVersion;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.MultiObjectDeleteException;
import com.amazonaws.services.s3.model.MultiObjectDeleteException.DeleteError;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.Log;
import com.rb.util.interfaces.ICustomer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class AmazonS3Client implements ICloudStorage
{
  private static final byte[] EMPTY  = new byte[0];

  private static final String  STORAGE_LOG = "storage";

  /**
   * Customer id set by initialize; it is the first segment of every key and appears in delete
   * error logs.
   */
  private long                 m_custId;

  private String               m_bucket;

  private String               m_s3Id;

  /**
   * Created in initialize. Any other method called before initialize has no client to use.
   */
  private AmazonS3             m_s3Client;

  // in case if S3 bucket refers to a folder instead of root of bucket
  // for example: bucket: a/b => bucket: a, base path: b/
  private String               m_basePath = null;

  /**
   * Retry condition used by the client's retry policy. It logs each retry it approves, along with
   * the request and the retry number counted from 1.
   */
  public static class TimeoutRetryCondition extends PredefinedRetryPolicies.SDKDefaultRetryCondition
  {
    @Override
    public boolean shouldRetry(final AmazonWebServiceRequest originalRequest, final AmazonClientException exception, final int retriesAttempted)
    {
      boolean shouldRetry = false;
      if( exception.getCause() instanceof SocketTimeoutException )
        shouldRetry = true;
      // The returned decision is the SDK default condition's answer for this request, exception
      // and retry count.
      shouldRetry = super.shouldRetry(originalRequest, exception, retriesAttempted);
      if( shouldRetry )
        Log.log(null, STORAGE_LOG, "Retrying request " + (originalRequest.toString()) + ". Retry number- " + (retriesAttempted + 1) + ".", exception);
      return shouldRetry;
    }
  }

  @Override
  public void initialize(final ICustomer cust, final String s3Id, final String s3Key, final String bucket) throws Exception
  {
    m_custId = cust.getId();
    m_bucket = bucket;
    if( m_bucket == null )
    {
      Log.log(cust, "main", CommonUtil.toPrettyString(cust), Log.LOG_DETAILS);
      throw new CloudException("S3bucket parameter not set");
    }
    m_s3Id = s3Id;
    if( m_s3Id == null )
    {
      Log.log(cust, "main", CommonUtil.toPrettyString(cust), Log.LOG_DETAILS);
      throw new CloudException("S3id parameter not set");
    }
    if( s3Key == null )
    {
      Log.log(cust, "main", CommonUtil.toPrettyString(cust), Log.LOG_DETAILS);
      throw new CloudException("S3key parameter not set");
    }
    ClientConfiguration clientConfiguration = new ClientConfiguration();
    // Up to 3 retries with the SDK default backoff, and the client configuration's retry limit is
    // honoured. Every request made through m_s3Client goes through TimeoutRetryCondition.
    clientConfiguration.setRetryPolicy(new RetryPolicy(new TimeoutRetryCondition(), PredefinedRetryPolicies.DEFAULT_BACKOFF_STRATEGY, 3, true));
    m_s3Client = new com.amazonaws.services.s3.AmazonS3Client(new BasicAWSCredentials(m_s3Id, s3Key),clientConfiguration);
  }

  @Override
  public void initialize(final ICustomer cust) throws Exception
  {
    // Reads the customer fields S3id, S3key and S3bucket. A null in any of them makes the overload
    // throw CloudException, with the checks running in the order bucket, id, key.
    initialize(cust, cust.getFieldString("S3id"), cust.getFieldString("S3key"), cust.getFieldString("S3bucket"));
  }

  @Override
  public String create(final String dirName, String suggestedName, final boolean doNotChangeName, final byte[] data, final boolean overwriteExistingFile) throws Exception
  {
    // Null or zero-length data uploads nothing and returns null, not a name.
    if( data == null || data.length == 0 )
      return null;

    String objectName = null;
    final String prefix = getPrefix(dirName);
    String fullName = null;
    if( !doNotChangeName )
    {
      // try to create a random object
      final String extension = FileUtil.getExtension(suggestedName);
      final StringBuilder buff = new StringBuilder();
      final ThreadLocalRandom random = ThreadLocalRandom.current();
      // Tries up to 10 random names and keeps the first one for which hasObject is false. Since
      // hasObject also reports false on any client error, a failed lookup counts as a free name.
      for( int k = 0; k < 10; k++ )
      {
        // The name is a random long in [0, Long.MAX_VALUE), a dot and the suggested name's
        // extension, for example "5120394857.png" for a suggested "logo.png".
        buff.append(random.nextLong(Long.MAX_VALUE)).append('.').append(extension);
        objectName = buff.toString();
        fullName = prefix + objectName;
        if( !hasObject(fullName) )
          break;
        fullName = null;
        buff.setLength(0);
      }
    }
    else
    {
      // just use names as is for upload
      // NOTE: the caller is responsible to ensure uniqueness of names
      objectName = formatObjectName(suggestedName);
      fullName = prefix + objectName;
      // If the object already exists and overwriting is off, the existing name is returned and no
      // upload is made.
      if( !hasObject(fullName) || overwriteExistingFile )
      {
        // we are ok
      }
      else
      {
        // we are done - the object already exists
        return objectName;
      }
    }

    // Reached only when all 10 random names were already taken.
    if( fullName == null )
      throw new CloudException("Cannot find name for new object");

    // When FileUtil gives no content type for the suggested name, the generic binary type is
    // stored instead.
    String contentType = FileUtil.getContentType(suggestedName);
    if( contentType == null )
      contentType = "application/octet-stream";

    final ObjectMetadata objectMetadata = new ObjectMetadata();
    // The exact length is set because the data is given as a stream. The SDK can then send it
    // without buffering it first to measure it.
    objectMetadata.setContentLength(data.length);
    objectMetadata.setContentType(contentType);
    try
    {
      m_s3Client.putObject(new PutObjectRequest(m_bucket, fullName, new ByteArrayInputStream(data), objectMetadata));
    }
    catch( Exception e )
    {
      Log.log(null, STORAGE_LOG, "\nError creating object - " + fullName + " inside bucket - " + m_bucket, Log.LOG_IMPORTANT);
      throw e;
    }
    return objectName;
  }

  @Override
  public void copy(final String dirName, final String destDirName, final String suggestedName) throws Exception
  {
    // The same name is used under both directory prefixes, and source and destination are in the
    // same m_bucket.
    final String sourceKey = getPrefix(dirName) + suggestedName;
    final String destKey = getPrefix(destDirName) + suggestedName;

    try
    {
      m_s3Client.copyObject(new CopyObjectRequest(m_bucket, sourceKey, m_bucket, destKey));
    }
    catch( Exception e )
    {
      Log.log(null, STORAGE_LOG, "Error copying from bucket - " + m_bucket + " key - " + sourceKey + " to bucket - " + m_bucket + " key - " + destKey, Log.LOG_IMPORTANT);
      throw e;
    }
  }

  @Override
  public byte[] get(final String dirName, String objectName) throws Exception
  {
    // A null name or one containing ".." gives null before any request is made. The name is then
    // flattened the same way as in create, so get finds objects that create stored.
    if( objectName == null || objectName.contains("..") )
      return null;
    objectName = formatObjectName(objectName);
    return get(getPrefix(dirName) + objectName);
  }

  private byte[] get(final String objectName) throws Exception
  {
    S3Object object = null;
    final String errMsg = "Error getting content of key - " + objectName + " from bucket - " + m_bucket;
    try
    {
      object = m_s3Client.getObject(new GetObjectRequest(m_bucket, objectName));
    }
    catch( Exception e )
    {
      Log.log(null, STORAGE_LOG, errMsg, Log.LOG_IMPORTANT);
      throw e;
    }
    // A null result from getObject is logged and turned into a RuntimeException carrying the same
    // message.
    if( object == null )
    {
      Log.log(null, STORAGE_LOG, errMsg, Log.LOG_IMPORTANT);
      throw new RuntimeException(errMsg);
    }
    final S3ObjectInputStream objectContent = object.getObjectContent();
    final long length = object.getObjectMetadata().getContentLength();
    // A declared length of zero closes the stream and returns the shared empty array, without
    // allocating anything.
    if( length == 0 )
    {
      objectContent.close();
      return EMPTY;
    }
    // The output buffer starts at the declared length, capped at 100 KB. An unknown length (-1)
    // uses the cap. The read chunk is at most 2048 bytes. For example, 500 bytes gives a 500-byte
    // buffer and chunk, while 1 MB gives 102400 and 2048.
    final int len = length != -1 && length <= 100 * 1024 ? (int) length : 100 * 1024;
    final ByteArrayOutputStream out = new ByteArrayOutputStream(len);
    final byte[] buf = new byte[len < 2048 ? len : 2048];
    try
    {
      // Try-with-resources closes the S3 stream even when a read fails.
      try( InputStream in = objectContent )
      {
        int read;
        while ((read = in.read(buf)) != -1)
          out.write(buf, 0, read);
      }
    }
    finally
    {
      out.close();
    }
    return out.toByteArray();
  }

  @Override
  public List<String> list(final String dirName) throws Exception
  {
    final String prefix = getPrefix(dirName);
    final ObjectListing listObjects = listObjects(prefix);
    final List<String> l = new ArrayList<>();

    // The listing's prefix includes any base path, so cutting that many characters off each key
    // leaves the bare object name.
    final int prefixLen = listObjects.getPrefix().length();
    for( final S3ObjectSummary objectSummary : listObjects.getObjectSummaries() )
    {
      final String objectName = objectSummary.getKey();
      l.add(objectName.substring(prefixLen));
    }
    return l;
  }

  private static final int MAX_KEYS = 512;

  /**
   * Makes one listing request, returning at most MAX_KEYS keys under the prefix. list,
   * deleteObjects and totalLengthPrefix all see only what this single page returns.
   */
  private ObjectListing listObjects(String prefix) throws Exception
  {
    try
    {
      // formatBucketName must run before m_basePath is read, because it is what sets m_basePath on
      // the first call.
      final String bucket = formatBucketName(m_bucket);
      if( m_basePath != null )
        prefix = m_basePath + prefix;
      return m_s3Client.listObjects(new ListObjectsRequest().withBucketName(bucket).withPrefix(prefix).withMaxKeys(MAX_KEYS));
    }
    catch( Exception e )
    {
      Log.log(null, STORAGE_LOG, "\nError listing objects from directory - " + prefix + " for bucket - " + m_bucket, Log.LOG_IMPORTANT);
      throw e;
    }
  }

  @Override
  public List<String> listBackupDirs(final String dirName) throws Exception
  {
    final String bucket = formatBucketName(m_bucket);
    String prefix = getPrefix(dirName);
    if( m_basePath != null )
      prefix = m_basePath + prefix;
    final List<String> list = new ArrayList<>();

    // With "/" as delimiter, S3 returns only the immediate sub-folders as common prefixes and not
    // every object under them.
    final ObjectListing objectList = m_s3Client.listObjects(new ListObjectsRequest().withBucketName(bucket).withPrefix(prefix).withDelimiter("/"));
    for( final String commonPrefix : objectList.getCommonPrefixes() )
    {
      final String summary = commonPrefix.substring(prefix.length());
      // The checks run in this order and the first substring match wins. For example, a folder
      // named "imagesdata" is reported as "images", and folders that match none of the checks are
      // left out.
      if( summary.contains("images") )
      {
        list.add("images");
      }
      else if( summary.contains("template") )
      {
        list.add("template");
      }
      else if( summary.contains("data") )
      {
        list.add("data");
      }
      else if( summary.contains("auth") )
      {
        list.add("auth");
      }
      else if( summary.contains("idp") )
      {
        list.add("idp");
      }
    }
    return list;
  }

  /**
   * Splits a bucket setting such as "a/b" into bucket "a" and base path "b/". A setting without a
   * slash is returned unchanged and leaves m_basePath null.
   */
  private String formatBucketName(String bucket)
  {
    int index;
    if( (index = bucket.indexOf("/")) != -1 )
    {
      // The base path is set only once, so later calls only remove the folder part.
      if( m_basePath == null )
        m_basePath = bucket.substring(index + 1) + "/";
      bucket = bucket.substring(0, index);
    }
    return bucket;
  }

  @Override
  public void delete(final String dirName, String objectName) throws Exception
  {
    // A null name makes delete a no-op, while a name containing ".." is rejected with an
    // exception.
    if( objectName == null )
      return;
    if( objectName.contains("..") )
      throw new RuntimeException("Invalid name for the object to be deleted.");
    objectName = formatObjectName(objectName);
    final String fullPath = getPrefix(dirName) + objectName;
    try
    {
      m_s3Client.deleteObject(new DeleteObjectRequest(m_bucket, fullPath));
    }
    catch( Exception e )
    {
      Log.log(null, STORAGE_LOG, "\nError deleting object - " + fullPath + " from bucket - " + m_bucket, Log.LOG_IMPORTANT);
      throw e;
    }
  }

  @Override
  public void deleteDir(final String dirName) throws Exception
  {
    deleteObjects(getPrefix(dirName));
  }

  @Override
  public void deleteAll() throws Exception
  {
    deleteObjects(getCustomerPrefix());
  }

  /**
   * Repeats list-then-batch-delete under the prefix until a listing is empty or returns fewer than
   * MAX_KEYS keys. For example, 1100 objects are deleted as 512, 512 and then 88, and the loop
   * stops after the last batch.
   */
  private void deleteObjects(final String prefix) throws Exception
  {
    List<KeyVersion> lKeys;
    ObjectListing listObjects;
    do
    {
      listObjects = listObjects(prefix);
      lKeys = new ArrayList<>();
      final List<S3ObjectSummary> objectSummaries = listObjects.getObjectSummaries();
      for( final S3ObjectSummary s3ObjectSummary : objectSummaries )
      {
        final KeyVersion keyVersion = new KeyVersion(s3ObjectSummary.getKey());
        lKeys.add(keyVersion);
      }
      try
      {
        if( !lKeys.isEmpty() )
        {
          // The bucket is passed through formatBucketName because the listed keys already carry
          // any base path.
          m_s3Client.deleteObjects(new DeleteObjectsRequest(formatBucketName(m_bucket)).withKeys(lKeys));
          if( lKeys.size() < MAX_KEYS )
            break;
        }
        else
          break;
      }
      catch( AmazonS3Exception e )
      {
        final StringBuilder sb = new StringBuilder();
        for( final KeyVersion keyVersion : lKeys )
          sb.append(keyVersion.getKey()).append(", ");

        Log.log(null, STORAGE_LOG, "\nError deleting keys - " + "\tBucket-" + m_bucket + "\tCustomer-" + m_custId, Log.LOG_IMPORTANT);
        Log.log(null, STORAGE_LOG, "\nNumber of Keys unable to delete- " + lKeys.size(), Log.LOG_IMPORTANT);
        Log.log(null, STORAGE_LOG, "\nKeys unable to delete- " + sb.toString(), Log.LOG_IMPORTANT);
        Log.log(null, STORAGE_LOG, e.getMessage(), Log.LOG_IMPORTANT);
        Log.log(null, STORAGE_LOG, "\nError Code - " + e.getErrorCode() + "\n Error Message - " + e.getErrorMessage() + "\n Additional Details - " + e.getAdditionalDetails(), Log.LOG_IMPORTANT);

        if( e instanceof MultiObjectDeleteException )
        {
          final MultiObjectDeleteException me = (MultiObjectDeleteException) e;
          Log.log(null, STORAGE_LOG, "\nNo. of objects successfully deleted = " + me.getDeletedObjects().size(), Log.LOG_IMPORTANT);
          Log.log(null, STORAGE_LOG, "\nNo. of objects failed to delete = " + me.getErrors().size(), Log.LOG_IMPORTANT);
          Log.log(null, STORAGE_LOG, "Printing error data...\n", Log.LOG_IMPORTANT);
          for( final DeleteError deleteError : me.getErrors() )
            Log.log(null, STORAGE_LOG, "Object Key: " + deleteError.getKey() + "\t" + deleteError.getCode() + "\t" + deleteError.getMessage() + "\n", Log.LOG_IMPORTANT);
        }
        throw e;
      }
    }
    while( true );
  }

  @Override
  public long totalLengthDir(final String dirName) throws Exception
  {
    return totalLengthPrefix(getPrefix(dirName));
  }

  @Override
  public long totalLength() throws Exception
  {
    return totalLengthPrefix(getCustomerPrefix());
  }

  /**
   * The sum covers only the sizes in a single listing page of up to MAX_KEYS objects.
   */
  private long totalLengthPrefix(final String prefix) throws CloudException, Exception
  {
    if( CommonUtil.isNull(prefix) )
      throw new CloudException("Directory name is empty");

    long size = 0;
    final ObjectListing listObjects = listObjects(prefix);
    final List<S3ObjectSummary> objectSummaries = listObjects.getObjectSummaries();
    for( final S3ObjectSummary s3ObjectSummary : objectSummaries )
      size += s3ObjectSummary.getSize();
    return size;
  }

  private String getCustomerPrefix()
  {
    return getCustomerPrefix(null);
  }

  /**
   * Returns "<custId>/" and, when a builder is given, appends the same text to it, for example
   * "42/".
   */
  private String getCustomerPrefix(final StringBuilder sb)
  {
    if( sb != null )
      sb.append(m_custId).append('/');
    return String.valueOf(m_custId) + '/';
  }

  /**
   * Builds "<custId>/<dirName>/", for example "42/data/" for customer 42 and directory "data".
   */
  private String getPrefix(final String dirName)
  {
    final StringBuilder buff = new StringBuilder();
    getCustomerPrefix(buff);
    buff.append(dirName).append('/');
    return buff.toString();
  }

  /**
   * Fetches the object and reports true if the fetch succeeds. Any AmazonClientException gives
   * false, so a missing key and a failed request look the same.
   */
  public boolean hasObject(final String objectName)
  {
    try
    {
      // abort drops the connection without reading the object's body, because only the fact that
      // the fetch succeeded is needed.
      m_s3Client.getObject(new GetObjectRequest(m_bucket, objectName)).getObjectContent().abort();
      return true;
    }
    catch( final AmazonClientException e )
    {
      return false;
    }
  }

  private String formatObjectName(String objectName)
  {
    objectName = objectName.replace('/', '_');
    objectName = objectName.replace('\\', '_');
    return objectName;
  }
}
