/*
 * Describes one web proxy by its URL, with a name derived once, at construction, by
 * HttpUtil.getHostNameWithPort. Jackson reads only the url property and ignores the name, so a
 * deserialized record recomputes its name from the URL. toXML writes a WebProxy element with the
 * name as an attribute and the URL as a child element.
 */
package com.rb.util.engine.services.cache.config.webproxy;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.rb.util.interfaces.IXmlable;
import com.rb.util.web.HttpUtil;
import com.rb.util.xml.XmlUtil;

import java.io.Serializable;

public final class WebProxyInfo implements Serializable, IXmlable {
  private static final long serialVersionUID = 4027174407155408157L;

  private final String m_URL;

  @JsonIgnore  private final String m_name;

  @JsonCreator
  public WebProxyInfo(@JsonProperty(value = "url") String url) {
    super();
    this.m_URL = url;
    this.m_name = HttpUtil.getHostNameWithPort(url);
  }

  public String getURL() {
    return this.m_URL;
  }

  @Override
  public String toString() {
    return "Name: " + m_name + ", URL: " + m_URL;
  }

  @Override
  public void toXML(StringBuilder buff) {
    buff.append("<WebProxy ");
    XmlUtil.appendAttribute(buff, "name", m_name);
    buff.append(" >\n");
    XmlUtil.appendElement(buff, "URL", this.m_URL);
    buff.append("</WebProxy>\n");
  }

  public String getName() {
    return m_name;
  }
}
