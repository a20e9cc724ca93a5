/*
 * Stores, reads, lists and deletes customer objects in Azure blob storage behind the ICloudStorage
 * interface. initialize must run first: it splits an optional container prefix off the account
 * name and builds the blob client that every other method uses. Each dirName is split by
 * formatDirName into a container name, prefixed with m_prefix, and a blob-name prefix for a
 * virtual subfolder; getContainer creates the container on demand. Listing, deleting a directory
 * and summing sizes all go through listDir, which walks blobs recursively and hands each one to a
 * ListBlobOperation callback that builds the result.
 */
package com.rb.util.cloud;

import com.microsoft.windowsazure.services.blob.client.CloudBlob;
import com.microsoft.windowsazure.services.blob.client.CloudBlobClient;
import com.microsoft.windowsazure.services.blob.client.CloudBlobContainer;
import com.microsoft.windowsazure.services.blob.client.CloudBlobDirectory;
import com.microsoft.windowsazure.services.blob.client.CloudBlockBlob;
import com.microsoft.windowsazure.services.blob.client.ListBlobItem;
import com.microsoft.windowsazure.services.core.storage.CloudStorageAccount;
import com.rb.util.core.FileUtil;
import com.rb.util.interfaces.ICustomer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * This is a proxy class for operations with storage Azure Storage System
 * 
 * @see ICloudStorage 
 */
public final class MsAzureProxy implements ICloudStorage {
	private long m_custId;
	/**
	 * Container-name prefix taken from the account name and already passed through formatPrefix;
	 * empty when the account name has no slash after its first character.
	 */
	private String m_prefix;
	/**
	 * Client built by initialize and null until then, so every storage call needs initialize to
	 * have run first.
	 */
	private CloudBlobClient m_blobClient;

	@Override
	public void initialize(final ICustomer cust)  throws Exception  {
		// Reads the account name and key from the customer's S3id and S3key fields and passes an
		// empty bucket.
		initialize(cust, cust.getFieldString("S3id"),
			cust.getFieldString("S3key"), "");    			
	}
	
	@Override
	public void initialize(final ICustomer cust, 
	                       final String accountName,
	                       final String accountKey, 
	                       final String bucket) throws Exception {
		m_custId = cust.getId();
		String m_accountName = accountName;
		if (m_accountName == null) {
			throw new CloudException("S3id parameter not set");			
		}
		String m_accountKey = accountKey;
		if (m_accountKey == null) {
			throw new CloudException("S3key parameter not set");			
		}
		
		// account name may carry a container prefix after a slash
		m_prefix = "";
		// Only a slash after the first character splits: "acct/My Co" gives account "acct" and
		// prefix "my-co", while "/x" stays whole as the account name.
		int index = m_accountName.indexOf("/");
		if (index>0) {
			m_prefix = formatPrefix(m_accountName.substring(index+1));
			m_accountName = m_accountName.substring(0,index);
		}
		
		// Include the connection string in your application to get
		// the storage account credentials.
		final String storageConnectionString =
			"DefaultEndpointsProtocol=https;AccountName=" + m_accountName + ";AccountKey=" + m_accountKey ;

		// Retrieve the storage account from the connection string.
		final CloudStorageAccount storageAccount =
			CloudStorageAccount.parse(storageConnectionString);

		// Create the blob client.
		m_blobClient = storageAccount.createCloudBlobClient();
	} 
	
