/*
 * Static helpers that make one remote call to a production-server component, or one per node of a
 * component, by sending a token-bearing GET request whose parameters start from
 * RemoteUtil.getParams with an action name and a customer id. Most calls build their parameter map
 * first and then wrap the request in an anonymous RetryTask whose doTask calls stopRetry once a
 * response has come back. The response is then passed through RemoteUtil.checkError. Single-target
 * calls resolve the URL through getProdComponentURL and the component selector cache.
 * getRuntimeStatus, loadCustomer, getSessionsCount and deleteAll instead loop over every CompInfo
 * the component info cache holds for a component name.
 */
package com.rb.util.remote;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.JacksonPojoMapper;
import com.rb.util.core.Log;
import com.rb.util.core.RetryTask;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.engine.services.cache.prodruntime.ProdRuntimeInfo;
import com.rb.util.formats.HTTPClient;
import com.rb.util.interfaces.ICustomer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.codehaus.jackson.type.TypeReference;

public final class ProdServerProxy
{
    /* Proxy methods for prodServer */
    public static String getSessionFromProd(final String sessionId, final String prodUrl) throws Exception
    {
        // The -1L takes the place of a customer id because this lookup is keyed only by the
        // session id added next.
        final Map<String, String> params = RemoteUtil.getParams("getSessionInfo", -1L);
        params.put("sessionId", sessionId);

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                // prodUrl is used exactly as given and is not resolved through
                // getProdComponentURL, so the caller chooses the target.
                String response = HTTPClient.sendRequestWithToken("GET", prodUrl, params);
                // stopRetry is reached only after sendRequestWithToken returns, so an exception
                // from the request leaves the next step to RetryTask.
                stopRetry();
                return response;
            }
        };
        String response = task.run();
        // The value checkError returns is discarded, and the raw response body is what the caller
        // receives.
        RemoteUtil.checkError(response);

        return response;
    }

    public static String getApplicationXML(final String serverName, final long custId, final long userId, final long appId) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("getApplication", custId);
        params.put("applicationId", Long.toString(appId));
        params.put("userId", Long.toString(userId));

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                // The URL is looked up inside doTask, so every attempt asks the component selector
                // cache again rather than reusing a URL fixed before the first try.
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
                stopRetry();
                return response;
            }
        };
        String response = task.run();
        // Unlike getSessionFromProd, this returns whatever checkError returns, not the raw body.
        return RemoteUtil.checkError(response);
    }

    /**
     * A single request with no RetryTask wrapper, so one failed send ends the call. pubManaged
     * goes out under the parameter name isManaged.
     */
    public static void publishApplication(String serverName, final long custId, final long appId, final long packetId, final int version, final int pubManaged, final String lockedIds) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("pubApplication", custId);
        params.put("applicationId", Long.toString(appId));
        params.put("packetId", Long.toString(packetId));
        params.put("version", Integer.toString(version));
        params.put("isManaged", Integer.toString(pubManaged));

        // A null or empty lockedIds leaves the parameter out entirely instead of sending an empty
        // value.
        if (lockedIds != null && lockedIds.length() > 0)
        {
            params.put("lockedIds", lockedIds);
        }

        String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
        RemoteUtil.checkError(response);
    }

    /**
     * This builds the same parameters as publishApplication without packetId, under the action
     * appVersion, and also sends only once.
     */
    public static void setApplicationVersion(String serverName, final long custId, final long appId, final int version, final int pubManaged, final String lockedIds) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("appVersion", custId);
        params.put("applicationId", Long.toString(appId));
        params.put("version", Integer.toString(version));
        params.put("isManaged", Integer.toString(pubManaged));
        if (lockedIds != null && lockedIds.length() > 0)
        {
            params.put("lockedIds", lockedIds);
        }

        String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
        RemoteUtil.checkError(response);
    }

    /**
     * Returns the number the component sends back, parsed from checkError's result by
     * CommonUtil.toLong. It is sent once, with no retry wrapper.
     */
    public static long installApplication(String serverName, final long custId, final long packetId, final boolean overrideChanges, final long userId) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("instApplication", custId);
        params.put("packetId", Long.toString(packetId));
        // The boolean travels as the literal text "true" or "false".
        params.put("overrideChanges", overrideChanges ? "true" : "false");
        params.put("userId", Long.toString(userId));

        String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
        return CommonUtil.toLong(RemoteUtil.checkError(response));
    }

    /**
     * Collects an integer runtime status for custId from every node of componentName except the
     * node named skipComponentNodeName. The returned array holds only the answers that arrived, so
     * it can be shorter than the node count.
     */
    public static int[] getRuntimeStatus(final String componentName, final long custId, final String skipComponentNodeName) throws Exception
    {
        // Statuses are appended in the iteration order of compInfos, and a failing node adds
        // nothing, so positions do not map back to particular nodes.
        List<Integer> runtimeStatuses = new ArrayList<>();

        int errorCount = 0;

        Collection<CompInfo> compInfos = GlobalCacheService.getComponentInfoCache().getAllByName(componentName);
        // compCount starts at the total and drops by one for the skipped node, so the final check
        // compares failures against the nodes actually asked. Example: with 3 nodes and 1 skipped,
        // compCount is 2; two failures throw, while one failure returns a one-element array.
        int compCount = compInfos.size();
        for (final CompInfo eachComp : compInfos)
        {
            if (CommonUtil.equals(eachComp.getNodeName(), skipComponentNodeName))
            {
                compCount--;
                continue;
            }
            final String compURL = eachComp.getComponentURL();
            // A fresh parameter map per node keeps each anonymous task bound to its own map and
            // URL.
            final Map<String, String> params = RemoteUtil.getParams("custStatus", custId);
            try
            {
                RetryTask<String> task = new RetryTask<String>()
                {
                    @Override
                    public String doTask() throws Exception
                    {
                        String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
                        stopRetry();
                        return response;
                    }
                };
                String response = RemoteUtil.checkError(task.run());
                // A body that is not a plain integer makes parseInt throw NumberFormatException,
                // which the catch below counts as one node failure.
                int rStatus = Integer.parseInt(response);
                runtimeStatuses.add(rStatus);
            }
            catch (Exception e)
            {
                // continue processing other components (instead of failing)
                errorCount++;
                Log.log(null, "Error retrieving runtime status from component: " + eachComp.getCompName() + "_" +
                        eachComp.getNodeName(), e);
            }
        }

        // if all components return error, only then consider as error
        if(errorCount==compCount)
		{
            // When no node is queried at all, because none exists or the only one is skipped, both
            // counters are 0, so this throws as well.
            throw new RemoteException("Error retrieving runtime status from component: " + componentName);
        }

        // ArrayUtils.toPrimitive unboxes the collected Integers into the int[] callers receive.
        return ArrayUtils.toPrimitive(runtimeStatuses.toArray(new Integer[0]));
    }

    public static String getCustomerSessionCount(final String serverName, final long custId) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("getCustSessionCount", custId);

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                // serverName is handed to getProdComponentURL as a component name.
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
                stopRetry();
                return response;
            }
        };
        String response = task.run();
        return RemoteUtil.checkError(response);
    }

    /**
     * No server name is passed in; the target is found from custId alone.
     */
    public static String getUserData(final long custId, final String loginName) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("getUserData", custId);
        params.put("loginName", loginName);

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                // The customer's server is looked up via RouterProxy.findOrLoadCustomer inside
                // doTask, so each attempt repeats that lookup before resolving the URL.
                String serverName = RouterProxy.findOrLoadCustomer(custId);
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
                stopRetry();
                return response;
            }
        };
        return RemoteUtil.checkError(task.run());
    }

    public static int getApiHits(final String serverName, final long custId) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("getApiHits", custId);

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
                stopRetry();
                return response;
            }
        };
        String response = task.run();

        String temp = RemoteUtil.checkError(response);
        // The checked response text becomes the returned int via CommonUtil.toInt.
        return CommonUtil.toInt(temp);
    }

    public static long getApiTimestamp(final String serverName, final long custId) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("getApiTime", custId);

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
                stopRetry();
                return response;
            }
        };
        String str = RemoteUtil.checkError(task.run());
        // The checked response text becomes a long via CommonUtil.toLong.
        return CommonUtil.toLong(str);
    }

    /**
     * Fetches authentication details for userId as a string map decoded from a JSON response. A
     * missing or empty map is turned into an exception.
     */
    public static Map<String, String> getAuthenticationInfo(final long custId, final long userId, final String componentName) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("getAuthenticationInfo", custId);
        params.put("userId", Long.toString(userId));

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(componentName), params);
                stopRetry();
                return response;
            }
        };
        String response = task.run();
        // checkError's return value is ignored here; the JSON parsed below is the raw response.
        RemoteUtil.checkError(response);

        // The anonymous TypeReference subclass keeps the HashMap<String, String> type argument
        // available to Jackson at run time.
        final TypeReference<HashMap<String, String>> typeRef = new TypeReference<HashMap<String, String>>() {};
        Map<String, String> authInfo = JacksonPojoMapper.fromJsonWithTypeReference(response, typeRef);

        // A null or empty result is treated as failure, and the message carries the request
        // parameters so the failing call can be identified.
        if (authInfo == null || authInfo.isEmpty())
        {
            throw new Exception("Error retrieving authentication info, details " + params.toString());
        }
        return authInfo;
    }

    public static void updateUser(String serverName, final long custId, final String loginName, final String userAttributeJson) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("updateUserAttribute", custId);
        params.put("loginName", loginName);
        // The attribute JSON is sent as an ordinary parameter of the GET request, with no separate
        // body.
        params.put("userAttributes", userAttributeJson);

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
                stopRetry();
                return response;
            }
        };
        RemoteUtil.checkError(task.run());
    }

    /**
     * Registers a login context (action addLoginContext) on compName and returns the token text
     * that checkError yields.
     */
    public static String getAuthToken(final String loginName, final long custId, final String password, final String authFlow, final String compName, final String userAttributes, final long userId) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("addLoginContext", custId);
        params.put("loginName", loginName);
        params.put("authFlow", authFlow);
        params.put("userId", Long.toString(userId));
        // userAttributes is sent only when CommonUtil.isNull does not accept it, so an absent
        // value omits the parameter.
        if (!CommonUtil.isNull(userAttributes))
        {
            params.put("userAttributes", userAttributes);
        }

        // The password goes in a request header, not in params, and is passed through the overload
        // that takes both headers and parameters.
        Map<String, String> headers = new HashMap<>();
        headers.put("password", password);

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(compName), headers, params);
                stopRetry();
                return response;
            }
        };
        return RemoteUtil.checkError(task.run());
    }

    /**
     * Same request as getAuthToken, with an optional pUserDefOrgId parameter added when
     * userDefOrgId is present.
     */
    public static String getPortalAuthToken(final String loginName, final long custId, final String password, final String authFlow, final String userDefOrgId, final String compName, final String userAttributes, final long userId) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("addLoginContext", custId);
        params.put("loginName", loginName);
        params.put("authFlow", authFlow);
        params.put("userId", Long.toString(userId));
        // Both optional values are checked separately, so either one can be sent without the
        // other.
        if (!CommonUtil.isNull(userDefOrgId))
        {
            params.put("pUserDefOrgId", userDefOrgId);
        }
        if (!CommonUtil.isNull(userAttributes))
        {
            params.put("userAttributes", userAttributes);
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("password", password);

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(compName), headers, params);
                stopRetry();
                return response;
            }
        };
        return RemoteUtil.checkError(task.run());
    }

    public static void makeAdmin(String serverName, final long custId, final long subId) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("makeAdmin", custId);
        // subId is the only parameter added beyond what getParams supplies for action makeAdmin.
        params.put("subId", Long.toString(subId));

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
                stopRetry();
                return response;
            }
        };
        RemoteUtil.checkError(task.run());
    }

    public static void doDataMaintenance(String serverName, final long custId, final long userId,
            final boolean fixDataRelationships, final boolean cleanupOrphanRelationships) throws Exception
    {
        // The user id and both flags travel as text; String.valueOf renders the booleans as "true"
        // or "false".
        final Map<String, String> params = RemoteUtil.getParams("dataMaint", custId);
        params.put("userId", String.valueOf(userId));
        params.put("fixDataRelationships", String.valueOf(fixDataRelationships));
        params.put("cleanupOrphanRelationships", String.valueOf(cleanupOrphanRelationships));

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
                stopRetry();
                return response;
            }
        };
        RemoteUtil.checkError(task.run());
    }

    public static void setDefaultTenantFlag(String serverName, final long custId, final long userId, final boolean isDefaultTenant) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("setDefaultTenant", custId);
        params.put("userId", Long.toString(userId));
        // Boolean.toString gives "true" or "false" for the flag.
        params.put("isDefaultTenant", Boolean.toString(isDefaultTenant));

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
                stopRetry();
                return response;
            }
        };
        RemoteUtil.checkError(task.run());
    }

    /**
     * Runs a query on the customer's server and returns the response text from checkError. rowFrom
     * and maxRows are sent as decimal strings for paging, and args is passed through unchanged.
     */
    public static String selectCustomerQuery(String serverName, final long custId, final String query, final int rowFrom,
                                             final int maxRows, final String args, final boolean useISODates) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("selectCustomerQuery", custId);
        params.put("query", query);
        params.put("rowFrom", Integer.toString(rowFrom));
        params.put("maxRows", Integer.toString(maxRows));
        // args is put in as given, so a null args becomes a null map value and what is sent then
        // depends on HTTPClient.
        params.put("args", args);
        params.put("useISODates", Boolean.toString(useISODates));

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
                stopRetry();
                return response;
            }
        };
        return RemoteUtil.checkError(task.run());
    }

    /**
     * Like selectCustomerQuery but without paging parameters, under the action
     * selectCustomerValue.
     */
    public static String selectCustomerValue(String serverName, final long custId, final String query, final String args, final boolean useISODates) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("selectCustomerValue", custId);
        params.put("query", query);
        params.put("args", args);
        params.put("useISODates", Boolean.toString(useISODates));

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
                stopRetry();
                return response;
            }
        };
        return RemoteUtil.checkError(task.run());
    }

    /**
     * Returns the checked response text for all users of the customer, with no user filter.
     */
    public static String getUsersDataToSyncSubscriber(String serverName, final long custId) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("getUsersDataToSyncSubscriber", custId);

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
                stopRetry();
                return response;
            }
        };
        return RemoteUtil.checkError(task.run());
    }

    /**
     * Same as getUsersDataToSyncSubscriber but narrowed to one user through the userId parameter.
     */
    public static String getUserDataToSyncSubscriber(String serverName, final long custId, final long userId) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("getUserDataToSyncSubscriber", custId);
        params.put("userId", String.valueOf(userId));

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
                stopRetry();
                return response;
            }
        };
        return RemoteUtil.checkError(task.run());
    }

    public static void pushAppUpdate(String serverName, final long custId,
                                     final long packetId, final boolean overrideChanges) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("pushAppUpdate", custId);
        params.put("packetId", Long.toString(packetId));
        // overrideChanges is sent as "true" or "false".
        params.put("overrideChanges", Boolean.toString(overrideChanges));

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
                stopRetry();
                return response;
            }
        };
        RemoteUtil.checkError(task.run());
    }

    /**
     * Sends a createCustomer request whose list and map arguments are turned into JSON text first,
     * so they can travel as single parameter values.
     */
    public static void createCustomer(
            String serverName, final long custId, final long rootUserId, final long defaultPubAppId,
            final long appIds[], Map<String, Object> transientFieldValues) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("createCustomer", custId);
        params.put("defaultPubAppId", Long.toString(defaultPubAppId));
        // JacksonPojoMapper.toJson turns the long array into JSON text for the appIds parameter.
        String appIdsJSON = JacksonPojoMapper.toJson(appIds);
        params.put("appIds", appIdsJSON);
        // The transient field values map is likewise sent as one JSON string.
        String trasientFieldValuesJSON = JacksonPojoMapper.toJson(transientFieldValues);
        params.put("transientFieldValues", trasientFieldValuesJSON);
        // The root user's id is sent under the generic name userId.
        params.put("userId", Long.toString(rootUserId));

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(serverName), params);
                stopRetry();
                return response;
            }
        };
        RemoteUtil.checkError(task.run());
    }

    /**
     * Asks every node of componentName to load custId. It succeeds if at least one node answers
     * without error, and logs each node that fails.
     */
    public static void loadCustomer(final String componentName, final long custId) throws Exception
    {
        int errorCount = 0;
        Collection<CompInfo> compInfos = GlobalCacheService.getComponentInfoCache().getAllByName(componentName);
        for (CompInfo eachComp : compInfos)
        {
            final String compURL = eachComp.getComponentURL();
            // Each node gets its own parameter map, so the tasks share no mutable state.
            final Map<String, String> params = RemoteUtil.getParams("loadCust", custId);
            try
            {
                RetryTask<String> task = new RetryTask<String>()
                {
                    @Override
                    public String doTask() throws Exception
                    {
                        String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
                        stopRetry();
                        return response;
                    }
                };
                String str = task.run();
                // checkError is called only for its effect on a bad response; an exception from it
                // is counted like a send failure.
                RemoteUtil.checkError(str);
            }
            catch (Exception ex)
            {
                errorCount++;
                Log.log(null, "Error loading customer on: " + eachComp.getCompName() + "_" + eachComp.getNodeName(), ex);
            }
        }

        // all components not responding, fail the load operation, otherwise
        // skip the failing components and continue with remaining components
        if (errorCount == compInfos.size())
        {
            // With no nodes registered, errorCount 0 equals size 0, so this also throws. Example:
            // 2 nodes, 1 failing, returns normally after logging one error.
            throw new RemoteException("Error loading customer on: " + componentName);
        }
    }

    /**
     * Returns the largest session count reported by any node of componentName, not the sum.
     * Example: nodes answering 4 and 7 plus one failing node give 7.
     */
    public static int getSessionsCount(String componentName) throws Exception
    {
        int sessionsCount = 0;
        int errorCount = 0;
        Collection<CompInfo> compInfos = GlobalCacheService.getComponentInfoCache().getAllByName(componentName);
        for (CompInfo eachComp : compInfos)
        {
            final String compURL = eachComp.getComponentURL();
            // -1L is passed where other calls give a customer id, since this count is not tied to
            // one customer.
            final Map<String, String> params = RemoteUtil.getParams("getSessionsCount", -1L);
            try
            {
                // get the count of sessions using each component in the pool
                RetryTask<String> task = new RetryTask<String>()
                {
                    @Override
                    public String doTask() throws Exception
                    {
                        String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
                        stopRetry();
                        return response;
                    }
                };
                String result = RemoteUtil.checkError(task.run());
                // A result CommonUtil.isNull accepts is skipped without counting as an error, so
                // if every node answers that way the method returns 0 rather than throwing.
                if (CommonUtil.isNull(result)) {
                    continue;
                }
                // take the max value from any of the responses
                sessionsCount = Math.max(sessionsCount, CommonUtil.toInt(result));
            }
            catch (Exception e)
            {
                // continue processing other components (instead of failing)
                errorCount++;
                Log.log(null, "Error retrieving sessions count from component: " + eachComp.getCompName() + "_" +
                        eachComp.getNodeName(), e);
            }
        }

        // if all components return error, only then consider as error
        if(errorCount==compInfos.size())
		{
            // An empty node collection also reaches this throw, because both counts are 0.
            throw new RemoteException("Error retrieving sessions count from component: " + componentName);
        }
        return sessionsCount;
    }

    /**
     * A single send with no RetryTask and no checkError, so the raw response, including any error
     * content, goes straight back to the caller.
     */
    public static String resetPassword(final String componentName, final long custId, final String loginName, final String email) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("resetPassword", custId);
        params.put("loginName", loginName);
        params.put("email", email);
        return HTTPClient.sendRequestWithToken("GET", getProdComponentURL(componentName), params);
    }

    /**
     * authProfileId selects the profile; the checked response text is returned.
     */
    public static String getSamlCustomerInfo(final String componentName, final long custId, final String authProfileId) throws Exception
    {
        final Map<String, String> params = RemoteUtil.getParams("getSamlCustomerInfo", custId);
        params.put("authProfileId", authProfileId);

        RetryTask<String> task = new RetryTask<String>()
        {
            @Override
            public String doTask() throws Exception
            {
                String response = HTTPClient.sendRequestWithToken("GET", getProdComponentURL(componentName), params);
                stopRetry();
                return response;
            }
        };
        String response = task.run();
        return RemoteUtil.checkError(response);
    }

    /**
     * Sends deleteAll for the customer to every node of the component recorded in that customer's
     * cached runtime info. If no runtime info is cached, no request is sent and the method returns
     * quietly.
     */
    public static void deleteAll(ICustomer cust) throws Exception
    {
        // One parameter map is built and shared by every node's task, which works because nothing
        // modifies it after this point.
        final Map<String, String> params = RemoteUtil.getParams("deleteAll", cust.getId());
        ProdRuntimeInfo prodRuntimeInfo = GlobalCacheService.getProdRuntimeInfoCache().getByCustId(cust.getId());
        if (prodRuntimeInfo != null)
        {
            Collection<CompInfo> compInfos = GlobalCacheService.getComponentInfoCache().getAllByName(prodRuntimeInfo.getCompName());
            // There is no try/catch in this loop, so the first node whose request or checkError
            // throws ends the method, and later nodes are not contacted.
            for (final CompInfo compInfo : compInfos)
            {
                RetryTask<String> task = new RetryTask<String>()
                {
                    @Override
                    public String doTask() throws Exception
                    {
                        String response = HTTPClient.sendRequestWithToken("GET", compInfo.getComponentURL(), params);
                        stopRetry();
                        return response;
                    }
                };
                String response = task.run();
                RemoteUtil.checkError(response);
            }
        }
    }

    /**
     * Picks a URL for a component name from the component selector cache; which node is chosen is
     * decided by that cache, not here.
     */
    private static String getProdComponentURL(String componentName)
    {
        return GlobalCacheService.getComponentSelectorCache().getComponentURL(componentName);
    }
}
