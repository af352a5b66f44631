/*
 * Holds one banner slide's image address, link, title and jump_method, read through getters; the
 * class itself never sets them.
 */
package com.ixtador.slbuiness.bean;

public class AdBannerBean {
    private String imgurl;
    private String imglink;
    private String title;
    private String jump_method;

    public String getImgurl() {
        return imgurl;
    }

    public String getImglink() {
        return imglink;
    }

    public String getTitle() {
        return title;
    }

    public String getJump_method() {
        return jump_method;
    }
}
