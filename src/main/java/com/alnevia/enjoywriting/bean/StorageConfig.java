package com.alnevia.enjoywriting.bean;

/**
 * A storage bucket and the domain its files are served from.
 */
public class StorageConfig {
    private String bucket;
    private String domain;

    public String getBucket() {
        return bucket;
    }

    public String getDomain() {
        return domain;
    }
}