	@Override
	public String create(String dirName, String suggestedName, boolean doNotChangeName, 
	                     byte[] data, boolean overwriteExistingFile) throws Exception {
		// Null or empty data creates nothing and returns null, so copy of an unreadable source
		// writes nothing.
		if (data == null || data.length == 0) {
			return null;
		}
		
		// For example, "data/node1" selects container m_prefix + "data" and blob-name prefix
		// "node1/".
		final String[] dirNameAndObjPrefix = formatDirName(dirName);
		dirName = dirNameAndObjPrefix[0];
		final String prefix = dirNameAndObjPrefix[1];
		CloudBlobContainer container = getContainer(dirName);

		String objectName = null;
		
		// find name of new blob		
		if (!doNotChangeName) {
			final String extension = FileUtil.getExtension(suggestedName);			
			final ThreadLocalRandom random = ThreadLocalRandom.current();
			
			// select a artificial name for blob
			for (int k=0; k<10; k++) {
				StringBuilder buff2 = new StringBuilder();
				buff2.append(prefix).append("az_");
				buff2.append(random.nextLong(Long.MAX_VALUE)).append('.').append(extension);
				objectName = buff2.toString();
				if (!hasBlob(container, objectName)) {
					break;
				}
				objectName = null;	
			}
		}
		else {
			// Slashes in the suggested name become underscores so the blob stays directly under
			// the subfolder prefix. If the blob already exists and overwriteExistingFile is false,
			// its name is returned without uploading.
			objectName = prefix + formatObjectName(suggestedName);
			if (hasBlob(container, objectName) && !overwriteExistingFile) {
				return objectName; // if file with suggestedName already
				//exists and overwriteExistingFile is false
			}
		}
		if (objectName == null) {
			throw new CloudException("Cannot find name for new object");
		}

		// store data to azure cloud
        // Create or overwrite the blob with contents entered
		CloudBlockBlob blob = container.getBlockBlobReference(objectName);
		blob.upload(new ByteArrayInputStream(data), data.length);			
		// The returned name includes the subfolder prefix, e.g. "node1/az_42.png", not just the
		// file part.
		return blob.getName();
	}
	
	@Override
	public byte[] get(String dirName, String objectName) throws Exception  {		
		// Names containing ".." are refused with null rather than an exception.
		if (objectName == null || objectName.contains("..")) {
			return null;
		}
		// The name is flattened before the subfolder prefix is added, so "a/b" under "data/node1"
		// reads blob "node1/a_b" in container m_prefix + "data".
		objectName = formatObjectName(objectName);
		final String[] dirNameAndObjPrefix = formatDirName(dirName);
		dirName = dirNameAndObjPrefix[0];
		objectName = dirNameAndObjPrefix[1] + objectName;
		
		CloudBlobContainer container = getContainer(dirName);
		CloudBlockBlob blob = container.getBlockBlobReference(objectName);				
		if (blob == null) {
			throw new CloudException("Object " + objectName + " not found on " + dirName);
		}
		
		try {
			// The 100 KB initial capacity is only a starting size; the stream grows for larger
			// blobs.
			ByteArrayOutputStream out = new ByteArrayOutputStream(100*1024);
			blob.download(out);
			out.close();
			return out.toByteArray();
		}
		catch (Exception ex) {
			throw new CloudException("Error downloading object " + objectName + 
				" from " + dirName + ": " + ex.getMessage());
		}
	}
	
	@Override
	public List<String> list(String dirName) throws Exception  {
		// Collects blob names with the subfolder prefix removed; blobs in deeper virtual folders
		// keep the rest of their path, e.g. "node1/sub/x.png" lists as "sub/x.png".
		ListBlobOperation<List<String>> oper = new ListBlobOperation<List<String>>() {
			List<String> listOfName = new ArrayList<>();
		
			@Override
			public void processBlob(CloudBlob b, String prefix) throws Exception {
				listOfName.add(b.getName().substring(prefix.length()));		
			}

			@Override
			public List<String> getResultObj() {
				return listOfName;
			}			
		};
		listDir(dirName, oper);
		return oper.getResultObj();
	}
	
	/**
	 * List backups by their names
	 * 
	 * @param dirName directory name
	 * @return list of backup names 
	 */
	@Override
	public List<String> listBackupDirs(String dirName) throws Exception  {
		final String[] dirNameAndObjPrefix = formatDirName(dirName);
		dirName = dirNameAndObjPrefix[0];
		final String prefix = dirNameAndObjPrefix[1];
		
		List<String> list = new ArrayList<>();
		// Unlike getContainer, this only looks the container up and never creates it, so a missing
		// container yields an empty list.
		CloudBlobContainer container = m_blobClient.getContainerReference(m_prefix + dirName);
		if (container == null || !container.exists()) {
			return list;
		}
		// Lists only the level directly under the prefix, so CloudBlobDirectory entries are the
		// immediate virtual subfolders; plain blobs are skipped.
		Iterable<ListBlobItem> listBlobs = container.listBlobs(prefix);
		for (ListBlobItem blob : listBlobs) {
			// Subfolders matching none of the keywords, such as "backup" or "tmp", are left out,
			// and two folders matching the same keyword both add it, so the list can hold
			// duplicates.
			if (blob instanceof CloudBlobDirectory) {
				CloudBlobDirectory cloudBlobDirectory = (CloudBlobDirectory) blob;
				// A virtual directory's path ends with a slash, so the search below starts before
				// that trailing slash to find the one in front of the folder name.
				String s = cloudBlobDirectory.getUri().getPath();
				s = s.substring(s.lastIndexOf('/', s.length() - 2) + 1); // immediate subfolder, e.g. "data/"
				// Matching is by substring on the subfolder's own name. The first keyword that
				// matches, in this order, wins.
				if (s.contains("images")) {
					list.add("images");
				} else if (s.contains("template")) {
					list.add("template");
				} else if (s.contains("data")) {
					list.add("data");
				} else if (s.contains("auth")) {
					list.add("auth");
				} else if (s.contains("idp")) {
					list.add("idp");
				}
			}
		}
		return list;
	}
	
