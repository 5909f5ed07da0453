package app.data;

import app.model.ChannelItem;

/**
 * One row of the DownloadContents table: the item and where its files are (1 = present).
 */
public class DownloadEntry {

    public ChannelItem channelItem = new ChannelItem();

    /**
     * For each location separately, 0 means absent and 1 means present.
     */
    public int inPhoneMemory = 0;
    public int inSdCard = 0;
}
