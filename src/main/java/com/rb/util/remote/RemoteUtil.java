/*
 * Static helpers for talking to other components over HTTP. Errors travel as text wrapped in
 * "<ERROR>" and "</ERROR>": createError builds that form and checkError turns it back into a
 * RemoteException, while checkNGINXServerError does the same for a JSON reply that carries a
 * non-zero statusCode. getParams builds the parameter map each request starts from. The remote
 * calls send it through HTTPClient.sendRequestWithToken inside a RetryTask, and most of them pass
 * the reply through checkError. The sync methods send one command to every component of several
 * groups in turn through notifyComponents.
 */
package com.rb.util.remote;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.RetryTask;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.formats.HTTPClient;
import com.rb.util.system.CompProps;
import com.rb.util.system.LogThreadLocal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides static functionality required for working with remote communications.
 */
public final class RemoteUtil {

    /**
     * Markers that wrap an error message in a reply body; checkError only recognises a reply that
     * both starts and ends with them.
     */
    public static final String ERROR_START = "<ERROR>";
    public static final String ERROR_END = "</ERROR>";

    /**
     * Uses the exception message, or toString() when the message is null, so an exception without
     * a message still yields a non-empty error text.
     */
    public static String createError(final Throwable err) {
        String str = err.getMessage();
        if (str == null) str = err.toString();
        return ERROR_START + str + ERROR_END;
    }  //createError

    public static String createError(final String errMsg) {
        // Input that CommonUtil.isNull rejects comes back unchanged rather than wrapped.
        if (CommonUtil.isNull (errMsg)) return errMsg;
        return ERROR_START + errMsg + ERROR_END;
    }  //createError

    public static String checkError(final String str) throws RemoteException {
        // A null reply, or one shorter than both markers together (7 + 8 = 15 characters), cannot
        // be a wrapped error and is returned untouched; "<ERROR></ERROR>" is exactly 15 characters
        // and goes on to the next check.
        if (str == null || str.length() < ERROR_START.length() + ERROR_END.length()) return str;
        // A wrapped reply raises RemoteException with the markers stripped, so
        // "<ERROR>boom</ERROR>" throws with message "boom"; any other reply is returned as is, so
        // callers can return the checked value directly.
        if (str.startsWith(ERROR_START) && str.endsWith(ERROR_END))
            throw new RemoteException(str.substring(ERROR_START.length(), str.length() - ERROR_END.length()));
        return str;
    }  //checkError

    /**
     * cmd is added only when non-null and custId only when positive, so callers pass -1 to send no
     * customer at all.
     */
    public static Map<String, String> getParams(final String cmd, final long custId) {
        Map<String, String> params = new HashMap<String, String>();
        if (cmd != null) params.put("cmd", cmd);
        if (custId > 0) params.put("custId", Long.toString(custId));
        // Forwards the calling thread's internal request ID, read when the map is built, so the
        // receiving side gets the same ID; the entry is skipped when CommonUtil.isNull rejects it.
        if (!CommonUtil.isNull(LogThreadLocal.getInternalRequestID()))
            params.put("logInternalRequestID", LogThreadLocal.getInternalRequestID());
        return params;
    }  //getParams

    public static Map<String, Object> getObjectParams(final String cmd, final long custId) {
        // Same as getParams but with Object values, and cmd is put even when it is null.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", cmd);
        if (custId > 0) params.put("custId", Long.toString(custId));
        if (!CommonUtil.isNull(LogThreadLocal.getInternalRequestID()))
            params.put("logInternalRequestID", LogThreadLocal.getInternalRequestID());
        return params;
    }  //getObjectParams

    ////////////////////////////////////   GLOBAL FUNCTIONS   ////////////////////////////////////

    public static String getCurrentCustomers(final String compURL) {
        // Returns null for a null URL and for any exception, so a failure looks the same as no
        // URL; the reply is not passed through checkError, so a wrapped error comes back as text.
        if (compURL == null) return null;
        try {
            final Map<String, String> params = getParams("getCustomers", -1);
            // stopRetry() is reached only when the request returns without throwing, so a thrown
            // exception leaves the decision to retry to RetryTask.
            RetryTask<String> task = new RetryTask<String>() {
                public String doTask() throws Exception {
                    String result = HTTPClient.sendRequestWithToken("GET", compURL, params);
                    stopRetry();
                    return result;
                }
            };
            return task.run();
        } catch(Exception ex) {
            return null;
        }
    }  //getCurrentCustomers

    ////////////////////////////////////   COMPONENTS INFO   ////////////////////////////////////

