package com.chinamobile.ots.eventlogger.utils;

/**
 * 速率与均值计算
 */
public class MathUtils {

    /**
     * @param size    大小(MB)
     * @param delayMs 时长(ms)
     * @return Mbps, 0 when no time passed
     */
    public static double getMbps(double size, long delayMs) {
        if (delayMs <= 0) {
            return 0;
        }
        return size * 8 / (delayMs / 1000.0);
    }

    /**
     * 均值: lastAvg is the average of the first count-1 values, value is the count-th one.
     */
    public static double getAvg(double lastAvg, int count, double value) {
        if (count <= 1) {
            return value;
        }
        return (lastAvg * (count - 1) + value) / count;
    }
}
