/*
 * Reports free space on either the SD card or the primary external storage, chosen by the location
 * in NDKActivity's stored path info.
 */
package app.core;

import Bluepin.lib.NDKActivity;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class StorageSpace {
	
	Context context;

	public StorageSpace(Context context) {
		super();
		this.context = context;
	}

	public long getAvailableSpaceKb(boolean ForceRoot) {
		
		String sdcardPath = "";
		
		if(NDKActivity.getNDKPathinfo().getLocation() == 1)
			 sdcardPath = SdCardStorage.getMicroSDCardDirectory(context);
		
        String path = null; 
        // The SD path is used only when location is 1, a path was found and ForceRoot is false;
        // otherwise primary storage is measured.
        if (sdcardPath == null || sdcardPath.length() == 0 || ForceRoot) 
            path = Environment.getExternalStorageDirectory().getPath(); 
        else
            path = sdcardPath; 
            
        StatFs stat = null; 
        try { 
            stat = new StatFs(path); 
        } catch (Exception e) { 
            return 0;
        } 
            
    	long blockSize = stat.getBlockSizeLong(); 
    	long availableBlocks = stat.getAvailableBlocksLong(); 
    	// For example, 4096-byte blocks with 1000 free give 4,096,000 / 1024 = 4000 KB; a path
    	// that StatFs cannot open gives 0.
    	return (blockSize * availableBlocks) / 1024;
	}

	/**
	 * Same space as getAvailableSpaceKb, in bytes.
	 */
	public long getFreeSize(boolean ForceRoot) {
		// The value is rounded down to whole KB first, so 1500 free bytes reports 1024.
		return getAvailableSpaceKb(ForceRoot) * 1024;
	}
}
