/*
 * Singleton whose getters read the chart and view algorithm settings from SharedProps on every
 * call, so nothing is cached in the instance; the constants give names to algorithm values 0 and
 * 1.
 */
package com.rb.util.system;

/**
 * Exposes the chart and view runtime settings held in SharedProps.
 */
public class ChartAndViewRuntimeConfig {
    public static final int OLD_CHART_ALGORITHM = 0;
    public static final int BATCHED_CHART_ALGORITHM = 1;

    public static final int OLD_VIEW_ALGORITHM = 0;
    public static final int OPTIMIZED_VIEW_ALGORITHM = 1;

    private static ChartAndViewRuntimeConfig ourInstance = new ChartAndViewRuntimeConfig();

    public static ChartAndViewRuntimeConfig getInstance() {
        return ourInstance;
    }

    private ChartAndViewRuntimeConfig() {
    }

    public int getChartAlgorithm() {
        return SharedProps.getChartAlgo();
    }

    public int getBatchSize() {
        return SharedProps.getChartAlgoBatchSize();
    }

    public int getViewAlgorithm() { return SharedProps.getViewAlgo(); }

    public boolean isDBLayerChartRuntimeEnabled() { return SharedProps.isDBLayerChartRuntimeEnabled(); }
}