    public static String getRuntimeInfo(final String compURL) throws Exception {
        if (compURL == null) return null;
        Map<String, String> params = getParams("runtimeInfo", -1);
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String result = HTTPClient.sendRequestWithToken("GET", compURL, params);
                stopRetry();
                return result;
            }
        };
        // Unlike the sibling calls, run is given an argument of 1; the reply then goes through
        // checkError, so a wrapped error becomes a RemoteException.
        String str = task.run(1);
        return RemoteUtil.checkError(str);
    }  //getRuntimeInfo

    public static String getCurrentSessions(final String compURL) throws Exception {
        if (compURL == null) return null;
        Map<String, String> params = getParams("getSessions", -1);
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String result = HTTPClient.sendRequestWithToken("GET", compURL, params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        return RemoteUtil.checkError(str);
    }  //getCurrentSessions

    ////////////////////////////////////   JOB SERVICES   ////////////////////////////////////

    public static void cancelJob(final String compURL, final long custId, final String jobType, final String jobId,
                                 final String dbName) throws Exception {
        // The job id, type and database name are added on top of the base parameters; there is no
        // null check on compURL here.
        Map<String, String> params = getParams("cancelJob", custId);
        params.put("jobId", jobId);
        params.put("type", jobType);
        params.put("dbName", dbName);
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String result = HTTPClient.sendRequestWithToken("GET", compURL, params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        // Only the error check matters: the reply body is discarded and a wrapped error is thrown.
        RemoteUtil.checkError(str);
    }  //cancelJob

    ////////////////////////////////////   DEBUGGER   ////////////////////////////////////

    public static void setDebugInfo(final String compURL, final long objDefIdId, final long custId) throws Exception {
        // The object definition id goes out as objDefId next to the customer id, which getParams
        // drops when it is not positive.
        Map<String, String> params = getParams("debugInfo", custId);
        params.put("objDefId", Long.toString(objDefIdId));
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String result = HTTPClient.sendRequestWithToken("GET", compURL, params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        RemoteUtil.checkError(str);
    }  //setDebugInfo

    ////////////////////////////////////   TRIGGER CONFIGS   ////////////////////////////////////

    public static void syncTriggerConfigs() throws Exception {
        // Groups are notified in the fixed order MASTER, PROD, STORAGE, SEARCH; an exception in
        // one group propagates before any later group is reached.
        notifyComponents(CompProps.getCompInfos("MASTER"), "syncTriggerConfigs");
        notifyComponents(CompProps.getCompInfos("PROD"), "syncTriggerConfigs");
        notifyComponents(CompProps.getCompInfos("STORAGE"), "syncTriggerConfigs");
        notifyComponents(CompProps.getCompInfos("SEARCH"), "syncTriggerConfigs");
    }  //syncTriggerConfigs

    // --------------------------------------------- FIELD DEFINITION GROUPS ---------------------------------------------

    public static void syncFieldDefGroups() throws Exception {
        // Same fan-out as syncTriggerConfigs, limited to MASTER and PROD components.
        notifyComponents(CompProps.getCompInfos("MASTER"), "syncFieldDefGroups");
        notifyComponents(CompProps.getCompInfos("PROD"), "syncFieldDefGroups");
    }  //syncFieldDefGroups

    public static void syncDefaultCards() throws Exception {
        notifyComponents(CompProps.getCompInfos("MASTER"), "syncDefaultCards");
        notifyComponents(CompProps.getCompInfos("PROD"), "syncDefaultCards");
    }  //syncDefaultCards

    ////////////////////////////////////   HELPER METHODS   ////////////////////////////////////

    private static void notifyComponents(final Collection<CompInfo> infos, final String command)
            throws Exception {
        // Does nothing for a null collection or for a command that CommonUtil.isNull rejects.
        if (infos == null || CommonUtil.isNull(command)) return;
        for (final CompInfo info : infos) {
            // A fresh map is built for each component, so each request carries only the base
            // parameters for the command.
            Map<String, String> params = getParams(command, -1);
            RetryTask<String> task = new RetryTask<String>() {
                public String doTask() throws Exception {
                    // The URL is read inside doTask, so each attempt asks the CompInfo again.
                    String result = HTTPClient.sendRequestWithToken("GET", info.getComponentURL(),
                            params);
                    stopRetry();
                    return result;
                }
            };
            // Components are contacted one at a time, and the first exception or wrapped error
            // stops the loop, leaving the rest unnotified.
            String str = task.run();
            RemoteUtil.checkError(str);
        }
    }  //notifyComponents

    public static String checkNGINXServerError(final String str) throws Exception{
        if(CommonUtil.isNull(str)) return str;
        ObjectMapper mapper = new ObjectMapper();

        if (!CommonUtil.isNull(str)) {
            // readTree throws on a body that is not JSON, and a JSON null node skips the status
            // check.
            JsonNode node = mapper.readTree(str);
            if (node != null && !node.isNull()) {
                // path(...).asInt() gives 0 when statusCode is missing or not numeric, so only an
                // explicit non-zero code fails: {"statusCode":502,"statusMessage":"Bad gateway"}
                // throws RemoteException("Bad gateway"), while {"data":1} is returned unchanged.
                int errCode = node.path("statusCode").asInt();
                if (errCode != 0) {
                    // A missing statusMessage becomes an empty string in the exception message.
                    String errorMsg = node.path("statusMessage").asText();
                    throw new RemoteException(errorMsg);
                }
            }
        }
        return str;
    }  //checkNGINXServerError

    public static String getRunningJobs(final String compURL) throws Exception {
        // There is no null check on compURL here, unlike getRuntimeInfo and getCurrentSessions;
        // the reply is returned after checkError.
        Map<String, String> params = getParams("runningJobsInfo", -1);
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String result = HTTPClient.sendRequestWithToken("GET", compURL, params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        return RemoteUtil.checkError(str);
    }  //getRunningJobs

}  //RemoteUtil
