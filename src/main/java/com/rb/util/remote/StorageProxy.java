/*
 * Stores, reads, lists and deletes a customer's files on one of three back ends: a cloud store
 * from StorageFactory when the customer's cloud type is above zero, a directory on local disk for
 * the root customer in local mode, or a storage server component reached over HTTP. Each remote
 * method puts an action name and the customer id into a parameter map from RemoteUtil. It sends
 * the map to the storage servlet URL, usually inside a RetryTask, and passes the reply through
 * RemoteUtil.checkError. Uploads go as multipart requests and every other call as a GET. All
 * methods are static and keep no state between calls.
 */
package com.rb.util.remote;

import com.rb.util.cloud.ICloudStorage;
import com.rb.util.cloud.StorageFactory;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.JacksonPojoMapper;
import com.rb.util.core.Log;
import com.rb.util.core.RetryTask;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.engine.services.cluster.GlobalClusterService;
import com.rb.util.formats.HTTPClient;
import com.rb.util.formats.HTTPMultipartClient;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.CompProps;
import com.rb.util.system.CompressionEngine;
import com.rb.util.system.RBNode;
import com.rb.util.system.StorageMoveInfo;
import com.rb.util.system.SysBkpFileStorageConfig;
import com.rb.util.web.FileUpload;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @exclude
 */
public final class StorageProxy {

    /**
     * Delegates with encryption off, so the stored bytes are exactly the uploaded ones.
     */
    public static String create(final ICustomer cust, final String dirName, final FileUpload fu, final String oldName) 
            throws Exception {
        return create(cust, dirName, fu, oldName, false);
    }
    
    /**
     * Returns null, not an exception, for a null upload, a null customer or an upload without
     * data. Otherwise it returns the stored name produced by create or replace.
     */
    public static String create(final ICustomer cust, final String dirName, final FileUpload fu, final String oldName,
            boolean isEncrypted) throws Exception {
        if (fu == null || cust == null) {
            return null;
        }
        byte[] rawData = fu.getData();
        if (rawData == null) {
            return null;
        }
        if (isEncrypted) {
            // CompressionEngine.encrypt returns a pair: the encrypted bytes at index 0 and a mode
            // string at index 1. The mode is kept on the FileUpload; get takes such a string as
            // its identifier when decrypting.
            Object obj[] = CompressionEngine.encrypt(rawData);
            rawData = (byte[]) obj[0];
            String encryptionMode = (String) obj[1];
            fu.setEncryptionMode(encryptionMode);
        }
        
        String fileName = null;
        // A null and an empty oldName both mean there is no earlier file, so a new file is created
        // instead of replacing one.
        if (oldName == null || oldName.length() == 0) {
            fileName = create(cust, dirName, fu.getOriginalName(), rawData);
        } else {
            fileName = replace(cust, dirName, fu.getOriginalName(), rawData, oldName);
        }
        return fileName;
    }

    /**
     * Null or empty data returns null before any back end is touched. In local mode only the root
     * customer stores anything: to the cloud when its cloud type is above zero, otherwise to disk
     * through createRoot. Any other customer gets null.
     */
    public static String create(final ICustomer cust, final String dirName, final String suggestedName, 
            final byte[] rawData) throws Exception {
        if (rawData == null || rawData.length == 0) {
            return null;
        }
        if (MasterProxy.isLocalMode()) {
            if (cust.isRoot()) {
                if (cust.getCloudType() > 0) {
                    try {
                        return StorageFactory.getInstance(cust).create(dirName, suggestedName, false, rawData, false);
                    } catch (Exception ex) {
                        Log.log(cust, "storage", "Error creating " + suggestedName + " at " + dirName, ex);
                        // The failure is logged against the customer and rethrown, so the caller
                        // still sees it.
                        throw ex;
                    }
                } else {
                    return createRoot(cust, dirName, suggestedName, rawData);
                }
            } else {
                return null;
            }
        }

        // hosted

        if (cust.getCloudType() <= 0 || "import".equals(dirName) || "backup".equals(dirName)) {
            // no storage on cloud -or- import/backup directory
            if (suggestedName == null) {
                throw new IllegalArgumentException("No file name provided");
            }

            // Import and backup files always go to the storage server, even for cloud customers.
            // The map holds Objects because the raw byte array is sent as a multipart field.
            final Map<String, Object> params = RemoteUtil.getObjectParams("create", cust.getId());
            params.put("dir", dirName);
            params.put("suggestedName", suggestedName);
            params.put("data", rawData);

            RetryTask<String> task = new RetryTask<String>() {
                @Override
                public String doTask() throws Exception {
                    String response = HTTPMultipartClient.sendRequestWithToken(getStorageServerURL(cust), params);
                    // stopRetry is reached only after the send returns without throwing, so any
                    // reply ends the task and is left for checkError to inspect.
                    stopRetry();
                    return response;
                }
            };
            String response = task.run();
            // On success the checked reply is the name the storage server gave the file.
            return RemoteUtil.checkError(response);
        } else {
            try {
                // A hosted cloud customer writing outside import and backup goes straight to its
                // cloud store.
                return StorageFactory.getInstance(cust).create(dirName, suggestedName, false, rawData, false);
            } catch (Exception ex) {
                Log.log(cust, "storage", "Error creating " + suggestedName + " at " + dirName, ex);
                throw ex;
            }
        }
    }

