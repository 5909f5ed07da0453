/*
 * Carries a status code, a message and a list of banner items, each with an image, a link type and
 * a link URL. Callers usually take only the first item, through getBanner.
 */
package com.tellavex.model;

import java.util.List;

public class Banner {
    private int status;
    private String msg;
    private List<Item> data;

    public static class Item {
        private String android_img;
        private String link_type;
        private String link_url;

        public String getAndroid_img() {
            return android_img;
        }

        public String getLink_type() {
            return link_type;
        }

        public String getLink_url() {
            return link_url;
        }
    }

    public int getStatus() {
        return status;
    }

    public List<Item> getData() {
        return data;
    }

    /**
     * Returns null when banner is null or its data list is null or empty; otherwise it returns the
     * first item, so data [A, B] yields A and B is never read.
     */
    public static Item getBanner(Banner banner) {
        if (banner != null && banner.data != null && !banner.data.isEmpty())
            return banner.data.get(0);
        return null;
    }
}
