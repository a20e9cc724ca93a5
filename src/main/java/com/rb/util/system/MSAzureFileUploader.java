/*
 * Uploads a backup file to a Microsoft Azure blob container named in the backup storage config.
 * uploadFile builds a connection string from the configured account name and key, gets the
 * container or creates it, and streams the file into a block blob named by fileName.
 */
package com.rb.util.system;

import com.microsoft.windowsazure.services.blob.client.CloudBlobClient;
import com.microsoft.windowsazure.services.blob.client.CloudBlobContainer;
import com.microsoft.windowsazure.services.blob.client.CloudBlockBlob;
import com.microsoft.windowsazure.services.core.storage.CloudStorageAccount;

import java.io.File;
import java.io.FileInputStream;

public class MSAzureFileUploader extends AbstractExternalFileUploader {

	public MSAzureFileUploader(SysBkpFileStorageConfig cfg) {
		super(cfg);
	}

	@Override
	public void uploadFile(File zipFile, String fileName) throws Exception {

		String storageConnectionString = "DefaultEndpointsProtocol=https;" + "AccountName="
				+ cfg.getProperty(SysBkpFileStorageConfigParams.MS_AZURE_ACCOUNT_NAME) + ";" + "AccountKey="
				+ cfg.getProperty(SysBkpFileStorageConfigParams.MS_AZURE_ACCOUNT_KEY);

		 CloudStorageAccount storageAccount =
		 CloudStorageAccount.parse(storageConnectionString);
		
		 CloudBlobClient blobClient = storageAccount.createCloudBlobClient();
		
		 CloudBlobContainer container = blobClient.getContainerReference(
		 cfg.getProperty(SysBkpFileStorageConfigParams.MS_AZURE_CONTAINER));
		
		 // Creating the container when it is missing lets the first upload work without any prior
		 // setup.
		 container.createIfNotExist();
		
		 CloudBlockBlob blob = container.getBlockBlobReference(fileName);
		 // The file length is passed as the blob size, and try-with-resources closes the stream
		 // even when the upload throws.
		 try (FileInputStream in = new FileInputStream(zipFile)) {
			 blob.upload(in, zipFile.length());
		 }

	}
	
	@Override
	public String toString() {
		return "Microsoft Azure Container " + cfg.getProperty(SysBkpFileStorageConfigParams.MS_AZURE_CONTAINER);
	}

}
