/*
 * Turns a download request into response bytes: for the SVG format it returns the request's chart
 * data encoded as UTF-8, and any other format raises UnsupportedOperationException.
 */
package com.rb.util.svg;

public class SVGConverter {
    public static final SVGConverter INSTANCE = new SVGConverter();

    public byte[] convert(SVGDownloadRequest req)
            throws Exception {
        byte[] result = new byte[0];
        SVGDownloadRequest.SVG_DOWNLOAD_FORMAT exportFormat = req.getDownloadFormat();
        String chartData = req.getChartData();
        switch (exportFormat) {
            case SVG:
                result = chartData.getBytes("UTF-8");
                break;
            default:
                throw new UnsupportedOperationException("Export Format is not supported");
        }
        return result;
    }
}
