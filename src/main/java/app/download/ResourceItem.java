/*
 * Plain holder for one ResourceInfo row; itemKey "default" marks a missing row.
 */
package app.download;

public class ResourceItem {
    public String itemKey = "default";
    public String version = "0";
    public String url = "default";
    public String downloadPath = "";
    public int state = 0;
}