	private List<String> listDir(String dirName, ListBlobOperation<?> oper) throws Exception {
		List<String> l = new ArrayList<>();
		final String[] dirNameAndObjPrefix = formatDirName(dirName);
		dirName = dirNameAndObjPrefix[0];
		final String prefix = dirNameAndObjPrefix[1];
		CloudBlobContainer container = getContainer(dirName);
		Iterable<ListBlobItem> listBlobs = container.listBlobs(prefix);
		listBlobs(l, prefix, listBlobs, oper);
		return l;
	}
	
	private void listBlobs(List<String> l, final String prefix, 
	                       Iterable<ListBlobItem> listBlobs, 
	                       ListBlobOperation<?> oper) throws Exception {
		if (listBlobs == null) {
			return;
		}
		// Recursion descends into each virtual directory so oper sees every blob at any depth; the
		// same top-level prefix is passed down, so callbacks strip only that part of the name.
		for (ListBlobItem blob : listBlobs) {
			if (blob instanceof CloudBlobDirectory) {
				CloudBlobDirectory cloudBlobDirectory = (CloudBlobDirectory) blob;
				Iterable<ListBlobItem> childItems = cloudBlobDirectory.listBlobs();
				listBlobs(l, prefix, childItems, oper);
			} else if (blob instanceof CloudBlob) {
				CloudBlob cloudBlob = (CloudBlob) blob;
				// With a null oper the walk visits blobs but does nothing with them.
				if (oper != null) {
					oper.processBlob(cloudBlob, prefix);
				}
			}
		}
	}
	
	@Override
	public void delete(String dirName, String objectName) throws Exception  {
		if (objectName == null) {
			return;
		}
		
		// The same flattening and prefixing as get, so delete targets exactly the blob get would
		// read; a missing blob is silently ignored.
		objectName = formatObjectName(objectName);
		final String[] dirNameAndObjPrefix = formatDirName(dirName);
		dirName = dirNameAndObjPrefix[0];
		objectName = dirNameAndObjPrefix[1] + objectName;
		
		CloudBlobContainer container = getContainer(dirName);
		CloudBlockBlob blob = container.getBlockBlobReference(objectName);

		if (blob != null && blob.exists()) {
			blob.delete();
		}
	}
	
	@Override
	public void deleteAll() throws Exception {
		// Empties the seven fixed directories one after another; because listDir goes through
		// getContainer, a missing container is created before being found empty.
		deleteDir("data");
		deleteDir("images");
		deleteDir("template");
		deleteDir("backup");
		deleteDir("auth");
		deleteDir("idp");
		deleteDir("tmp");
	}
	
	@Override
	public long totalLength() throws Exception {
		// Sums the same seven directories as deleteAll; each totalLengthDir call creates its
		// container if it was missing.
		long size = 0;
		size += totalLengthDir("data");
		size += totalLengthDir("images");
		size += totalLengthDir("template");
		size += totalLengthDir("backup");
		size += totalLengthDir("auth");
		size += totalLengthDir("idp");
		size += totalLengthDir("tmp");
		return size;
	}
	
	/**
	 * Get CloudBlobContainer object by name, creating it if it does not exist
	 * 
	 * @param dirName directory name
	 * @return container object
	 */
	private CloudBlobContainer getContainer(final String dirName) throws Exception {
		// No separator is inserted: m_prefix "my-co" and dirName "data" give container
		// "my-codata".
		final String containerName = m_prefix + dirName;
		final CloudBlobContainer container = m_blobClient.getContainerReference(containerName);
		container.createIfNotExist();
		return container;
	}
	
	private boolean hasBlob(final CloudBlobContainer container, final String blobName) throws Exception {
		CloudBlockBlob blob = container.getBlockBlobReference(blobName);
		return (blob != null && blob.exists());
	}
	