    /**
     * Writes the new file before removing the old one, so a failed write leaves the old file in
     * place. Like create, it returns null in local mode for a customer that is not root.
     */
    public static String replace(final ICustomer cust, final String dirName, final String suggestedName, byte[] rawData, 
            final String oldName) throws Exception {
        if (MasterProxy.isLocalMode()) {
            if (cust.isRoot()) {
                if (cust.getCloudType() > 0) {
                    try {
                        ICloudStorage proxy = StorageFactory.getInstance(cust);
                        String fileName = proxy.create(dirName, suggestedName, false, rawData, false);
                        // Runs only if create returned, because an exception from create skips
                        // straight to the catch block.
                        proxy.delete(dirName, oldName);
                        return fileName;
                    } catch (Exception ex) {
                        Log.log(cust, "storage", "Error replacing " + suggestedName + " at " + dirName, ex);
                        throw ex;
                    }
                } else {
                    String fileName = createRoot(cust, dirName, suggestedName, rawData);
                    // The old file is removed only when it is named and differs from the new name.
                    // For example, oldName "a.png" with new name "a_1.png" deletes a.png. Had
                    // getUploadFile returned "a.png" again, the file just written would be kept.
                    if (!CommonUtil.isNull(oldName) && !oldName.equals(fileName)) {
                        FileUtil.getFile(getRootDir(cust, dirName), oldName).delete();
                    }
                    return fileName;
                }
            } else {
                return null;
            }
        }

        // hosted

        if (cust.getCloudType() > 0) {
            // on cloud
            try {
                ICloudStorage proxy = StorageFactory.getInstance(cust);
                // The old file is deleted after the new one is created. The name returned is the
                // one create produces, not oldName.
                String fileName = proxy.create(dirName, suggestedName, false, rawData, false);
                proxy.delete(dirName, oldName);
                return fileName;
            } catch (Exception ex) {
                Log.log(cust, "storage", "Error replacing " + suggestedName + " at " + dirName, ex);
                throw ex;
            }
        }

        // on storage server

        if (suggestedName == null) {
            // These argument checks apply only to the storage server path; the cloud branch above
            // passes its arguments on unchecked.
            throw new IllegalArgumentException("No file name provided");
        }
        if (rawData == null) {
            throw new IllegalArgumentException("No file data provided");
        }

        final Map<String, Object> params = RemoteUtil.getObjectParams("replace", cust.getId());
        params.put("dir", dirName);
        params.put("suggestedName", suggestedName);
        params.put("data", rawData);
        // oldName travels with the new data, so the storage server performs the removal itself in
        // the same request.
        params.put("oldName", oldName);

        RetryTask<String> task = new RetryTask<String>() {
            @Override
            public String doTask() throws Exception {
                String response = HTTPMultipartClient.sendRequestWithToken(getStorageServerURL(cust), params);
                stopRetry();
                return response;
            }
        };
        String response = task.run();
        return RemoteUtil.checkError(response);
    }

