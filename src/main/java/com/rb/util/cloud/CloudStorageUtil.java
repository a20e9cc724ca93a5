/*
 * Helpers that move whole folders of objects through an ICloudStorage, which is used for backup
 * and restore. Cloud-to-cloud copies, uploads from local folders and re-encrypting copies of data
 * objects all work by calling list, then get or copy, then create on the storage. Per-file
 * failures in the local-upload and data-copy helpers are logged and skipped, so one bad file does
 * not stop the rest. writeCloudBackupDirToZip streams five fixed backup sub-folders into a zip and
 * returns the number of payload bytes written. Only S3 and Azure cloud types count as supporting
 * this backup.
 */
package com.rb.util.cloud;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.Log;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.CompressionEngine;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CloudStorageUtil
{
  // Copies all the files of source directory to destination directory on cloud storage
  public static void copyDir(final ICloudStorage cloudStorage, final String srcDir, final String destDir) throws Exception
  {
    final List<String> srcList = cloudStorage.list(srcDir);
    if( srcList != null )
    {
      for( final String srcFile : srcList )
        cloudStorage.copy(srcDir, destDir, srcFile);
    }
  }

  // @returns true if copying is successful, false otherwise.
  public static boolean copyFromLocalDir(final ICustomer cust, final ICloudStorage destCloudStorage, final File srcDir, final String destDir)
  {
    // A folder that cannot be listed or is empty gives false without any upload.
    final File[] files = srcDir.listFiles();
    if( files == null )
      return false;
    if( files.length == 0 )
      return false;

    boolean results = false;
    for( final File f : files )
    {
      if( !f.exists() )
        continue;

      // Sub-folders are descended only when the source folder itself is named "data". Their files
      // are flattened into destDir by copyFromLocalSubDir.
      if( f.isDirectory() && "data".equals(srcDir.getName()) )
        results = copyFromLocalSubDir(cust, destCloudStorage, f, destDir) || results; // data/<user/folder>
      else
        try
        {
          final String fileName = f.getName();
          final byte[] data = FileUtil.readFile(f);
          // The file name is kept as is, and an existing object with that name is overwritten.
          destCloudStorage.create(destDir, fileName, true, data, true);
          if( !results )
            results = true;
        }
        catch( final Exception ex )
        {
          Log.log(cust, "restore", "Error moving file " + f + " from local filesystem to cloud", ex);
        }
    }
    return results;
  }

  public static boolean copyFromLocalSubDir(final ICustomer cust, final ICloudStorage destCloudStorage, final File srcDir, final String destDir)
  {
    final File[] files = srcDir.listFiles();
    if( files == null )
      return false;
    if( files.length == 0 )
      return false;

    boolean results = false;
    for( final File f : files )
    {
      if( !f.exists() || f.isDirectory() )
        continue;
      try
      {
        final String srcDirName = srcDir.getName();
        final String fileName = srcDirName + "_" + f.getName();
        final byte[] data = FileUtil.readFile(f);
        destCloudStorage.create(destDir, fileName, true, data, true);
        if( !results )
          results = true;
      }
      catch( final Exception ex )
      {
        Log.log(cust, "restore", "Error moving file " + f + " from local filesystem to cloud", ex);
      }
    }
    return results;
  }

  public static void copyDataDir(final ICustomer cust, final ICloudStorage cloudStorage, final String srcDir, final String destDir, final List<String[]> fileInfo, final boolean backup) throws Exception
  {
    final List<String> srcList = cloudStorage.list(srcDir);
    if( srcList != null )
    {
      for( final String srcFile : srcList )
      {
        // fileInfo rows are {name, encryption mode}. A listed object without a matching row is
        // copied byte for byte, with no decryption.
        final Optional<String[]> optional = fileInfo == null ? Optional.empty() : fileInfo.stream().filter(x -> Objects.equals(x[0], srcFile)).findAny();
        if( !optional.isPresent() )
        {
          cloudStorage.copy(srcDir, destDir, srcFile);
          continue;
        }
        final String[] info = optional.get();
        final String encryptionMode = info.length > 1 ? info[1] : null;
        // rawData from cloudstorage is in encrypted form
        try
        {
          final byte[] rawData = cloudStorage.get(srcDir, srcFile);
          // The stored bytes are decrypted with the row's mode, which is null when the row has
          // only a name. They are then re-encrypted: with the forced embedded AES-128 form for a
          // backup, or otherwise with the default encrypt, whose first result element holds the
          // bytes.
          final byte[] rawDataProcessed = CompressionEngine.decrypt(rawData, encryptionMode);
          final byte[] rawDataFinal;
          if( backup )
            rawDataFinal = CompressionEngine.encryptAES128ForceEmbedded(rawDataProcessed);
          else
          {
            final Object[] arr = CompressionEngine.encrypt(rawDataProcessed);
            rawDataFinal = (byte[]) arr[0]; 
          }
          // The re-encrypted bytes are stored under the same name in destDir, overwriting any
          // existing object.
          cloudStorage.create(destDir, srcFile, true, rawDataFinal, true);
        }
        catch( final Exception ex )
        {
          if( backup )
            Log.log(cust, "backup", "\nWARNING: Error moving file " + srcFile + " on cloud from data to backup folder.\n" + "This file is not available in backup zip.\n" + "Recover this file manually.", ex);
          else
            Log.log(cust, "restore", "\nWARNING: Error moving file " + srcFile + " from local filesystem to cloud.\n" + "This file is not restored.\n" + "Recover this file manually.", ex);
        }
      }
    }
  }

  public static long writeCloudBackupDirToZip(final ICloudStorage cloudStorage, final String cloudBkpDirName, final ZipOutputStream zout) throws Exception
  {
    // Reads "backup/<name>/images", "data", "template", "auth" and "idp" in that order, each of
    // which becomes a top-level folder in the zip.
    final String bkpDir = "backup/" + cloudBkpDirName + "/";
    long bytes = writeCloudDirToZip(cloudStorage, bkpDir, "images", zout);
    bytes += writeCloudDirToZip(cloudStorage, bkpDir, "data", zout);
    bytes += writeCloudDirToZip(cloudStorage, bkpDir, "template", zout);
    bytes += writeCloudDirToZip(cloudStorage, bkpDir, "auth", zout);
    bytes += writeCloudDirToZip(cloudStorage, bkpDir, "idp", zout);
    return bytes;
  }

  // Only CLOUD_S3 and CLOUD_AZURE support cloud storage backup
  public static boolean isCloudStorageBackupSupported(final ICustomer cust)
  {
    // A null customer gives false.
    return cust == null ? false : CommonUtil.inArgs(cust.getCloudType(), new int[] { ICloudConst.CLOUD_S3, ICloudConst.CLOUD_AZURE });
  }

  private static long writeCloudDirToZip(final ICloudStorage cloudStorage, final String bkpDir, final String dirName, final ZipOutputStream zout) throws Exception
  {
    long bytesLen = 0;
    final String prefix = bkpDir + dirName;
    final List<String> list = cloudStorage.list(prefix);
    if( list != null )
    {
      // A folder entry is written only when the listing has files, so empty cloud folders leave no
      // trace in the zip.
      if( list.size() > 0 )
        zout.putNextEntry(new ZipEntry(dirName + "/"));
      for( final String file : list )
      {
        // Every listed file gets its own entry, including empty files. Only non-empty content is
        // written and counted in the returned byte total.
        zout.putNextEntry(new ZipEntry(dirName + "/" + file));
        final byte[] bytes = cloudStorage.get(prefix, file);
        if( bytes.length > 0 )
        {
          zout.write(bytes, 0, bytes.length);
          zout.flush();
          bytesLen += bytes.length;
        }
      }
    }
    return bytesLen;
  }
}
