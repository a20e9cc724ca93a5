/*
 * Holds a chart download request as a map of string properties and resolves its export format from
 * that map. createSVGDownloadRequest fills the map from an HTTP request and passes it to the
 * constructor, which rejects unknown formats. The getters read back from the same map, and
 * getExportFileNameWithExt also writes its derived name into it, so the map must be mutable.
 */
package com.rb.util.svg;

import com.rb.util.core.FileUtil;
import com.rb.util.core.Language;
import com.rb.util.web.HttpUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SVGDownloadRequest {
    public static final String DEFAULT_EXPORT_FILENAME = "chart";

    /**
     * Key for the cached file name with extension; a pipe-delimited request may supply it
     * directly, which skips the derivation in getExportFileNameWithExt.
     */
    private static final String EXPORT_FILE_NAME_WITH_EXT = "exportFileNameWithExt";

    /**
     * Map key for the chart data, which is read from the HTTP parameter named by CHART_DATA.
     */
    private static final String CHART_DATA_KEY = "chartData";
    private static final String CHART_DATA = "stream";

    private static final String EXPORTFORMAT = "exportformat";
    private static final String EXPORTFILENAME = "exportfilename";

    private Map<String, String> props = Collections.emptyMap();
    private SVG_DOWNLOAD_FORMAT exportFormat;

    /**
     * Keeps the map as given; the format lookup ignores case, and a missing or unmatched
     * exportformat value ends in IllegalArgumentException.
     */
    public SVGDownloadRequest(Map<String, String> props) {
        this.props = props;
        this.exportFormat = SVG_DOWNLOAD_FORMAT.getSVGExportFormat(
                this.props.get(EXPORTFORMAT));
        if (this.exportFormat == null) {
            throw new IllegalArgumentException("Unsupported conversion format: "
                    + this.props.get(EXPORTFORMAT));
        }
    }

    public String getChartData() {
        return this.props.get(CHART_DATA_KEY);
    }

    public SVG_DOWNLOAD_FORMAT getDownloadFormat() {
        return this.exportFormat;
    }

    public String getResultContentType() {
        return getDownloadFormat().getContentType();
    }

    public String getExportFileName() {
        return this.props.get(EXPORTFILENAME);
    }

    /**
     * The name is derived only on first use: with no cached value and exportfilename "sales", it
     * passes ("sales", "svg") to FileUtil.getFileName, and with no name at all it uses "chart".
     * The result is stored, so later calls return it directly.
     */
    public String getExportFileNameWithExt() {
        String fileNameWithExt = this.props.get(EXPORT_FILE_NAME_WITH_EXT);
        if (fileNameWithExt == null) {
            fileNameWithExt = getExportFileName();
            fileNameWithExt =
                    (fileNameWithExt == null) ? DEFAULT_EXPORT_FILENAME : fileNameWithExt;
            fileNameWithExt = FileUtil.getFileName(fileNameWithExt, getDownloadFormat().getExtension());
            this.props.put(EXPORT_FILE_NAME_WITH_EXT, fileNameWithExt);
        }
        return fileNameWithExt;
    }


    public static SVGDownloadRequest createSVGDownloadRequest(HttpServletRequest request) {
        Map<String, String> propsMap = new HashMap<String, String>();

        String allParameters = HttpUtil.getHTTPParameter(request, "parameters");
        if (allParameters != null) {
            // Splits on a literal pipe, so "exportformat=svg|exportfilename=q1" yields two
            // entries, while a part such as "a=b=c" or "flag" does not split into exactly two
            // pieces and is dropped.
            String[] props = allParameters.split("\\|");
            for (String prop : props) {
                String[] pair = prop.split("=");
                if (pair.length == 2) {
                    propsMap.put(pair[0], pair[1]);
                }
            }
        } else {
            propsMap.put(EXPORTFILENAME, HttpUtil.getHTTPParameter(request, "exportfilename"));
            propsMap.put(EXPORTFORMAT, HttpUtil.getHTTPParameter(request, "exportformat"));
        }
        propsMap.put(CHART_DATA_KEY, HttpUtil.getHTTPParameter(request, CHART_DATA));
        // Checked here so that missing chart data or format gets this message; a present but
        // unknown format is rejected later by the constructor.
        if (propsMap.get(CHART_DATA_KEY) == null || propsMap.get(EXPORTFORMAT) == null) {
            throw new IllegalArgumentException("SVG Data missing in request");
        }
        return new SVGDownloadRequest(propsMap);
    }

    public static enum SVG_DOWNLOAD_FORMAT {
        SVG("svg", "image/svg+xml");

        private String ext;
        private String contentType;

        private SVG_DOWNLOAD_FORMAT(String ext, String contentType) {
            this.ext = ext;
            this.contentType = contentType;
        }

        public String getExtension() {
            return this.ext;
        }

        public String getContentType() {
            return this.contentType;
        }

        public String getDownloadLabel(Language language) {
            return language.s("Download_" + toString());
        }

        /**
         * Lowercases the id and compares it with each extension, so "SVG" finds SVG, while null or
         * "png" gives null.
         */
        public static SVG_DOWNLOAD_FORMAT getSVGExportFormat(String exportFormatID) {
            SVG_DOWNLOAD_FORMAT obj = null;
            if (exportFormatID != null) {
                exportFormatID = exportFormatID.toLowerCase();
                for (SVG_DOWNLOAD_FORMAT format : values()) {
                    if (exportFormatID.equals(format.getExtension())) {
                        obj = format;
                        break;
                    }
                }
            }
            return obj;
        }
    }

}
