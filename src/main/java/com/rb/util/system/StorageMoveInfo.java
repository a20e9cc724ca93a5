/*
 * Holds a source and a destination storage setting (type, cloud user, password, directory) for a
 * storage move. It converts them to and from a customer record, HTTP request parameters, a
 * parameter map and JSON. getInstance takes the source from the customer and the destination from
 * the request. createFromRequest reads both sides from the src_ and dest_ parameters that
 * toRequestParamMap writes, so the map can be sent as a request and read back. requiresMove
 * reports whether any of the four pairs differs.
 */
package com.rb.util.system;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.JSONBuilder;
import com.rb.util.core.JacksonTreeModel;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.web.HttpUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class StorageMoveInfo implements Serializable
{
    private int    m_srcStorageType;
    private String m_srcCloudUserName;
    private String m_srcCloudPassword;
    private String m_srcCloudDir;
    private int    m_destStorageType;
    private String m_destCloudUser;
    private String m_destCloudPassword;
    private String m_destCloudDir;

    public StorageMoveInfo(int srcStorageType, String srcCloudUserName, String srcCloudPassword, String srcCloudDir, int destStorageType, String destCloudUser, String destCloudPassword, String destCloudDir)
    {
        m_srcStorageType=srcStorageType;
        m_srcCloudUserName=srcCloudUserName;
        m_srcCloudPassword=srcCloudPassword;
        m_srcCloudDir=srcCloudDir;
        m_destStorageType=destStorageType;
        m_destCloudUser=destCloudUser;
        m_destCloudPassword=destCloudPassword;
        m_destCloudDir=destCloudDir;
    }
    
    /**
     * Leaves types at 0 and strings null, for fromJSON to fill in.
     */
    public StorageMoveInfo() {}

    public static StorageMoveInfo getInstance(ICustomer cust, HttpServletRequest request)
    {
        // The customer's S3id, S3key and S3bucket fields become the source user, password and
        // directory; missing request parameters give type 0 and empty strings.
        return new StorageMoveInfo(cust.getCloudType(),
                                   cust.getFieldString("S3id"),
                                   cust.getFieldString("S3key"),
                                   cust.getFieldString("S3bucket"),
                                   HttpUtil.getIntParameter(request,"cloudType",0),
                                   HttpUtil.getParameter(request,"S3id",""),
                                   HttpUtil.getParameter(request,"S3key",""),
                                   HttpUtil.getParameter(request,"S3bucket",""));
    }

    public static StorageMoveInfo createFromRequest(HttpServletRequest request)
    {
        // Missing parameters default to 0 and "", so an empty request gives equal sides and
        // requiresMove returns false.
        return new StorageMoveInfo(HttpUtil.getIntParameter(request,"src_cloudType",0),
                                   HttpUtil.getParameter(request,"src_S3id",""),
                                   HttpUtil.getParameter(request,"src_S3key",""),
                                   HttpUtil.getParameter(request,"src_S3bucket",""),
                                   HttpUtil.getIntParameter(request,"dest_cloudType",0),
                                   HttpUtil.getParameter(request,"dest_S3id",""),
                                   HttpUtil.getParameter(request,"dest_S3key",""),
                                   HttpUtil.getParameter(request,"dest_S3bucket",""));
    }

    public boolean requiresMove()
    {
        // The types are boxed so CommonUtil.equals can compare them. A change in any one field is
        // enough, for example equal types and users but directories "a" and "b" returns true.
        return !CommonUtil.equals(Integer.valueOf(m_srcStorageType),Integer.valueOf(m_destStorageType)) ||
               !CommonUtil.equals(m_srcCloudUserName,m_destCloudUser) ||
               !CommonUtil.equals(m_srcCloudPassword,m_destCloudPassword) ||
               !CommonUtil.equals(m_srcCloudDir,m_destCloudDir);
    }

    public Map<String, String> toRequestParamMap()
    {
        // The keys match the parameter names read by createFromRequest, so the map rebuilds the
        // same object through a request.
        Map<String,String> requestParams=new HashMap<>();
        requestParams.put("src_cloudType",String.valueOf(m_srcStorageType));
        requestParams.put("src_S3id",m_srcCloudUserName);
        requestParams.put("src_S3key",m_srcCloudPassword);
        requestParams.put("src_S3bucket",m_srcCloudDir);
        requestParams.put("dest_cloudType",String.valueOf(m_destStorageType));
        requestParams.put("dest_S3id",m_destCloudUser);
        requestParams.put("dest_S3key",m_destCloudPassword);
        requestParams.put("dest_S3bucket",m_destCloudDir);
        return requestParams;
    }

    public int getSrcStorageType()
    {
        return m_srcStorageType;
    }

    public String getSrcCloudUserName()
    {
        return m_srcCloudUserName;
    }

    public String getSrcCloudPassword()
    {
        return m_srcCloudPassword;
    }

    public String getSrcCloudDir()
    {
        return m_srcCloudDir;
    }

    public int getDestStorageType()
    {
        return m_destStorageType;
    }

    public String getDestCloudUser()
    {
        return m_destCloudUser;
    }

    public String getDestCloudPassword()
    {
        return m_destCloudPassword;
    }

    public String getDestCloudDir()
    {
        return m_destCloudDir;
    }
    
    /**
     * These JSON keys differ from the request parameter names; fromJSON reads back exactly these
     * keys.
     */
    public void toJSON(JSONBuilder builder)
    {
        builder.pair("srcStorageType",m_srcStorageType);
        builder.pair("srcCloudUserName",m_srcCloudUserName);
        builder.pair("srcCloudPassword",m_srcCloudPassword);
        builder.pair("srcCloudDir",m_srcCloudDir);
        builder.pair("destStorageType",m_destStorageType);
        builder.pair("destCloudUser",m_destCloudUser);
        builder.pair("destCloudPassword",m_destCloudPassword);
        builder.pair("destCloudDir",m_destCloudDir);
    }
    
    public void fromJSON(JacksonTreeModel model)
    {
        // Overwrites all eight fields, so the object reflects only the model's values.
        m_srcStorageType=model.getInt("srcStorageType");
        m_srcCloudUserName=model.getString("srcCloudUserName");
        m_srcCloudPassword=model.getString("srcCloudPassword");
        m_srcCloudDir=model.getString("srcCloudDir");
        m_destStorageType=model.getInt("destStorageType");
        m_destCloudUser=model.getString("destCloudUser");
        m_destCloudPassword=model.getString("destCloudPassword");
        m_destCloudDir=model.getString("destCloudDir");
    }
}