    /**
     * Copies a stored file inside the same directory, optionally encrypting or decrypting the
     * copy. In the cloud the file is read, transformed and written back under its current name as
     * the suggested name. Otherwise the storage server does the work from the encryption type
     * code. With DO_NOTHING the result is the plain new file name. The cloud branch otherwise
     * returns JSON holding the name and the copy's encryption mode.
     */
    public static String clone(final ICustomer cust, final String dirName, final String fileName, 
            final FileUtil.CloneEncryption encrypt, final String encryptionMode) throws Exception {
        if (fileName == null) {
            throw new IllegalArgumentException("No file name provided");
        }
        if (cust.getCloudType() > 0) {
            try {
                ICloudStorage proxy = StorageFactory.getInstance(cust);
                byte[] data = proxy.get(dirName, fileName);
                String setEncryptionMode = null;
                // The transform is skipped when the cloud returned no data, and the null is then
                // passed to create as is.
                if (encrypt != FileUtil.CloneEncryption.DO_NOTHING && data != null) {
                    if (encrypt == FileUtil.CloneEncryption.ENCRYPT) {
                        Object obj[] = CompressionEngine.encrypt(data);
                        data = (byte[]) obj[0];
                        setEncryptionMode = (String) obj[1];
                    } else if (encrypt == FileUtil.CloneEncryption.DECRYPT) {
                        // Decryption uses the caller's encryptionMode. The copy is then stored
                        // unencrypted, so its reported mode is null.
                        data = CompressionEngine.decrypt(data, encryptionMode);
                        setEncryptionMode = null;
                    }
                }
                String newFileName = proxy.create(dirName,fileName,false, data, false);
                if (encrypt == FileUtil.CloneEncryption.DO_NOTHING) {
                    return newFileName;
                } else {
                    // For ENCRYPT the reply looks like
                    // {"fileName":"x_1.pdf","fileEncryptionMode":<mode from encrypt>}; for DECRYPT
                    // fileEncryptionMode is null.
                    HashMap<String, String> resp = new HashMap<>();
                    resp.put("fileName", newFileName);
                    resp.put("fileEncryptionMode", setEncryptionMode);
                    return JacksonPojoMapper.toJson(resp, false);
                }
            } catch (Exception ex) {
                Log.log(cust, "storage", "Error cloning " + fileName + " at " + dirName, ex);
                throw ex;
            }
        }

        final Map<String, Object> params = RemoteUtil.getObjectParams("clone", cust.getId());
        params.put("dir", dirName);
        params.put("fileName", fileName);
        // The encryption fields are sent only when a change is asked for. The type code from
        // getType is sent as a decimal string.
        if(encrypt != FileUtil.CloneEncryption.DO_NOTHING) {
            params.put("fileEncrypt", Integer.toString(encrypt.getType()));
            params.put("fileEncryptionMode", encryptionMode);
        }

        RetryTask<String> task = new RetryTask<String>() {
            @Override
            public String doTask() throws Exception {
                String response = HTTPMultipartClient.sendRequestWithToken(getStorageServerURL(cust), params);
                stopRetry();
                return response;
            }
        };

        String response = task.run();
        return RemoteUtil.checkError(response);
    }

    /**
     * Reads from the cloud when the cloud type is above zero, otherwise from the storage server.
     * There is no local-disk branch here. When isEncrypted is set, the identifier is passed to
     * decrypt as the mode. Any failure, including a failed decryption, is logged and rethrown.
     */
    public static byte[] get(final ICustomer cust, final String dirName, final String fileName, boolean isEncrypted,
            String identifier) throws Exception {
        try {
            byte[] rawData = cust.getCloudType() > 0 ?
                StorageFactory.getInstance(cust).get(dirName, fileName) :
                getLocal(cust, dirName, fileName);
            if (isEncrypted) {
                rawData = CompressionEngine.decrypt(rawData, identifier);
            }
            return rawData;
        } catch (Exception ex) {
            Log.log(cust, "storage", "Error getting " + fileName + " from " + dirName, ex);
            throw ex;
        }
    }

    /**
     * Fetches the file from the storage server with an HTTP GET. The checked reply is an encoded
     * string that CommonUtil.decodeToBytes turns back into bytes. A null customer is sent with id
     * 2L and routed to the "STORAGE" component by getStorageServerURL.
     */
    public static byte[] getLocal(final ICustomer cust, final String dirName, final String fileName) throws Exception {
        if (CommonUtil.isNull(fileName)) {
            throw new IllegalArgumentException("No file name provided");
        }

        final Map<String, String> params = RemoteUtil.getParams("get", cust == null ? 2L : cust.getId());
        params.put("dir", dirName);
        params.put("fileName", fileName);

        RetryTask<String> task = new RetryTask<String>() {
            @Override
            public String doTask() throws Exception {
                String response = HTTPClient.sendRequestWithToken("GET", getStorageServerURL(cust), params);
                stopRetry();
                return response;
            }
        };
        String response = task.run();
        return CommonUtil.decodeToBytes(RemoteUtil.checkError(response));
    }

