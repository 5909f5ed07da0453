/*
 * Static bitmap helpers: read an image file encrypted by CryptoUtil, draw one bitmap over a copy
 * of another, write a bitmap as a PNG file, and tell the media scanner about a new file.
 */
package app.core;

import Bluepin.lib.NDKActivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapUtil {

	/** CryptoUtil로 암호화해 저장한 이미지 파일을 읽는다. 없거나 읽지 못하면 null */
	public static Bitmap CreateBitmap_UseEncodeFile(String path) {
		File file = new File(path);
		if (!file.exists())
			return null;
		try (InputStream in = new FileInputStream(file)) {
			InputStream decoded = CryptoUtil.inputsreamcrypt(in);
			// Any exception, including one from CryptoUtil, gives null. decodeStream also returns
			// null when the data is not an image.
			return decoded == null ? null : BitmapFactory.decodeStream(decoded);
		} catch (Exception e) {
			return null;
		}
	}

	/** base 위 (x, y)에 over를 그린 새 비트맵 */
	public static Bitmap MergeBitmap(Bitmap base, Bitmap over, int x, int y) {
		// Canvas needs a mutable bitmap, so a mutable ARGB_8888 copy is drawn on and base itself
		// is left untouched. Parts of over that fall beyond the copy's edges are clipped.
		Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(result).drawBitmap(over, x, y, null);
		return result;
	}

	public static void SaveBitmapBit_OnFile(String path, Bitmap bitmap) {
		if (bitmap == null)
			return;
		File file = new File(path);
		// Missing parent folders are created before writing. For PNG, the quality value of 100 is
		// ignored because the format is lossless.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 갤러리에 새 파일을 알린다. */
	public static void refreshSd(String path) {
		// Null MIME types and a null callback let the scanner work out the type itself and report
		// nothing back.
		MediaScannerConnection.scanFile(NDKActivity.BSC_Activity, new String[]{path}, null, null);
	}
}
