/*
 * Sends indexing, deletion, reindex, debug and search requests for a customer to search components
 * over HTTP. Most calls resolve the target through getSearchServerURL, which maps the customer's
 * search server name, or "SEARCH" when there is no customer, to a URL from the component selector
 * cache. search instead targets the node the cluster marks as active, through
 * getActiveSearchComponentURL and getActiveSearchNodeName. Each request starts from
 * RemoteUtil.getParams, is sent inside a RetryTask and is checked with RemoteUtil.checkError, so
 * an error reply becomes a RemoteException. sendBatch splits a large command map into several
 * POSTs, each holding the ids built up until the buffer passes a configured length.
 */
package com.rb.util.remote;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.RetryTask;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.engine.services.cluster.GlobalClusterService;
import com.rb.util.formats.HTTPClient;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.interfaces.IUser;
import com.rb.util.system.CompProps;
import com.rb.util.system.SharedProps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SearchProxy {

    ////////////////////////////////////   INDEXING   ////////////////////////////////////

    public static void addIndex(final ICustomer cust, final long objDefId, final long id) throws Exception {
        // Non-positive ids are ignored before the other inputs are checked, so addIndex(null, 0,
        // 0) just returns; with a positive id, a null customer or a non-positive objDefId throws
        // RemoteException.
        if (id <= 0) return;
        if(cust == null || objDefId <=0)
            throw new RemoteException("Illegal input parameters: cust=" + cust + " objDefId=" + objDefId + " id="+ id);
        Map<String, String> params = RemoteUtil.getParams("addIndex", cust.getId());
        params.put("objDefId", Long.toString(objDefId));
        params.put("id", Long.toString(id));
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                // The URL is resolved inside doTask, so every attempt uses the customer's
                // currently cached search server URL.
                String result = HTTPClient.sendRequestWithToken("GET", getSearchServerURL(cust), params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        RemoteUtil.checkError(str);
    }  //addIndex

    public static void updateIndex(final ICustomer cust, final long objDefId, final long id) throws Exception {
        // Same input rules as addIndex: a non-positive id returns silently, and with a positive id
        // a null customer or a non-positive objDefId throws.
        if (id <= 0) return;
        if(cust == null || objDefId <=0)
            throw new RemoteException("Illegal input parameters: cust=" + cust + " objDefId=" + objDefId + " id="+ id);
        Map<String, String> params = RemoteUtil.getParams("updateIndex", cust.getId());
        params.put("objDefId", Long.toString(objDefId));
        params.put("id", Long.toString(id));
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String result = HTTPClient.sendRequestWithToken("GET", getSearchServerURL(cust), params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        RemoteUtil.checkError(str);
    }  //updateIndex

    public static void sendBatch(final ICustomer cust, final Map<String, String> commands)
            throws Exception {

        // In local mode nothing is sent, and the inputs are not even checked.
        if (MasterProxy.isLocalMode()) return;
        if(cust == null || commands == null)
            throw new RemoteException("Illegal input parameters: cust=" + cust + " commands=" + commands);

        // buff collects "cmd:key" entries separated by "|"; the same params map serves every POST,
        // and each send overwrites its ids value.
        StringBuilder buff = new StringBuilder();
        final Map<String, String> params = RemoteUtil.getParams("sendBatch", cust.getId());
        int maxHTTPParamLength = SharedProps.getMaxHTTPParamLength();

        Set<Map.Entry<String, String>> entrySet = commands.entrySet();
        // Entries are taken in the map's iteration order, which decides how they are grouped into
        // requests.
        for(Iterator<Map.Entry<String, String>> it=entrySet.iterator(); it.hasNext();) {
            if (buff.length() > 0) buff.append("|");
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String cmd = entry.getValue();
            buff.append(cmd).append(":").append(key);
            // Once the buffer passes the limit, everything before the last separator is posted and
            // only the entry just appended is kept. With a limit of 20: "add:101|upd:202" is 15
            // characters, appending "|del:303" makes 23, the last "|" is at index 15, so
            // "add:101|upd:202" is posted and buff becomes "del:303". A buffer exactly at the
            // limit waits for the next entry.
            if (buff.length() > maxHTTPParamLength) {
                final int lastIndexOfSeparator = buff.lastIndexOf("|");
                final String ids = buff.toString().substring(0, lastIndexOfSeparator);
                buff = buff.delete(0, lastIndexOfSeparator + 1);
                params.put("ids", ids);
                RetryTask<String> task = new RetryTask<String>() {
                    public String doTask() throws Exception {
                        String result = HTTPClient.sendRequestWithToken("POST", getSearchServerURL(cust),
                                params);
                        stopRetry();
                        return result;
                    }
                };
                String str = task.run();
                RemoteUtil.checkError(str);
            }
        }  //for
        // The remainder goes out in one final POST; it holds at least the last entry when the map
        // was non-empty, and an empty map sends nothing.
        if (buff.length() > 0) { //sends all what is left
            params.put("ids", buff.toString());
            RetryTask<String> task = new RetryTask<String>() {
                public String doTask() throws Exception {
                    String result = HTTPClient.sendRequestWithToken("POST", getSearchServerURL(cust),
                            params);
                    stopRetry();
                    return result;
                }
            };
            String str = task.run();
            RemoteUtil.checkError(str);
        }
    }  //sendBatch

    public static void removeIndex(final ICustomer cust, final long id) throws Exception {
        // A non-positive id returns without a request; with a positive id a null customer throws
        // RemoteException.
        if (id <= 0) return;
        if(cust == null)
            throw new RemoteException("Illegal input parameters: cust=" + cust + " id=" + id);
        Map<String, String> params = RemoteUtil.getParams("removeIndex", cust.getId());
        params.put("id", Long.toString(id));
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String result = HTTPClient.sendRequestWithToken("GET", getSearchServerURL(cust), params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        RemoteUtil.checkError(str);
    }  //removeIndex

    public static void removeGroup(final ICustomer cust, List<Long> ids) throws Exception {
        // A null or empty list sends nothing.
        if (ids == null || ids.size() == 0) return;
        StringBuilder buff = new StringBuilder();
        // Non-positive ids are skipped and each kept id is followed by a comma, so [5, -1, 7]
        // gives "5,7,"; if every id is skipped, the request still goes out with an empty ids
        // value.
        for (Long id : ids)
            if (id > 0) buff.append(id).append(',');
        // cust must be non-null, as its id is read here without a check.
        final Map<String, String> params = RemoteUtil.getParams("removeGroup", cust.getId());
        params.put("ids", buff.toString());
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String result = HTTPClient.sendRequestWithToken("GET", getSearchServerURL(cust), params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        RemoteUtil.checkError(str);
    }  //removeGroup

    ////////////////////////////////////   SEARCHING   ////////////////////////////////////

    public static String search(final ICustomer cust, final IUser user, final String query, final long objDefId)
            throws Exception {

        // cust must be non-null because its language is read first; a null query, or one shorter
        // than that language's minimum length, returns null without a request.
        final int minQuery = cust.getLanguage().getMinQueryLength();
        if (query == null || query.length() < minQuery) return null;

        Map<String, String> params = RemoteUtil.getParams("search", cust.getId());
        params.put("query", query);
        params.put("objDefId", Long.toString(objDefId));
        // userId is sent only when a user is given.
        if(user != null) params.put("userId", Long.toString(user.getId()));

        RetryTask<String> task = new RetryTask<String>() {
            public String doTask () throws Exception {
                // Unlike the indexing calls, search goes to the node the cluster marks active for
                // the customer's search component, resolved again on each attempt.
                String result = HTTPClient.sendRequestWithToken("GET", getActiveSearchComponentURL(cust), params);
                stopRetry();
                return result;
           }
        };
        String str = task.run();
        return RemoteUtil.checkError(str);
    }  //search

    public static long[] searchIds(final ICustomer cust, final IUser user, final String query, final long objDefId)
            throws Exception {
        // Keeps the part before any "#" in each comma-separated token of the search reply, so
        // "12#a,34" gives [12, 34].
        final String results = search(cust, user, query, objDefId);
        final String arr[] = CommonUtil.tokenize(results, ',');
        List<Long> l = new ArrayList<Long>();
        //drops everything after '#' in each token
        for(String str : arr) {
            if (str == null || str.length() == 0) continue;
            int index = str.indexOf('#');
            // Requiring index > 0 keeps a token that starts with "#" whole, and that whole token
            // is what goes to toLong.
            if(index > 0) str = str.substring(0, index);
            long id = CommonUtil.toLong(str);
            // Only positive ids go into the result, so empty or unparsable tokens add nothing.
            if(id > 0) l.add(new Long(id));
        }
        return CommonUtil.toLongArr(l);
    }  //searchIds

    public static void deleteAll(final ICustomer cust) throws Exception {
        // Sends deleteAll for the customer to its search server; cust must be non-null since its
        // id is read without a check.
        Map<String, String> params = RemoteUtil.getParams("deleteAll", cust.getId());
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String result = HTTPClient.sendRequestWithToken("GET", getSearchServerURL(cust), params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        RemoteUtil.checkError(str);
    }

    public static void deleteAllOnMember(final ICustomer cust, final String memberUrl) throws Exception {
        // A null customer returns without a request; otherwise the same deleteAll command is sent,
        // optionally to a chosen member.
        if (cust == null) return;

        Map<String, String> params = RemoteUtil.getParams("deleteAll", cust.getId());
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String searchServerUrl = memberUrl;
                // A memberUrl that CommonUtil.isNull rejects falls back to the customer's search
                // server URL, resolved on each attempt.
                if (CommonUtil.isNull(memberUrl)) {
                    searchServerUrl = getSearchServerURL(cust);
                }
                String result = HTTPClient.sendRequestWithToken("GET", searchServerUrl, params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        RemoteUtil.checkError(str);
    }

    public static long totalLength(final ICustomer cust) throws Exception {
        Map<String, String> params = RemoteUtil.getParams("totalLength", cust.getId());
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String result = HTTPClient.sendRequestWithToken("GET", getSearchServerURL(cust), params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        // An empty reply counts as 0 before the error check, and the checked text is converted
        // with CommonUtil.toLong.
        if (str.equals("")) str = "0";
        str = RemoteUtil.checkError(str);
        return CommonUtil.toLong(str);
    }  //totalLength

    private static String getSearchServerURL(final ICustomer cust) {
        // A null customer maps to the component named "SEARCH".
        String compName = cust == null ? "SEARCH" : cust.getSearchServer();
        return GlobalCacheService.getComponentSelectorCache().getComponentURL(compName);
    }  //getSearchServerURL

    public static String getActiveSearchComponentURL(final ICustomer cust) {
        String compName = cust == null ? "SEARCH" : cust.getSearchServer();
        // The node name is null when the cluster reports no active node, and it is passed to
        // CompProps.getComponentURL as is.
        String nodeName = getActiveSearchNodeName(compName);
        return CompProps.getComponentURL(compName, nodeName);
    }  //getActiveSearchComponentURL

    public static String getActiveSearchNodeName(final String compName) {
        // For compName "SEARCH" the attribute name is "rb-active-search-SEARCH-attribute", and the
        // cluster is asked with the value "true", which is String.valueOf(Boolean.TRUE).
        String attributeName = "rb-active-search-"+compName+"-attribute";
        Map<String, Object> attributes = GlobalClusterService.getCluster().getAttributes(attributeName,
                String.valueOf(Boolean.TRUE));

        // The node name is read from the rb-node-name-attribute entry of the returned attributes;
        // null comes back when the cluster returns no attributes.
        if(attributes != null)
            return (String) attributes.get("rb-node-name-attribute");
        else
            return null;
    }  //getActiveSearchNodeName

    public static void reindex(final ICustomer cust, final String email) throws Exception {
        Map<String, String> params = RemoteUtil.getParams("reindex", cust.getId());
        // The email parameter is sent along with the reindex command for the customer's search
        // server.
        params.put("email", email);
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String result = HTTPClient.sendRequestWithToken("GET", getSearchServerURL(cust), params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        RemoteUtil.checkError(str);
    }  //reindex

    public static void reindexElastic(final ICustomer cust, final String email) throws Exception {
        // Same request shape as reindex, sent with the reindexElastic command instead.
        Map<String, String> params = RemoteUtil.getParams("reindexElastic", cust.getId());
        params.put("email", email);
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String result = HTTPClient.sendRequestWithToken("GET", getSearchServerURL(cust), params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        RemoteUtil.checkError(str);
    }  //reindexElastic

    public static void reIndexOnMember(final ICustomer cust, final String email, final String searchUrl) throws Exception {
        // Uses the reindexAndWait command and targets searchUrl, falling back to the customer's
        // search server URL when CommonUtil.isNull rejects it.
        Map<String, String> params = RemoteUtil.getParams("reindexAndWait", cust.getId());
        params.put("email", email);

        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String searchServerUrl = searchUrl;
                if (CommonUtil.isNull(searchUrl)) {
                    searchServerUrl = getSearchServerURL(cust);
                }
                String result = HTTPClient.sendRequestWithToken("GET", searchServerUrl, params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        RemoteUtil.checkError(str);
    }

    public static void reindexCustomers(final ICustomer cust, final String custIds, final String email)
            throws Exception {
        // Sends the same "reindex" command as reindex, plus the given id list as ids, while custId
        // is still taken from cust.
        Map<String, String> params = RemoteUtil.getParams("reindex", cust.getId());
        params.put("email", email);
        params.put("ids", custIds);
        RetryTask<String> task =new RetryTask<String>() {
            public String doTask() throws Exception {
                String result = HTTPClient.sendRequestWithToken("GET", getSearchServerURL(cust), params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        RemoteUtil.checkError(str);
    }  //reindexCustomers

    public static void setDebugInfo(final ICustomer cust) throws Exception {
        // -1 keeps custId out of the parameters when no customer is given.
        long custId = -1;
        Collection<CompInfo> infos;
        // With no customer, every SEARCH component is notified; otherwise every component
        // registered under the customer's search server name is notified.
        if(cust == null) infos = CompProps.getCompInfos("SEARCH");
        else {
            infos = GlobalCacheService.getComponentInfoCache().getAllByName(cust.getSearchServer());
            custId = cust.getId();
        }
        // One request per component in turn; the first exception or error reply stops the loop,
        // leaving the remaining components uncalled.
        for(final CompInfo compInfo : infos) {
            Map<String, String> params = RemoteUtil.getParams("debugInfo", custId);
            RetryTask<String> task = new RetryTask<String>() {
                public String doTask() throws Exception {
                    String result = HTTPClient.sendRequestWithToken("GET", compInfo.getComponentURL(), params);
                    stopRetry();
                    return result;
                }
            };
            String str = task.run();
            RemoteUtil.checkError(str);
        }
    }  //setDebugInfo

}  //SearchProxy