    /**
     * Never throws: every failure, including an error reply from the server, is only logged.
     * Backup files are always deleted on the storage server. A null fileName is ignored only on
     * that path; on the cloud path it is handed to the cloud store.
     */
    public static void delete(final ICustomer cust, final String dirName, final String fileName) {
        try {
            if (cust.getCloudType() <= 0 || "backup".equals(dirName)) {
                if (fileName == null) {
                    return;
                }

                final Map<String, String> params = RemoteUtil.getParams("delete", cust.getId());
                params.put("dir", dirName);
                params.put("fileName", fileName);

                RetryTask<String> task = new RetryTask<String>() {
                    @Override
                    public String doTask() throws Exception {
                        String response = HTTPClient.sendRequestWithToken("GET", getStorageServerURL(cust), params);
                        stopRetry();
                        return response;
                    }
                };
                String response = task.run();
                RemoteUtil.checkError(response);
            } else {
                StorageFactory.getInstance(cust).delete(dirName, fileName);
            }
        } catch (Exception ex) {
            Log.log(cust, "storage", "Error deleting " + fileName + " from " + dirName, ex);
        }
    }

    /**
     * Clears the cloud store first when the customer has one. It then sends deleteAll to every
     * instance of the customer's storage component listed in the component info cache, not only
     * the one the selector would pick. Each reply goes through checkError before the next instance
     * is called.
     */
    public static void deleteAll(ICustomer cust) throws Exception {
        if (cust.getCloudType() > 0) {
            StorageFactory.getInstance(cust).deleteAll();
        }

        for (final CompInfo compInfo : GlobalCacheService.getComponentInfoCache().getAllByName(cust.getStorageServer())) {
            final Map<String, String> params = RemoteUtil.getParams("deleteAll", cust.getId());

            RetryTask<String> task = new RetryTask<String>() {
                @Override
                public String doTask() throws Exception {
                    // The URL is built from this instance's own internal URL rather than through
                    // getStorageServerURL, so each instance is reached directly.
                    String response = HTTPClient.sendRequestWithToken("GET", compInfo.getInternalURL() + "servlet/Storage", params);
                    stopRetry();
                    return response;
                }
            };
            String response = task.run();
            RemoteUtil.checkError(response);
        }
    }

    public static long totalLength(final ICustomer cust) throws Exception {
        if (cust.getCloudType() > 0) {
            return StorageFactory.getInstance(cust).totalLength();
        }

        final Map<String, String> params = RemoteUtil.getParams("totalLength", cust.getId());

        RetryTask<String> task = new RetryTask<String>() {
            @Override
            public String doTask() throws Exception {
                String response = HTTPClient.sendRequestWithToken("GET", getStorageServerURL(cust), params);
                stopRetry();
                return response;
            }
        };
        String response = task.run();
        // An empty reply is read as zero: "" becomes "0" and toLong returns 0L.
        if (response.equals("")) {
            response="0";
        }
        return CommonUtil.toLong(RemoteUtil.checkError(response));
    }

    /**
     * A null customer yields an empty array with no request sent. The "log" directory is always
     * listed on the storage server, whatever the cloud type.
     */
    public static String[] list(final ICustomer cust, final String dirName) throws Exception {
        if (cust == null) {
            return new String[0];
        }

        if ("log".equals(dirName) || cust.getCloudType() <= 0) {
            final Map<String, String> params = RemoteUtil.getParams("list", cust.getId());
            params.put("dir", dirName);

            RetryTask<String> task = new RetryTask<String>() {
                @Override
                public String doTask() throws Exception {
                    String response = HTTPClient.sendRequestWithToken("GET", getStorageServerURL(cust), params);
                    stopRetry();
                    return response;
                }
            };
            String response = task.run();
            // The server replies with one file name per line, split here on '\n'.
            return CommonUtil.tokenize(RemoteUtil.checkError(response), '\n');
        } else {
            // The cloud store's List is copied into an array of exactly its size.
            List<String> l = StorageFactory.getInstance(cust).list(dirName);
            String[] arr = new String[l.size()];
            l.toArray(arr);
            return arr;
        }
    }

