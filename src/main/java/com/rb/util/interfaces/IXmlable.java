package com.rb.util.interfaces;

/**
 * Provides a method that allows writing an object to a report's XML string.
 *
 */
public interface IXmlable {

    /**
     * Appends this object's XML data to given <code>StringBuilder</code>
     * @param xml the <code>StringBuilder</code> containing the report's XML content
     * @throws Exception if anything unexpected happens
     */
    public void toXML(StringBuilder xml) throws Exception;

}
