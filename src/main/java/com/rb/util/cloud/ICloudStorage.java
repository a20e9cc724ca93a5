package com.rb.util.cloud;

import com.rb.util.interfaces.ICustomer;

import java.util.List;

/**
 * Object store for one customer; directory names are relative to that customer's area.
 */
public interface ICloudStorage
{
  // initialize cloud connection based on customer parameters
  void initialize(ICustomer cust) throws Exception;

  // create object in dirName on cloud. If 'doNotChangeName' is false, generate random name. Else insist on 'suggestedName'
  String create(String dirName, String suggestedName, boolean doNotChangeName, byte[] data, boolean overwriteExistingFile) throws Exception;

  /**
   * Copies object 'suggestedName' from dirName to destDirName under the same name.
   */
  void copy(String dirName, String destDirName, String suggestedName) throws Exception;

  byte[] get(String dirName, String objectName) throws Exception;

  /**
   * Returns object names in dirName, relative to that folder.
   */
  List<String> list(String dirName) throws Exception;

  /**
   * Returns names of backup subfolders found under dirName.
   */
  List<String> listBackupDirs(String dirName) throws Exception;

  // delete object named 'objectName' from 'dirName' folder on cloud
  void delete(String dirName, String objectName) throws Exception;

  // delete all objects from all dirs inside main folder on cloud
  void deleteAll() throws Exception;

  // return length of all objects in bytes including backup files
  long totalLength() throws Exception;

  // delete all objects from 'dirName' folder on cloud
  void deleteDir(String dirName) throws Exception;

  // return length of all objects inside 'dirName' folder on cloud
  long totalLengthDir(String dirName) throws Exception;

  // initialize cloud connection based on given values
  void initialize(ICustomer cust, String s3Id, String s3Key, String bucket) throws Exception;
}
