/*
 * Holds a town name and whether its row is selected in TownAdapter.
 */
package com.tellavex.BSC.Layer.BSC_DownLoadLayer;

public class TownItem {

    public TownItem(String name) {
        this.name = name;
    }

    String name;
    boolean selected = false;
}
