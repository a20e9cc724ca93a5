/*
 * Integer codes for the cloud storage types; CLOUD_AWS shares S3's value.
 */
package com.rb.util.cloud;

public interface ICloudConst
{
  int CLOUD_ROLLBASE = 0;

  int CLOUD_S3 = 1;

  int CLOUD_AZURE = 2;

  int CLOUD_AWS = CLOUD_S3;

}
