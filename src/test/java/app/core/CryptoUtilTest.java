/*
 * Round-trip checks for CryptoUtil: a string encrypts to something different and decrypts back, a
 * coin value survives encCoin followed by decCoin, and a file encrypted under a new base name
 * reads back as the original bytes through the decrypting stream wrapper.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stringsAndCoinsRoundTrip() {
        String enc = CryptoUtil.encryptString("{\"level\":3}");
        assertNotEquals("{\"level\":3}", enc);
        assertEquals("{\"level\":3}", CryptoUtil.decryptString(enc));
        assertEquals("120", CryptoUtil.decCoin(CryptoUtil.encCoin("120")));
    }

    @Test
    public void photoIsEncryptedToPhotodeAndReadsBack() throws Exception {
        File page = tmp.newFolder("page");
        File photo = new File(page, "photo.png");
        byte[] data = "pixels of a taken photo".getBytes();
        Files.write(photo.toPath(), data);

        // The test expects photo.png to be replaced by photode.png in the same folder, keeping the
        // extension, and the source to be gone when true is passed.
        CryptoUtil.encryptFile(photo, "photo", "photode", true);
        assertFalse(photo.exists());
        // Reading through inputsreamcrypt yields the plain bytes, so they must equal the original
        // data.
        try (InputStream in = CryptoUtil.inputsreamcrypt(new FileInputStream(new File(page, "photode.png")))) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }
}
