/*
 * Collects an account token and two lists of Data keys, video and inter. The setters replace a
 * list outright, and the add methods build one up.
 */
package com.tellavex.model;

import java.util.ArrayList;
import java.util.List;

public class ViewData {
    private String account_token;
    private List<Data> video_list;
    private List<Data> inter_list;

    public ViewData() {
    }

    public ViewData(String account_token) {
        this.account_token = account_token;
    }

    public void setAccount_token(String account_token) {
        this.account_token = account_token;
    }

    public void setVideo_list(List<Data> video_list) {
        this.video_list = video_list;
    }

    /**
     * Creates an ArrayList on first use, then copies in the given elements; the argument must be
     * non-null because addAll throws on null. After setVideo_list, appends go into the caller's
     * own list, and they fail if that list is unmodifiable. addInter_list follows the same rules.
     */
    public void addVideo_list(List<Data> video_list) {
        if (this.video_list == null) this.video_list = new ArrayList<>();
        this.video_list.addAll(video_list);
    }

    public void setInter_list(List<Data> inter_list) {
        this.inter_list = inter_list;
    }

    public void addInter_list(List<Data> inter_list) {
        if (this.inter_list == null) this.inter_list = new ArrayList<>();
        this.inter_list.addAll(inter_list);
    }

    public static class Data {
        private String key;

        public Data(String key) {
            this.key = key;
        }

        public void setKey(String key) {
            this.key = key;
        }

    }
}
