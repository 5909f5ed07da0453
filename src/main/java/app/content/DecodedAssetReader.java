/*
 * Turns encrypted assets or files into decoded streams and strings. GetDecodeData chooses the
 * source by path and decodes it, getDecodeStringFromPath reads that result fully as UTF-8 text,
 * and getStringFromPath reads a plain asset without decoding. Both string readers return an empty
 * string on failure.
 */
package app.content;

import Bluepin.lib.NDKActivity;

import app.core.CryptoUtil;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads encrypted data from the assets or from files and decodes it.
 */

public class DecodedAssetReader
{

    /**
     * Gets the decode data.
     * @param path
     *            the file path
     * @param context
     *            the context
     * @return InputStream
     */

    static public InputStream GetDecodeData(String path, Context context) {
        InputStream inputstream = null;
        try {
	        
        	// Paths that begin with Dummy/ or Data/ are opened from the app's assets; any other
        	// path is opened as a file, and any failure returns null.
        	if (path.startsWith("Dummy/") || path.startsWith("Data/")) {
                InputStream in = context.getAssets().open(path);
                inputstream = CryptoUtil.inputsreamcrypt(in);
                in.close();

        	}else {
        		File file = new File(path);
				BufferedInputStream bufferedInputStream =  new BufferedInputStream(new FileInputStream(file));
				inputstream = CryptoUtil.inputsreamcrypt(bufferedInputStream);
				bufferedInputStream.close();
        	}
        } catch (Exception e) {

            e.printStackTrace();

        }

        return inputstream;
    }

	public static String convertInputStreamToString(InputStream stream) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		// Reads in 1024-byte chunks until the end of the stream; the stream is not closed here, so
		// the caller keeps ownership of it.
		while ((length = stream.read(buffer)) != -1) {
			result.write(buffer, 0, length);
		}
		return result.toString("UTF-8");
	}

	public static String getDecodeStringFromPath(String path) {
		// GetDecodeData can return null, in which case an empty string is returned.
		try (InputStream stream = DecodedAssetReader.GetDecodeData(path, NDKActivity.BSC_Activity)){
			if (stream == null) {
				return "";
			}
			return DecodedAssetReader.convertInputStreamToString(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}


	public static String getStringFromPath(String path) {
		// Opens the asset path directly without decoding, and try-with-resources closes the
		// stream.
		try (InputStream stream = NDKActivity.BSC_Activity.getAssets().open(path)){
			return DecodedAssetReader.convertInputStreamToString(stream);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
    }

}
