/*
 * Describes one finished upload for display. The constructor takes the upload's ResponseInfo, the
 * JSON body it returned, the byte count and the start time in milliseconds; it reads "key" and
 * "hash" from the body and measures elapsed time against the current clock. From the size and
 * elapsed time it precomputes three strings through the private formatters: a scaled size, an "h m
 * s ms" duration and a KB/s or MB/s speed. The setters overwrite single fields without recomputing
 * the derived strings.
 */
package com.alnevia.enjoywriting.bean;

import com.qiniu.android.http.ResponseInfo;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadResponse {

    /**
     * Durations are in milliseconds, so these hold the milliseconds in a second, a minute and an
     * hour.
     */
    private static final int TS_SECOND = 1000;
    private static final int TS_MINUTE = TS_SECOND * 60;
    private static final int TS_HOUR = TS_MINUTE * 60;

    /**
     * Byte multiples of 1024; FZ_PB is 1024 times FZ_GB, that is 2^40, and the 1024L factor makes
     * it a long because it exceeds int range while the smaller ones still fit.
     */
    private static final int FZ_KB = 1024;
    private static final int FZ_MB = FZ_KB * 1024;
    private static final int FZ_GB = FZ_MB * 1024;
    private static final long FZ_PB = FZ_GB * 1024L;

    private ResponseInfo resInfo;

    private long fileSize;
    private String fileSizeStr;
    private String key;
    private String hash;

    private long lastTime;
    private String lastTimeStr;
    private String speedStr;

    /**
     * Call this right after the upload finishes, since elapsed time is now minus pubTime;
     * getString throws JSONException when "key" or "hash" is missing, so no object is built then.
     */
    public FileUploadResponse(ResponseInfo resInfo, JSONObject resCons,
                              long fileSize, long pubTime) throws JSONException {
        setResInfo(resInfo);

        setFileSize(fileSize);
        setFileSizeStr(formatSize(fileSize));

        String key = resCons.getString("key");
        String hash = resCons.getString("hash");
        setKey(key);
        setHash(hash);

        long lastTime = System.currentTimeMillis() - pubTime;
        setLastTime(lastTime);
        setLastTimeStr(formatMilliSeconds(lastTime));

        setSpeedStr(formatSpeed(fileSize, lastTime));
    }

    public ResponseInfo getResInfo() {
        return resInfo;
    }

    public void setResInfo(ResponseInfo resInfo) {
        this.resInfo = resInfo;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileSizeStr() {
        return fileSizeStr;
    }

    public void setFileSizeStr(String fileSizeStr) {
        this.fileSizeStr = fileSizeStr;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getLastTimeStr() {
        return lastTimeStr;
    }

    public void setLastTimeStr(String lastTimeStr) {
        this.lastTimeStr = lastTimeStr;
    }

    public String getSpeedStr() {
        return speedStr;
    }

    public void setSpeedStr(String speedStr) {
        this.speedStr = speedStr;
    }

    /**
     * Uses "<=" so exact boundaries stay in the smaller unit: 1536 gives "1.50 KB", but 1048576
     * gives "1024.00 KB" rather than "1.00 MB".
     */
    private String formatSize(long fileSize)
    {
        StringBuilder builder = new StringBuilder();
        if(fileSize < FZ_KB)
        {
            builder.append(formatDouble(fileSize, 1)).append(" B");
        }
        else if(fileSize <= FZ_MB)
        {
            builder.append(formatDouble(fileSize, FZ_KB)).append(" KB");
        }
        else if(fileSize <= FZ_GB)
        {
            builder.append(formatDouble(fileSize, FZ_MB)).append(" MB");
        }
        else if(fileSize <= FZ_PB)
        {
            builder.append(formatDouble(fileSize, FZ_GB)).append(" GB");
        }
        else
        {
            builder.append(formatDouble(fileSize, FZ_PB)).append(" PB");
        }
        return builder.toString();
    }

    /**
     * Peels off whole hours, minutes and seconds in turn, skipping zero parts, and always ends
     * with milliseconds: 3723456 gives "1h 2m 3s 456ms " with a trailing space, and 500 gives
     * "500ms ".
     */
    private String formatMilliSeconds(long milliSeconds)
    {
        StringBuilder builder = new StringBuilder();

        long lastTime = milliSeconds;

        if (lastTime / TS_HOUR > 0)
        {
            builder.append(lastTime / TS_HOUR).append("h ");
            lastTime -= (lastTime / TS_HOUR) * TS_HOUR;
        }
        if (lastTime / TS_MINUTE > 0)
        {
            builder.append(lastTime / TS_MINUTE).append("m ");
            lastTime -= (lastTime / TS_MINUTE) * TS_MINUTE;
        }
        if (lastTime / TS_SECOND > 0)
        {
            builder.append(lastTime / TS_SECOND).append("s ");
            lastTime -= (lastTime / TS_SECOND) * TS_SECOND;
        }
        builder.append(lastTime).append("ms ");

        return builder.toString();
    }

    /**
     * Divides as a double and keeps two decimals in the default locale, so the decimal separator
     * may be a comma.
     */
    public static String formatDouble(long fileSize, long fz)
    {
        double temp = fileSize * 1d / fz;
        return String.format(Locale.getDefault(), "%.2f", temp);
    }

    /**
     * Converts bytes per millisecond to KB/s and switches to MB/s only when the truncated KB/s
     * exceeds 1024: 2097152 bytes in 1000 ms is 2048 KB/s, giving "2.00 MB/s". A zero duration
     * yields Infinity from the double division instead of an exception.
     */
    private String formatSpeed(double fileSize, double milliSeconds)
    {
        double speedDouble = fileSize * 1000d / milliSeconds / 1024d;
        String speedStr = String.format(Locale.getDefault(), "%.2f KB/s", speedDouble);
        int speedValue = (int) speedDouble;
        if (speedValue > 1024)
        {
            speedStr = String.format(Locale.getDefault(), "%.2f MB/s",
                    speedDouble / 1024d);
        }
        return speedStr;
    }




}
