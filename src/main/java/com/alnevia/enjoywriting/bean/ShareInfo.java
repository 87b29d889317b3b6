/*
 * Carries the pieces a share action needs: a title, body text, a link and one image. The image is
 * described by a path plus a type string that says how to read that path.
 */
package com.alnevia.enjoywriting.bean;

/**
 * What a detail screen shares; imageType "url" means imagePath is a web address, else a file.
 */
public class ShareInfo {
    private String title;
    private String text;
    private String url;
    /**
     * imagePath on its own does not say what kind of path it holds, so set imageType alongside it.
     */
    private String imagePath;
    private String imageType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }
}