	/**
	 * Function formats name of object by changing '/' on '_'
	 * It will use to prevent saving objects to another directories
	 * 
	 * @param objectName name of object
	 * @return name that fits to storages
	 */
	private String formatObjectName(String objectName) {
		// Both slash kinds become underscores: "a/b\c" becomes "a_b_c".
		objectName = objectName.replace('/', '_');
		objectName = objectName.replace('\\', '_');
		return objectName;
	}
	
	/**
	 * Function formats prefix for azure storage requirements
	 * 
	 * @param prefix prefix for storage
	 * @return formatted prefix
	 */
	public String formatPrefix(String prefix) {
		if (prefix == null) {
			return "";
		}
		// Only the first 16 characters are examined; letters and digits are kept and each run of
		// other characters becomes one '-'. Starting lastChar at '-' drops leading separators, so
		// "_My Co.!" becomes "my-co-".
		prefix = prefix.toLowerCase();
		StringBuilder buff = new StringBuilder();
		int m = Math.min(prefix.length(), 16);
		char lastChar = '-';
		for (int k=0; k<m; k++) {
			char ch = prefix.charAt(k);
			if (('a'<=ch && ch<='z') || ('0'<=ch && ch<='9')) {
				buff.append(ch);
				lastChar = ch;
			}
			else if (lastChar != '-') {
				buff.append('-');
				lastChar = '-';
			}
		}
		return buff.toString();
	}
	
	@Override
	public void copy(String dirName, String destDirName, String suggestedName) throws Exception {
		// The copy passes through memory: the source is downloaded whole, then written under the
		// same flattened name with doNotChangeName true and overwrite false, so an existing
		// destination blob is left as it is.
		byte[] bs = get(dirName, suggestedName);
		create(destDirName, suggestedName, true, bs, false);		
	}
	
	@Override
	public void deleteDir(String dirName) throws Exception {
		// Each blob found at any depth under the directory is deleted one by one; the container
		// itself is not deleted.
		listDir(dirName, new ListBlobOperation<String>() {

			@Override
			public void processBlob(CloudBlob b, String prefix) throws Exception {
				b.deleteIfExists();				
			}

			@Override
			public String getResultObj() {
				return null;
			}			
		});
	}
	
	@Override
	public long totalLengthDir(String dirName) throws Exception {
		// Adds each blob's length from its listed properties; an empty directory gives 0.
		ListBlobOperation<Long> sizeOper = new ListBlobOperation<Long>() {			
			private Long length = 0L;
		
			@Override
			public void processBlob(CloudBlob b, String prefix) throws Exception {
				length += b.getProperties().getLength();						
			}

			@Override
			public Long getResultObj() {
				return length;
			}			
		};
		listDir(dirName, sizeOper);
		return sizeOper.getResultObj(); 
	}
	
	/**
	 * This function formats directory name to compatible the cloud storage requirements
	 * 
	 * @param dirName the source directory name
	 * @return formatted directory name
	 */
	private String[] formatDirName(final String dirName) {
		// Returns {container name, blob-name prefix}: "data/node1" gives {"data", "node1/"},
		// "data" gives {"data", ""}, and null gives {"", ""}. Only the first slash splits, so
		// "data/a/b" gives prefix "a/b/", and a leading slash does not split.
		final String[] dirNameAndObjPrefix = { "", "" };
		if (dirName != null) {
			if (dirName.indexOf("/")>0) { // definitely not the first symbol in the string
				// it may be that dirName has style block/node
				dirNameAndObjPrefix[0] = dirName.substring(0, dirName.indexOf("/"));
				dirNameAndObjPrefix[1] = dirName.substring(dirName.indexOf("/")+1) + "/";
			}
			else {
				dirNameAndObjPrefix[0] = dirName;
				dirNameAndObjPrefix[1] = "";
			}
		}
		return dirNameAndObjPrefix;
	}
	
	//*****************************************************************************
	//********                internal class to operate blobs                   ***
	//*****************************************************************************
	
	private static interface ListBlobOperation<T> {
		/**
		 * Called once for each blob the walk finds, with the blob-name prefix the listing started
		 * from.
		 */
		public void processBlob(CloudBlob b, String prefix) throws Exception;
		
		/**
		 * Read after listDir returns to obtain the accumulated result.
		 */
		public T getResultObj();
	}
}
