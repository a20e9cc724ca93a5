package com.rb.util.cloud;

import com.rb.util.core.FileUtil;
import com.rb.util.interfaces.ICustomer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a factory class for implementation of $ICloudStorage
 */
public final class StorageFactory {
	// map for storing instances of Storage objects (map: (customer id; object))
	private static final Map<Long, ICloudStorage> m_map = new HashMap<>();
	
	/**
	 * Get instance of cloud storage 
	 * 
	 * @param cust customer to define storage account
	 * @return cloud storage    
	 */
	public static ICloudStorage getInstance(final ICustomer cust) throws Exception {
		if (cust == null) {
			throw new CloudException("Customer is null");
		}
		
		// Lookup and creation share one lock, so concurrent first calls for a customer build a
		// single instance. Initialization runs under this lock and blocks every other customer
		// meanwhile.
		synchronized (m_map) {
			ICloudStorage storage = m_map.get(cust.getId());
			// An unknown cloud type yields null, which gets stored. Every later call therefore
			// tries again and returns null.
			if (storage == null) {
				storage = getNewInstance(cust);
				m_map.put(cust.getId(), storage);
			}
			
			return storage;
		}		
	}
	
	/**
	 * Remove the instance of $ICloudStorage implementation from the storage
	 * As the reference to the instance is removed, it will destroy as any object  
	 * 
	 * @param custId customer id
	 */
	public static void clearCustomer(final long custId) {
		synchronized (m_map) {
			m_map.remove(new Long(custId));
		}		
	}
	
	/**
	 * Create file from local file
	 * 
	 * @param cust      Customer's account
	 * @param dirName   is directory to save data
	 * @param tmpFile   is local file
	 * @param oldName   is the name of old file that should be removed from the storage
	 * @return name of new file
	 */
	public static String create(final ICustomer cust, final String dirName,
	                            final File tmpFile, final String oldName) throws Exception {
		// If nothing is read, the old file is kept and null is returned.
		byte[] data = FileUtil.readFile(tmpFile); 
		if (data == null) {
			return null;
		}
		ICloudStorage storage = getInstance(cust);
		if (storage == null) {
			throw new CloudException("Unsupported cloud type");
		}
		// The stored name is generated randomly and keeps only the extension of the local file's
		// name.
		String fileName = storage.create(dirName, tmpFile.getName(), false, data, false);
		// The old object is deleted only after the upload, so a failed upload keeps the old file in
		// place.
		if (oldName != null && oldName.length()>0) {
			storage.delete(dirName, oldName);
		}
		return fileName;		
	} // end of create()

	/**
	 * Create new cloud instance according to type
	 * 
	 * @param cust customer account
	 * @return new cloud storage
	 */
	private static ICloudStorage getNewInstance(final ICustomer cust) throws Exception {
		ICloudStorage storage = null;
		switch (cust.getCloudType()) {
			case 1:
				storage = new AmazonS3Client();
				break;
			case 2:
				storage = new MsAzureProxy();
				break;			
		}
		if (storage != null) {
			storage.initialize(cust);
		}
		return storage;
	}
}