    /**
     * Needs only a customer id. Passing null to getStorageServerURL always routes this to the
     * "STORAGE" component. The extension filter is sent only when fileExt is neither null nor
     * empty.
     */
    public static String[] list(final long custId, final String dirName, final String fileExt) throws Exception {
        final Map<String, String> params = RemoteUtil.getParams("list", custId);
        params.put("dir", dirName);
        if (!CommonUtil.isNull(fileExt)) {
            params.put("fileExt", fileExt);
        }
        RetryTask<String> task = new RetryTask<String>() {
            @Override
            public String doTask() throws Exception {
                String response = HTTPClient.sendRequestWithToken("GET", getStorageServerURL(null), params);
                stopRetry();
                return response;
            }
        };
        String response = task.run();
        return CommonUtil.tokenize(RemoteUtil.checkError(response), '\n');
    }

    /**
     * Asks the customer's storage server to create a system backup. The email address goes along
     * with the request, and only the error check of the reply is kept.
     */
    public static void createSystemBackup(final ICustomer cust, final String email) throws Exception {
        final Map<String, String> params = RemoteUtil.getParams("backupSysCreate", cust.getId());
        params.put("email", email);

        RetryTask<String> task = new RetryTask<String>() {
            @Override
            public String doTask() throws Exception {
                String response = HTTPClient.sendRequestWithToken("GET", getStorageServerURL(cust), params);
                stopRetry();
                return response;
            }
        };
        String response = task.run();
        RemoteUtil.checkError(response);
    }

    /**
     * Like the overload above, but the config adds its own settings to the same map after the
     * email is put, so its keys go out in the same request.
     */
    public static void createSystemBackup(final ICustomer cust, SysBkpFileStorageConfig sysBkpConfig, final String email) throws Exception {
        final Map<String, String> params = RemoteUtil.getParams("backupSysCreate", cust.getId());
        params.put("email", email);
        sysBkpConfig.updateRequestParams(params);

        RetryTask<String> task = new RetryTask<String>() {
            @Override
            public String doTask() throws Exception {
                String response = HTTPClient.sendRequestWithToken("GET", getStorageServerURL(cust), params);
                stopRetry();
                return response;
            }
        };
        String response = task.run();
        RemoteUtil.checkError(response);
    }

    /**
     * Returns the storage server's backup information string once checkError has passed it.
     */
    public static String getSystemBackupInfo(final ICustomer cust) throws Exception {
        final Map<String, String> params = RemoteUtil.getParams("backupSysInfo", cust.getId());

        RetryTask<String> task = new RetryTask<String>() {
            @Override
            public String doTask() throws Exception {
                String response = HTTPClient.sendRequestWithToken("GET", getStorageServerURL(cust), params);
                stopRetry();
                return response;
            }
        };
        String response = task.run();
        return RemoteUtil.checkError(response);
    }

    /**
     * Asks the storage server to restore the named backup file. The email address is sent with the
     * request.
     */
    public static void restoreSystemBackup(final ICustomer cust, final String fileName, final String emailAddress) 
            throws Exception {
        final Map<String, String> params = RemoteUtil.getParams("backupSysRestore", cust.getId());
        params.put("fileName", fileName);
        params.put("email", emailAddress);
        RetryTask<String> task = new RetryTask<String>() {
            @Override
            public String doTask() throws Exception {
                String response = HTTPClient.sendRequestWithToken("GET", getStorageServerURL(cust), params);
                stopRetry();
                return response;
            }
        };
        String response = task.run();
        RemoteUtil.checkError(response);
    }

    /**
     * Sends the request once, with no RetryTask. The StorageMoveInfo entries are merged after the
     * email, so a key with the same name from the map replaces it.
     */
    public static void moveStorage(final ICustomer cust, final String emailAddress, StorageMoveInfo storageMoveInfo) 
            throws Exception {
        final Map<String, String> params = RemoteUtil.getParams("moveStorage", cust.getId());
        params.put("email", emailAddress);
        params.putAll(storageMoveInfo.toRequestParamMap());
        String response = HTTPClient.sendRequestWithToken("GET", getStorageServerURL(cust), params);
        RemoteUtil.checkError(response);
    }

