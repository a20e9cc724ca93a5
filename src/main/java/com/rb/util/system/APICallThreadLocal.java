/*
 * Keeps an API type and method name for each thread as one "apiType::method" string; the getters
 * split it at the first "::" and return an empty string when nothing is set.
 */
package com.rb.util.system;

/**
 * stores the apiType and Method executed on a per thread basis.
 * 
 */
public class APICallThreadLocal {
    
    private final static ThreadLocal<String> apiCallThreadLocal = new ThreadLocal<String>();
    
    
    public static void setMethodAndApiType(String method,String apiType){
        apiCallThreadLocal.set(apiType + "::" + method);
    }
    
    public static String getMethodName() {
        String apiTypeMethodName = apiCallThreadLocal.get();
        // Example: after setMethodAndApiType("run", "rest"), this returns "run" and getApiType
        // returns "rest".
        return (apiTypeMethodName != null && apiTypeMethodName.contains("::") ? apiTypeMethodName.substring(apiTypeMethodName.indexOf("::") + 2) : "");
    }
    
    public static String getApiType(){
        String apiTypeMethodName = apiCallThreadLocal.get();
        return (apiTypeMethodName != null && apiTypeMethodName.contains("::") ? apiTypeMethodName.substring(0, apiTypeMethodName.indexOf("::")) : "");
    }
    
    public static void reset(){
        apiCallThreadLocal.remove();
    }
}
