/*
 * Writes test movie files in two stored forms and reads them back through
 * EncryptedDataSourceFactory's data sources, using ExoPlayer's open, read and close calls. The
 * first form is AES-CBC over the whole file, read from the start, from a seek onto a block
 * boundary and from a seek inside a block. The second starts with a "kyc\n" marker and has only
 * its first 5120 bytes XORed with the key. Both tests give the factory the same key and IV.
 */
package media.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reads movie files back through ExoPlayer's DataSource API, as VideoView_K's player does. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedDataSourceTest {
    // Test key and IV of this test only; the app's come from the native library.
    private static final String KEY = "0123456789abcdef0123456789abcdef";
    private static final byte[] IV = "fedcba9876543210".getBytes();

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] content(int size) {
        byte[] data = new byte[size];
        // Consecutive bytes differ by 7 mod 256, so output that is shifted or duplicated fails the
        // comparison.
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 7 + 3);
        return data;
    }

    private static byte[] readAll(DataSource source, DataSpec spec) throws Exception {
        source.open(spec);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1000];
        int n;
        while ((n = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) out.write(buffer, 0, n);
        source.close();
        return out.toByteArray();
    }

    @Test
    public void decryptsAesFileFromStartAndFromSeekPositions() throws Exception {
        byte[] plain = content(4096);
        // NoPadding needs a multiple of 16 bytes; 4096 bytes are 256 blocks, so the file has
        // exactly the plain data's length.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(IV));
        File file = folder.newFile("movie.mp4");
        Files.write(file.toPath(), cipher.doFinal(plain));
        EncryptedDataSourceFactory factory = new EncryptedDataSourceFactory(null, KEY, IV, null);

        assertArrayEquals(plain, readAll(factory.createDataSource(), new DataSpec(Uri.fromFile(file))));
        // A seek opens at a block boundary: the cipher restarts with the previous block as IV.
        byte[] tail = readAll(factory.createDataSource(), new DataSpec(Uri.fromFile(file), 1024, C.LENGTH_UNSET));
        // 1024 is the start of block 64, so the tail is bytes 1024 to 4095.
        assertArrayEquals(Arrays.copyOfRange(plain, 1024, 4096), tail);
        // A seek inside a block decrypts from that block's start and drops the bytes before it.
        tail = readAll(factory.createDataSource(), new DataSpec(Uri.fromFile(file), 1030, C.LENGTH_UNSET));
        // 1030 lies 6 bytes into block 64, which spans bytes 1024 to 1039.
        assertArrayEquals(Arrays.copyOfRange(plain, 1030, 4096), tail);
    }

    @Test
    public void kycFileHasOnlyItsFirst5120BytesXored() throws Exception {
        byte[] plain = content(6016);
        byte[] stored = plain.clone();
        byte[] key = KEY.getBytes();
        // Each of the first 5120 bytes is XORed with the key byte at i mod 32; bytes from 5120 on
        // stay as they are.
        for (int i = 0; i < 5120; i++) stored[i] = (byte) (plain[i] ^ key[i % 32]);
        byte[] marker = "kyc\n".getBytes();
        for (int i = 0; i < marker.length; i++) {
            stored[i] = marker[i];
            // The first four stored bytes are overwritten by the marker, and the expected output
            // there is the marker XOR the key, so the reader XORs those bytes like the rest.
            plain[i] = (byte) (marker[i] ^ key[i]);
        }
        File file = folder.newFile("movie_kyc.mp4");
        Files.write(file.toPath(), stored);

        byte[] read = readAll(new EncryptedDataSourceFactory(null, KEY, IV, null).createDataSource(), new DataSpec(Uri.fromFile(file)));
        // The marker isn't stripped, so the output is as long as the 6016-byte file.
        assertEquals(6016, read.length);
        assertArrayEquals(plain, read);
    }
}
