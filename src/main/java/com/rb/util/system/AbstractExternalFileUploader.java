package com.rb.util.system;

import java.io.File;

/**
 * Base class for uploading files to external storage
 */
public abstract class AbstractExternalFileUploader
{
  /*-------------------- Attributes --------------------*/
  protected SysBkpFileStorageConfig cfg = null;

  /*-------------------- Constructor --------------------*/

  public AbstractExternalFileUploader(SysBkpFileStorageConfig cfg)
  {
    this.cfg = cfg;
  }

  /*-------------------- Abstract Methods --------------------*/
  public abstract void uploadFile(File f, String fileName) throws Exception;
  
  /**
   * Subclasses must describe the upload destination, e.g. the bucket and path.
   */
  @Override
  public abstract String toString();
}
