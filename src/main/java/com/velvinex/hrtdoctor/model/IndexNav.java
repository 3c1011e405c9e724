/*
 * Bean for one shortcut of the home grid; whoever reads it switches on type to decide what data
 * means.
 */
package com.velvinex.hrtdoctor.model;

/**
 * One shortcut of the home grid: type "url" opens data in the web view, "activity" names a screen.
 */
public class IndexNav {
    private String name;
    private String type;
    /**
     * image is an int rather than an address string, so it cannot carry a URL.
     */
    private int image;
    private String data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
