/*
 * Stand-in for the Azure Blob storage service (emulator azurite refuses the old blob SDK's
 * Shared Key signatures of empty requests): a path-style blob endpoint
 * http://host:port/<account>/<container>[/<blob>] on loopback that keeps containers and block
 * blobs in memory. It serves what MsAzureProxy and MSAzureFileUploader call: create container,
 * put (whole, or as blocks committed by a block list), head, get and delete blob, and list blobs by
 * prefix and "/" delimiter. Requests are not authenticated.
 */
package stubs.azure;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BlobServiceStandIn {
	private final HttpServer m_server;
	/** container name -> (blob name -> content) */
	private final Map<String, TreeMap<String, byte[]>> m_containers = new ConcurrentHashMap<>();
	/** container/blob -> (block id -> uncommitted block) */
	private final Map<String, Map<String, byte[]>> m_blocks = new HashMap<>();
	private static final Pattern BLOCK_ID = Pattern.compile("<(Latest|Uncommitted|Committed)>([^<]*)</");

	/** Starts on the given loopback port (0 picks a free one). */
	public BlobServiceStandIn(int port) throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	public int getPort() {
		return m_server.getAddress().getPort();
	}

	public void stop() {
		m_server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String[] parts = ex.getRequestURI().getRawPath().split("/", 4); // "", account, container, blob
			String container = parts.length > 2 ? parts[2] : "";
			String blob = parts.length > 3 ? URLDecoder.decode(parts[3], "UTF-8") : null;
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			String method = ex.getRequestMethod();
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (m_containers) {
				TreeMap<String, byte[]> blobs = m_containers.get(container);
				if (blob == null && "container".equals(query.get("restype"))) {
					if ("PUT".equals(method)) {
						if (blobs != null) {
							error(ex, 409, "ContainerAlreadyExists");
						} else {
							m_containers.put(container, new TreeMap<>());
							send(ex, 201, null, null);
						}
					} else if (blobs == null) {
						error(ex, 404, "ContainerNotFound");
					} else if ("list".equals(query.get("comp"))) {
						send(ex, 200, list(ex, container, blobs, query), "application/xml");
					} else {
						send(ex, 200, null, null);
					}
				} else if (blobs == null) {
					error(ex, 404, "ContainerNotFound");
				} else if ("PUT".equals(method) && "block".equals(query.get("comp"))) {
					m_blocks.computeIfAbsent(container + "/" + blob, k -> new HashMap<>()).put(query.get("blockid"), body);
					send(ex, 201, null, null);
				} else if ("PUT".equals(method) && "blocklist".equals(query.get("comp"))) {
					Map<String, byte[]> blocks = m_blocks.getOrDefault(container + "/" + blob, Map.of());
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					for (Matcher id = BLOCK_ID.matcher(new String(body, StandardCharsets.UTF_8)); id.find();) {
						// Every id in the list, whether tagged Latest, Uncommitted or Committed,
						// is looked up only among blocks staged since the last commit, unlike
						// Azure, which also takes Committed or Latest ids from the blob's
						// committed blocks; here they give InvalidBlockList.
						byte[] block = blocks.get(id.group(2));
						if (block == null) {
							error(ex, 400, "InvalidBlockList");
							return;
						}
						data.write(block);
					}
					m_blocks.remove(container + "/" + blob);
					blobs.put(blob, data.toByteArray());
					send(ex, 201, null, null);
				} else if ("PUT".equals(method)) {
					blobs.put(blob, body);
					send(ex, 201, null, null);
				} else if (!blobs.containsKey(blob)) {
					error(ex, 404, "BlobNotFound");
				} else if ("DELETE".equals(method)) {
					blobs.remove(blob);
					send(ex, 202, null, null);
				} else {
					byte[] data = blobs.get(blob);
					ex.getResponseHeaders().add("x-ms-blob-type", "BlockBlob");
					if ("HEAD".equals(method)) {
						headers(ex);
						ex.getResponseHeaders().add("Content-Length", String.valueOf(data.length));
						ex.sendResponseHeaders(200, -1);
					} else {
						send(ex, 200, data, "application/octet-stream");
					}
				}
			}
		} finally {
			ex.close();
		}
	}

	/** EnumerationResults of the blobs under prefix, folding names past the delimiter into BlobPrefix. */
	private byte[] list(HttpExchange ex, String container, TreeMap<String, byte[]> blobs, Map<String, String> query) {
		String prefix = query.getOrDefault("prefix", "");
		String delimiter = query.get("delimiter");
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><EnumerationResults ContainerName=\"")
				.append(base).append("\"><Prefix>").append(esc(prefix)).append("</Prefix><Blobs>");
		TreeSet<String> dirs = new TreeSet<>();
		for (Map.Entry<String, byte[]> e : blobs.entrySet()) {
			String name = e.getKey();
			if (!name.startsWith(prefix)) {
				continue;
			}
			int cut = delimiter == null ? -1 : name.indexOf(delimiter, prefix.length());
			if (cut >= 0) {
				dirs.add(name.substring(0, cut + delimiter.length()));
				continue;
			}
			xml.append("<Blob><Name>").append(esc(name)).append("</Name><Url>").append(esc(base + "/" + name))
					.append("</Url><Properties><Last-Modified>").append(now()).append("</Last-Modified><Etag>0x1</Etag><Content-Length>")
					.append(e.getValue().length).append("</Content-Length><Content-Type>application/octet-stream</Content-Type>")
					.append("<BlobType>BlockBlob</BlobType><LeaseStatus>unlocked</LeaseStatus></Properties></Blob>");
		}
		for (String dir : dirs) {
			xml.append("<BlobPrefix><Name>").append(esc(dir)).append("</Name></BlobPrefix>");
		}
		// All matching entries come in one page with an empty NextMarker, and maxresults and
		// marker are ignored, unlike Azure, which returns at most 5000 entries a page plus a
		// marker for the rest.
		return xml.append("</Blobs><NextMarker /></EnumerationResults>").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void error(HttpExchange ex, int status, String code) throws IOException {
		send(ex, status, ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>" + code + "</Code><Message>" + code
				+ "</Message></Error>").getBytes(StandardCharsets.UTF_8), "application/xml");
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		headers(ex);
		if (type != null) {
			ex.getResponseHeaders().add("Content-Type", type);
		}
		boolean empty = body == null || body.length == 0 || "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, empty ? -1 : body.length);
		if (!empty) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static void headers(HttpExchange ex) {
		// The ETag is the same for every blob and container and Last-Modified is the time of the
		// answer, unlike Azure, whose ETag changes on each write and whose Last-Modified is the
		// time of the last change.
		ex.getResponseHeaders().add("ETag", "\"0x1\"");
		ex.getResponseHeaders().add("Last-Modified", now());
		ex.getResponseHeaders().add("x-ms-request-id", String.valueOf(System.nanoTime()));
		ex.getResponseHeaders().add("x-ms-version", "2012-02-12");
	}

	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date());
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (raw != null) {
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
