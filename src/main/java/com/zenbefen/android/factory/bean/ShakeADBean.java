/*
 * A plain holder of two strings, link and material, with a getter and a setter for each and no
 * other logic.
 */
package com.zenbefen.android.factory.bean;

public class ShakeADBean {

    private String link;
    private String material;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }
}