    /**
     * Returns the storage server's status text for the customer once checkError has passed it.
     */
    public static String getStatusInfo(final ICustomer cust) throws Exception {
        final Map<String, String> params = RemoteUtil.getParams("getStatus", cust.getId());
        RetryTask<String> task = new RetryTask<String>() {
            @Override
            public String doTask() throws Exception {
                String response = HTTPClient.sendRequestWithToken("GET", getStorageServerURL(cust), params);
                stopRetry();
                return response;
            }
        };
        String response = task.run();
        return RemoteUtil.checkError(response);
    }

    // Static utilities

    private static File getRootDir(final ICustomer cust, String dirName) throws Exception {
        // Uses the node's storage directory, or "storage" under the home directory when none is
        // set. Below that comes a folder named by customer id, then dirName. For example, customer
        // id 42 and "images" give <root>/42/images.
        String rootDirName = RBNode.getStorageDir();
        File rootDir = rootDirName == null ? FileUtil.getFile(new File(FileUtil.getHomeDirectory()),"storage") :
                new File(rootDirName);

        File custDir = new File(rootDir, Long.toString(cust.getId()));
        return FileUtil.getFile(custDir,dirName);
    }

    /**
     * The directory chain is created on the first write. getUploadFile chooses the final file in
     * it, and only the file's name is returned. That bare name is what callers keep and later pass
     * back as oldName or fileName.
     */
    private static String createRoot(final ICustomer cust, String dirName, String suggestedName, byte[] data) throws Exception {
        File dir = getRootDir(cust, dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        File f = FileUtil.getUploadFile(suggestedName, dir);
        FileUtil.writeFile(f, data);
        return f.getName();
    }

    private static String getStorageServerURL(ICustomer cust) {
        // A null customer is routed to the "STORAGE" component. Otherwise the selector cache picks
        // the internal URL for the customer's storage component, and "servlet/Storage" is appended
        // directly to it.
        String compName = cust == null ? "STORAGE" : cust.getStorageServer();
        return GlobalCacheService.getComponentSelectorCache().getInternalURL(compName) + "servlet/Storage";
    }

    /**
     * Uses the cluster's active-node attribute to find the node, then resolves that node's
     * internal URL from CompProps. A null customer again maps to "STORAGE".
     */
    public static String getActiveStorageInternalURL(ICustomer cust) {
        String compName = cust == null ? "STORAGE" : cust.getStorageServer();
        String nodeName = getActiveStorageNodeName(compName);
        return CompProps.getInternalURL(compName,nodeName);
    }

    public static String getActiveStorageNodeName(String compName) {
        // The attribute name embeds the component name: "STORAGE" gives
        // "rb-active-storage-STORAGE-attribute". It is queried for the value "true", and the node
        // name is read from the matching attributes. The result is null when the cluster returns
        // nothing.
        String attributeName = "rb-active-storage-" + compName + "-attribute";
        Map<String, Object> attributes = GlobalClusterService.getCluster().getAttributes(attributeName,
                String.valueOf(Boolean.TRUE));
        return (attributes != null) ? (String) attributes.get("rb-node-name-attribute") : null;
    }
    /**
     * Works like the hosted part of create but has no local-mode branch. The storage server gets
     * the action "forceCreateWithName", and the cloud store is called with both boolean flags true
     * instead of false.
     */
    public static String forceCreate(final ICustomer cust, final String dirName, final String suggestedName, final byte[] rawData) throws Exception {
        if (rawData == null || rawData.length == 0) {
            return null;
        }
        if (cust.getCloudType() <= 0 || "import".equals(dirName) || "backup".equals(dirName)) {
            // no storage on cloud -or- import/backup directory
            if (suggestedName == null) {
                throw new IllegalArgumentException("No file name provided");
            }

            final Map<String, Object> params = RemoteUtil.getObjectParams("forceCreateWithName", cust.getId());
            params.put("dir", dirName);
            params.put("suggestedName", suggestedName);
            params.put("data", rawData);

            RetryTask<String> task = new RetryTask<String>() {
                @Override
                public String doTask() throws Exception {
                    String response = HTTPMultipartClient.sendRequestWithToken(getStorageServerURL(cust), params);
                    stopRetry();
                    return response;
                }
            };
            String response = task.run();
            return RemoteUtil.checkError(response);
        } else {
            try {
                return StorageFactory.getInstance(cust).create(dirName, suggestedName, true, rawData, true);
            } catch (Exception ex) {
                Log.log(cust, "storage", "Error creating " + suggestedName + " at " + dirName, ex);
                throw ex;
            }
        }
    }   
}
