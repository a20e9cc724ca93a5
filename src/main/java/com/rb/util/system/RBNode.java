/*
 * Holds this node's identity, configuration and host facts in static fields that init fills once
 * and that getters and the XML and JSON report builders then read. init loads node-config.json
 * with Jackson and assigns a fresh UUID as the node name. It then probes the JVM, OS, CPU, RAM and
 * host name, makes sure a PD4ML font properties file exists, creates the active-component map, and
 * only then sets the state to INITIALIZED. The state is held in an AtomicReference so callers can
 * move it with a plain set or a compare-and-set. Getters that read m_nodeConfig or the component
 * map must be called only after init. The listing methods turn the app server's log, lib and
 * config directories into JSON arrays.
 */
package com.rb.util.system;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rb.util.core.AppServerFactory;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.JSONBuilder;
import com.rb.util.core.Language;
import com.rb.util.core.Log;
import com.rb.util.core.PropsUtil;
import com.rb.util.core.ReleaseNumber;
import com.rb.util.core.UUIDUtil;
import com.rb.util.db.DbConnector;
import com.rb.util.formats.HTTPClientWrapper;
import com.rb.util.formats.HTTPRequestWrapper;
import com.rb.util.formats.HTTPResponseWrapper;
import com.rb.util.system.config.ConfigurationException;
import com.rb.util.system.config.model.NodeConfig;
import com.rb.util.xml.XmlUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HardwareAbstractionLayer;

public class RBNode {

  private static final String FONT_DIRS = "FontDirs";
  private static final String STORAGE_DIR = "StorageDir";
  private static final String LOG_DIR = "LogDir";
  private static final String INDEX_DIR = "IndexDir";
  private static NodeConfig m_nodeConfig;
  private static String m_nodeName;
  private static String m_javaVersion;
  private static String m_appServer;

  private static String m_osName;
  private static String m_osVersion;
  private static String m_processorName;
  private static String m_processorCores;
  private static long m_ram;
  private static String m_hostName;
  /**
   * Starts at NOT_INITIALIZED, and init does its work only in that state, so once init has
   * completed, later calls do nothing.
   */
  private static AtomicReference<RBNodeState> m_nodeState = new AtomicReference<>(RBNodeState.NOT_INITIALIZED);

  private static String m_rbVersion;
  private static String m_cloudInstance;
  /**
   * Keyed by component type, so adding a second name for the same type replaces the first one;
   * created only inside init.
   */
  private static Map<String, String> m_componentsActiveOnNodeMap;

  /**
   * The order matters: the config is loaded first because configurePD4MLFontProperties reads node
   * props through getFontDir, and the state is set last. If initNodeConfig throws a
   * ConfigurationException, the state stays NOT_INITIALIZED and init can be called again.
   */
  public static void init(String appServer) throws ConfigurationException {
    if (getState() == RBNodeState.NOT_INITIALIZED) {
      initNodeConfig();
      initNodeName();
      initNodeInfo(appServer);
      // Passing false keeps an existing pd4fonts.properties; generation is attempted only when the
      // file is absent.
      configurePD4MLFontProperties(false);
      m_componentsActiveOnNodeMap = new ConcurrentHashMap<>();
      setState(RBNodeState.INITIALIZED);
    }
  }

  private static void initNodeConfig() throws ConfigurationException {
    // The file must sit directly in the config directory; if it is missing, startup fails before
    // any other field is set.
    File nodeConfigXml = new File(FileUtil.getConfigDir(), "node-config.json");
    if (!nodeConfigXml.exists()) {
      throw new ConfigurationException("FATAL: Missing node-config.json file");
    }
    try {
      // Comments are accepted in the JSON, and unknown keys are ignored rather than failing the
      // read, so extra entries in the file are tolerated.
      m_nodeConfig = new ObjectMapper().enable(JsonParser.Feature.ALLOW_COMMENTS)
                                  .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                                  .readValue(FileUtil.readTextFile(nodeConfigXml), NodeConfig.class);
    } catch(JsonParseException | JsonMappingException e) {
      // Parse and mapping errors report only the parser's own message; any other failure, such as
      // a read error, keeps the original exception as the cause.
      throw new ConfigurationException("FATAL: while parsing node-config.json => " + e.getOriginalMessage());
    } catch(Exception e) {
      throw new ConfigurationException("FATAL: Unable to parse node-config.json", e);
    }
    // Runs only after a successful parse; any ConfigurationException it throws leaves init
    // incomplete.
    m_nodeConfig.validate();
  }

