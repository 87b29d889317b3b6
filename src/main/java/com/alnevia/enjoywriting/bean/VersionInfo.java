/*
 * Gson fills the server's latest-version record, mapping "version_code", "version_name" and
 * "force_up_code" to camel-case fields; url and desp keep their JSON names. Setters exist for
 * every field, so the record can also be built by hand.
 */
package com.alnevia.enjoywriting.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The latest app version on the server; forceUpCode 1 means the update cannot be skipped.
 */
public class VersionInfo {
    /**
     * An int, like Android's own versionCode, so it can be compared numerically rather than as
     * text.
     */
    @SerializedName("version_code")
    private int versionCode;
    /**
     * versionName is display text only; compare versions with versionCode.
     */
    @SerializedName("version_name")
    private String versionName;
    @SerializedName("force_up_code")
    private int forceUpCode;
    private String url;
    private String desp;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getForceUpCode() {
        return forceUpCode;
    }

    public void setForceUpCode(int forceUpCode) {
        this.forceUpCode = forceUpCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }
}