  private static void initNodeName() {
    // A new UUID is generated at each start, so a node's name differs across restarts.
    m_nodeName = UUIDUtil.getUUID();
  }

  /**
   * The whole probe is wrapped in one catch of Throwable: a failure at any step prints the stack
   * trace and leaves every later field at null or 0, while init still carries on to the next step.
   */
  private static void initNodeInfo(String appServer) {
    try {
      m_javaVersion = System.getProperty("java.vm.name") + " " + System.getProperty("java.version");
      m_appServer = appServer;
      OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
      m_osName = osBean.getName();
      m_osVersion = osBean.getVersion();

      SystemInfo si = new SystemInfo();
      CentralProcessor p = si.getHardware().getProcessor();
      m_processorName = p.getName();
      // Physical count followed by logical count in parentheses, e.g. 4 cores with hyperthreading
      // give "4(8)".
      m_processorCores = p.getPhysicalProcessorCount() + "(" + p.getLogicalProcessorCount() + ")";

      HardwareAbstractionLayer hal = si.getHardware();
      GlobalMemory memory = hal.getMemory();
      m_ram = memory.getTotal();

      // Walks every interface that is up and not loopback; each address whose reverse-resolved
      // name differs from its literal IP overwrites m_hostName, so the last such address
      // enumerated wins.
      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
      while(interfaces.hasMoreElements()) {
        NetworkInterface iface = interfaces.nextElement();
        // filters out 127.0.0.1 and inactive interfaces
        if(!iface.isLoopback() && iface.isUp()) {
          Enumeration<InetAddress> addresses = iface.getInetAddresses();
          while(addresses.hasMoreElements()) {
            InetAddress addr = addresses.nextElement();
            if(addr.isAnyLocalAddress() || addr.isLoopbackAddress() || addr.isMulticastAddress()) {
              continue;
            }
            // Skip addresses that don't resolve to a host name
            if(!addr.getCanonicalHostName().equalsIgnoreCase(addr.getHostAddress())) {
              m_hostName = addr.getCanonicalHostName();
            }
          }
        }
      }

      // Fallback when no address resolved to a name: runs the OS hostname command and reads a
      // single chunk of at most 256 bytes; a read of 0 or -1 bytes yields an empty string.
      if(m_hostName == null) {
        Process proc = Runtime.getRuntime().exec("hostname");
        try (BufferedInputStream in = new BufferedInputStream(proc.getInputStream())) {
          byte[] b = new byte[256];
          int len = in.read(b);
          m_hostName = len > 0 ? new String(b, 0, len).trim() : "";
        } finally {
          // Destroying the process in finally releases it even when the read throws.
          proc.destroy();
        }
      }

      // Release number followed by the build's Implementation-Version in parentheses.
      m_rbVersion = ReleaseNumber.getReleaseNumber() + " ("
          + BuildDetails.getBuildDetailValue("Implementation-Version") + ")";
    } catch(Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Queries the cloud instance metadata service for the instance type only when the cloud type is
   * 1. The result is cached after the first successful fetch; a failure prints the stack trace,
   * returns null and is retried on the next call. For any other cloud type the cache is cleared
   * and null is returned.
   */
  public static String getCloudInstance() {
    if(SharedProps.getCloudType() == 1) { // AWS
      if(m_cloudInstance == null) {
        try {
          HTTPClientWrapper client = null;
          HTTPResponseWrapper response = null;
          try {
            client = HTTPClientWrapper.createDefault(null);
            HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create("GET", "http://169.254.169.254/latest/meta-data/instance-type");
            // Both the connect and the socket timeout are 5000 ms, which bounds how long a report
            // that includes this value can block.
            reqBuilder.setConnectTimeout(5000);
            reqBuilder.setSocketTimeout(5000);
            HTTPRequestWrapper reqWrapper = reqBuilder.build();
            response = client.execute(reqWrapper);
            m_cloudInstance = response.getContentAsString();
          } finally {
            // The response is closed before the client that produced it.
            if(response != null) {
              response.close();
            }
            if(client != null) {
              client.close();
            }
          }
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      m_cloudInstance = null;
    }
    return m_cloudInstance;
  }

  public static String getNodeName() {
    return m_nodeName;
  }

  public static NodeConfig getNodeConfig() {
    return m_nodeConfig;
  }

  /*
   * Node Properties
   */

  public static String getFontDir() {
    // Default font directories for Windows and Linux
    return PropsUtil.getProperty(m_nodeConfig.getNodeProps(), FONT_DIRS, "C:\\Windows\\Fonts;/usr/share/fonts/");
  }

  /**
   * Unlike the font directories, these three settings have no default and return null when the key
   * is absent from the node props.
   */
  public static String getStorageDir() {
    return PropsUtil.getProperty(m_nodeConfig.getNodeProps(), STORAGE_DIR, null);
  }

  public static String getLogDir() {
    return PropsUtil.getProperty(m_nodeConfig.getNodeProps(), LOG_DIR, null);
  }

  public static String getIndexDir() {
    return PropsUtil.getProperty(m_nodeConfig.getNodeProps(), INDEX_DIR, null);
  }

  /*
   * Node Info
   */

  public static String getJavaVersion() {
    return m_javaVersion;
  }

  public static String getAppServer() {
    return m_appServer;
  }

  public static String getOsName() {
    return m_osName;
  }

  public static String getOsVersion() {
    return m_osVersion;
  }

  public static String getProcessorName() {
    return m_processorName;
  }

  public static String getProcessorCores() {
    return m_processorCores;
  }

  public static long getRam() {
    return m_ram;
  }

  public static String getHostName() {
    return m_hostName;
  }

  public static String getRollbaseVersion() {
    return m_rbVersion;
  }

  /**
   * The call is ignored when CommonUtil.isNull reports either argument; otherwise the name is
   * stored under the type.
   */
  public static void addActiveComponent(String compType, String compName) {
    if (CommonUtil.isNull(compType) || CommonUtil.isNull(compName)) {
      return;
    }
    m_componentsActiveOnNodeMap.put(compType, compName);
  }

  public static boolean hasActiveComponent(String compType) {
    if (CommonUtil.isNull(compType)) {
      return false;
    }
    return m_componentsActiveOnNodeMap.containsKey(compType);
  }

  public static void removeActiveComponent(String compType) {
    if (CommonUtil.isNull(compType)) {
      return;
    }
    m_componentsActiveOnNodeMap.remove(compType);
  }

  public static int countActiveComponents() {
    return m_componentsActiveOnNodeMap.size();
  }

  public static RBNodeState getState() {
    return m_nodeState.get();
  }

  /**
   * Sets the state unconditionally; null is rejected so getState never returns null.
   */
  public static void setState(RBNodeState nodeState) {
    if(nodeState == null) {
      throw new IllegalArgumentException("Invalid value for node state " + nodeState);
    }
    m_nodeState.set(nodeState);
  }

  /**
   * Changes the state only if the current value equals expectedNodeState; a mismatch leaves it
   * unchanged and is not reported to the caller.
   */
  public static void setState(RBNodeState expectedNodeState, RBNodeState nodeState) {
    if(expectedNodeState == null) {
      throw new IllegalArgumentException("Invalid value for expected node state " + expectedNodeState);
    }
    if(nodeState == null) {
      throw new IllegalArgumentException("Invalid value for node state " + nodeState);
    }
    m_nodeState.compareAndSet(expectedNodeState, nodeState);
  }

  /**
   * Appends a System element; TotalMemory and FreeMemory are JVM heap figures read at call time,
   * while RAM is the physical total captured in init. On its first call for cloud type 1,
   * getCloudInstance may add a network call of up to the timeouts above.
   */
  public static void appendNodeInfo(StringBuilder buff) {
    buff.append("<System>\n");
    XmlUtil.appendElement(buff, "Java", getJavaVersion());
    XmlUtil.appendElement(buff, "AppServer", getAppServer());
    XmlUtil.appendElement(buff, "OS", getOsName());
    XmlUtil.appendElement(buff, "OSVersion", getOsVersion());
    XmlUtil.appendElement(buff, "Processor", getProcessorName());
    XmlUtil.appendElement(buff, "ProcessorCores", getProcessorCores());

    Runtime rt = Runtime.getRuntime();
    XmlUtil.appendLongElement(buff, "TotalMemory", rt.totalMemory());
    XmlUtil.appendLongElement(buff, "FreeMemory", rt.freeMemory());
    XmlUtil.appendLongElement(buff, "RAM", getRam());

    XmlUtil.appendElement(buff, "Name", getHostName());
    XmlUtil.appendElement(buff, "NODE_UUID", getNodeName());
    XmlUtil.appendElement(buff, "RBVersion", getRollbaseVersion());
    XmlUtil.appendElement(buff, "NODE_STATE", getState().name());
    XmlUtil.appendElement(buff, "CloudInstance", getCloudInstance());
    buff.append("</System>\n");
  }

  public static void addStatsInfo(StringBuilder buff) {
    buff.append("<Stats>\n");
    // Thread.activeCount is an estimate for the current thread group, not the whole JVM.
    XmlUtil.appendIntElement(buff, "Threads", Thread.activeCount());
    XmlUtil.appendIntElement(buff, "Conns", DbConnector.getCount());
    buff.append("</Stats>\n");
  }

  public static void addNodeProps(StringBuilder buff) {
    buff.append("<NodeProps>\n");
    XmlUtil.appendElement(buff, FONT_DIRS, getFontDir());
    XmlUtil.appendElement(buff, STORAGE_DIR, getStorageDir());
    XmlUtil.appendElement(buff, LOG_DIR, getLogDir());
    XmlUtil.appendElement(buff, INDEX_DIR, getIndexDir());
    buff.append("</NodeProps>\n");
  }

  /**
   * Lists log files whose lower-cased name ends in .txt, .out or .log, or in .log followed by
   * digits: "server.log.3" matches, "server.log.bak" does not. A missing or unreadable directory
   * makes listFiles return null, which becomes an empty JSON array.
   */
  public static String getAppServerLogs(Language lang) throws Exception {
    File dir = new File(AppServerFactory.getLogsDir());
    File[] logFiles = dir.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File f, String s) {

        return s != null && s.toLowerCase().matches(".*(\\.txt|\\.out|\\.log|\\.log\\.[0-9]+)$");
      }
    });
    if (logFiles == null) {
      logFiles = new File[0];
    }
    return getAppServerLogsListAsJson(logFiles, lang);
  }

  private static String getAppServerLogsListAsJson(File[] files, Language lang) {
    JSONBuilder json = JSONBuilder.builder(JSONBuilder.Type.ARRAY);
    for(File ff : files) {
      String fName = ff.getName();
      long length = ff.length();
      long lastModified =ff.lastModified();
      json.begin(JSONBuilder.Type.OBJECT);
      json.pair("fileName", fName);
      // Each entry carries a relative URL to the Master servlet with the file name and this node's
      // name as parameters.
      StringBuilder url = new StringBuilder("../servlet/Master?cmd=getAppServerLogFile&file=")
                              .append(fName)
                              .append("&nodeName=")
                              .append(getNodeName());
      json.pair("fileUrl", url.toString());
      json.pair("lastModified", lastModified);
      // The size is formatted as readable text for the given language rather than as a raw byte
      // count.
      json.pair("fileSize", FileUtil.byteCountToDisplaySize(length, lang));
      json.end();
    }
    return json.end().build();
  }

  public static String getAppServerLibFiles(Language lang) throws Exception {
    File dir = new File(AppServerFactory.getLibDir());
    // No filter is applied here, so every entry of the lib directory is listed, including
    // subdirectories.
    File[] logFiles = dir.listFiles();
    if (logFiles == null) {
      logFiles = new File[0];
    }
    return getAppServerLibsListAsJson(logFiles, lang);
  }

  private static String getAppServerLibsListAsJson(File[] files, Language lang) {
    JSONBuilder json = JSONBuilder.builder(JSONBuilder.Type.ARRAY);
    for(File ff : files) {
      String fName = ff.getName();
      long length = ff.length();
      json.begin(JSONBuilder.Type.OBJECT);
      json.pair("fileName", fName);
      json.pair("lastModified", ff.lastModified());
      json.pair("fileSize", FileUtil.byteCountToDisplaySize(length, lang));
      json.end();
    }
    return json.end().build();
  }

  public static String getAppServerConfigFiles(Language lang) throws Exception {
    File dir = FileUtil.getConfigDir();

    if (dir == null) {
      throw new Exception("Config directory doesn't exist");
    }

    List<File> fileList = new ArrayList<>();
    File[] configFiles = dir.listFiles();
    if (configFiles == null) {
      configFiles = new File[0];
    }
    fileList.addAll(Arrays.asList(configFiles));

    // Loops over the original array, not over fileList, so only one level is expanded: a
    // subdirectory is replaced in the list by its direct children, and directories deeper down
    // remain as plain entries.
    for (int ii = 0; ii < configFiles.length; ii++) {
      File file = configFiles[ii];
      if (file.isDirectory() ) {
        fileList.remove(file);
        fileList.addAll(Arrays.asList(file.listFiles()));
      }
    }

    return getAppServerConfigFilesListAsJson(dir, fileList, lang);
  }

  private static String getAppServerConfigFilesListAsJson(File dir, List<File> files, Language lang) {
    JSONBuilder json = JSONBuilder.builder(JSONBuilder.Type.ARRAY);
    int dirIndex = dir.getAbsolutePath().length();
    for(File ff : files) {
      // Strips the config directory path plus one separator character, giving a relative name:
      // with the directory /cfg, the file /cfg/sub/x.xml becomes "sub/x.xml".
      String fName = ff.getAbsolutePath().substring(dirIndex + 1);
      long length = ff.length();
      json.begin(JSONBuilder.Type.OBJECT);
      json.pair("fileName", fName);
      json.pair("showViewLink", false);
      json.pair("lastModified", ff.lastModified());
      json.pair("fileSize", FileUtil.byteCountToDisplaySize(length, lang));
      json.end();
    }
    return json.end().build();
  }

  
  /**
   * Builds an empty object when pd4fonts.properties is not in the config directory. Otherwise it
   * holds the location, a props array of key/value pairs and, when font.dir.location is set, that
   * directory and the names of its font files. An IOException while reading the properties
   * propagates to the caller.
   */
  public static String getPd4mlConfigAsJson() throws Exception{
	  JSONBuilder json = JSONBuilder.builder(JSONBuilder.Type.OBJECT);
		String pd4FontPropertyLoc = getPd4mlTTFDir();

		String pd4FontsDirectory = null;
		Properties props = null;
		if(pd4FontPropertyLoc != null) {
			json.pair("location", pd4FontPropertyLoc);
		File f = new File(pd4FontPropertyLoc, "pd4fonts.properties");
		props = new Properties();
		try (FileInputStream in = new FileInputStream(f)) {
			props.load(in);
		}
		if(props.containsKey("font.dir.location")) {
			pd4FontsDirectory = props.getProperty("font.dir.location");
		}
		if(props != null) {		
			json.key("props").begin(JSONBuilder.Type.ARRAY);
			for(Object each: props.keySet()) {
				json.begin(JSONBuilder.Type.OBJECT);
				json.pair("key",each.toString());
				json.pair("value", props.getProperty(each.toString()));
				json.end();
			}
			json.end();
		}
		if(pd4FontsDirectory != null) {
			json.pair("fontDirectory", pd4FontsDirectory);
			String[] ttfFiles = new File(pd4FontsDirectory).list(new FilenameFilter() {
			    @Override
			    public boolean accept(File f, String s) {
			    	String fileNameLowerCase = (s != null)? s.toLowerCase(): "";
			    	// indexOf greater than 0 accepts ".tt" or ".ot" anywhere after the first
			    	// character, so "arial.ttf" and "x.otf" match, while a name that begins with
			    	// ".ttf" does not.
			    	return fileNameLowerCase.indexOf(".tt")>0 || fileNameLowerCase.indexOf(".ot")>0;							      
			    }
			});
			if (ttfFiles == null) {
				ttfFiles = new String[0];
			}
			json.key("ttfFiles").begin(JSONBuilder.Type.ARRAY);
			for(int i=0;i<ttfFiles.length;i++)
			{	
				json.begin(JSONBuilder.Type.OBJECT);
				json.pair("name",ttfFiles[i]);
				json.end();
			}
			json.end();
		}
		}
		return json.end().build();
  }
  
  /**
   * Returns the config directory path when pd4fonts.properties exists there, otherwise null;
   * getPd4mlConfigAsJson relies on that null to return an empty object.
   */
  public static String getPd4mlTTFDir() {
	File pd4mlFontPropsFile = new File(FileUtil.getConfigDir(), "pd4fonts.properties");
	if(pd4mlFontPropsFile.exists()) {
		return pd4mlFontPropsFile.getParent();
	} else {
		return null;
	}
  }
  
  /**
   * Errors are logged and never thrown, so startup continues without the file. With reload false
   * and the file present it only logs. Otherwise, when the PD4ML class is on the classpath, each
   * ';'-separated font directory is tried in order.
   */
  public static void configurePD4MLFontProperties(boolean reload) {
    File pd4mlFontPropsFile = new File(FileUtil.getConfigDir(), "pd4fonts.properties");
    if (pd4mlFontPropsFile.exists() && !reload) {
      Log.logToSystem("Found PD4ML font properties in " + pd4mlFontPropsFile.getParent());
    } else {
      if (SystemConfig.isClassAvailable("org.zefer.pd4ml.PD4ML")) {
        Log.logToSystem("Commencing PD4ML font configuration");
        String fontDirectories = getFontDir();
        Log.logToSystem("Font directories to be used for PD4ML font configuration: " + fontDirectories);
        String[] fontDirPaths = CommonUtil.tokenize(fontDirectories, ';');
        boolean pd4mlFontPropsConfigured = false;
        // For the default value on Linux, "C:\Windows\Fonts" is logged as missing and
        // "/usr/share/fonts/" is tried next.
        for (String fontDirPath : fontDirPaths) {
          File fontsDir = new File(fontDirPath);
          if (fontsDir.exists()) {
            String[] fontFileNames = fontsDir.list(
                new FilenameFilter() {
                  @Override
                  public boolean accept(File dir, String name) {
                    String fileNameLowerCase = (name != null)? name.toLowerCase(): "";
                    return fileNameLowerCase.indexOf(".tt")>0 || fileNameLowerCase.indexOf(".ot")>0;
                  }
                }
            );
            // Only a directory holding at least one matching font file starts the child JVM, which
            // runs pd4ml.jar from the lib directory with the font directory and the config
            // directory as arguments.
            if (fontFileNames != null && fontFileNames.length > 0) {
              Log.logToSystem("Configuring PD4ML font properties using fonts from " + fontDirPath);

              try {
                File pd4mlJarFile = new File(AppServerFactory.getLibDir(), "pd4ml.jar");

                ProcessBuilder processBuilder = new ProcessBuilder(
                    "java",
                    "-jar",
                    pd4mlJarFile.getAbsolutePath(),
                    "-configure.fonts",
                    fontDirPath,
                    FileUtil.getConfigDir().getPath()
                );
                processBuilder.directory(FileUtil.getConfigDir());
                // Merging stderr into stdout lets the single drain thread collect all of the
                // output.
                processBuilder.redirectErrorStream(true);
                Log.logToSystem("Executing PD4ML font configuration command: " + processBuilder.command());

                Process process = processBuilder.start();

                StringWriter writer = new StringWriter();
                // Reading the output on its own thread keeps the child from blocking on a full
                // pipe while this thread sits in waitFor.
                Thread drainThread = new Thread(
                    () -> {
                      try {
                        IOUtils.copy(process.getInputStream(), writer);
                      } catch (IOException e) {
                        Log.logToSystem("Error configuring PD4ML font properties using fonts from " + fontDirPath + ", reason: " + e.getMessage());
                      }
                    }
                );
                drainThread.start();

                int code = process.waitFor();
                // Joining after waitFor makes sure the writer holds the complete output before it
                // is read.
                drainThread.join();
                String output = writer.toString();
                Log.logToSystem("PD4ML font configuration command completed with output : " + code + ", " + output);

                File fontPropsFile = new File(FileUtil.getConfigDir(), "pd4fonts.properties");
                // Success is judged only by the file being present afterwards; the exit code is
                // logged but never checked.
                pd4mlFontPropsConfigured = fontPropsFile.exists();
                if (pd4mlFontPropsConfigured) {
                  Log.logToSystem("Configured PD4ML font properties in " + fontPropsFile.getParent() + " using fonts from " + fontDirPath);
                  // Stops at the first directory that produced the file, so the remaining
                  // directories are not tried.
                  break;
                }
              } catch (Exception e) {
                Log.logToSystem("Error configuring PD4ML font properties using fonts from " + fontDirPath + ", reason: " + e.getMessage());
              }
            } else {
              Log.logToSystem("Unable to access fonts in path " + fontDirPath + " to configure PD4ML font properties");
            }
          } else {
            Log.logToSystem("Path " + fontDirPath + " does not exist to configure PD4ML font properties");
          }
        }
        // Reached only when no directory produced the file, including when none existed or none
        // held fonts.
        if (!pd4mlFontPropsConfigured) {
          Log.logToSystem("Error configuring PD4ML font properties using fonts from " + fontDirectories + ". Please refer to our documentation on how to generate this file.");
        }
      } else {
        Log.logToSystem("Skipping PD4ML font properties configuration");
      }
    }
  }
}
