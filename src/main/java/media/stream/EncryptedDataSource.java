/*
 * Serves ExoPlayer reads from a local file that a DownloadTask may still be writing. Two formats
 * are handled. By default, bytes pass through an AES/CBC/NoPadding CipherInputStream keyed by the
 * keyCode bytes and the given IV. A file whose first line contains "kyc" is instead read raw, with
 * its first 5120 bytes XORed against the key bytes. open builds a DecryptingInputStream, moves it
 * to the requested position and sets the byte budget; read waits for the download, decrypts, and
 * advances a second RandomAccessFile that tracks the read position; close ends the transfer. The
 * stream shares the source's cipher and reinitialises it on a seek.
 */
package media.stream;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedDataSource implements DataSource {

    /**
     * Wraps any IOException so that open and read fail with one checked type.
     */
    public static final class DecryptionException extends IOException {

        public DecryptionException(IOException e) {
            super(e);
        }
    }

    /**
     * Reads one file through two handles: the inherited cipher stream over fileInputStream, and
     * randomAccessFile for IV lookups, available() and the raw bytes of the XOR format.
     */
    public static class DecryptingInputStream extends CipherInputStream {
        FileInputStream fileInputStream;
        RandomAccessFile randomAccessFile;
        String keyCode;
        Cipher cipher;
        /**
         * True selects the XOR format; only checkEncryption sets it, from the file's first line.
         */
        boolean encrypted = false;
        SecretKey key;
        byte[] keyCodeBytes;
        /**
         * When present, its contentLength replaces the current file size as the bound in
         * available().
         */
        DownloadTask localDownloadTask;

        public DecryptingInputStream(
                FileInputStream in,
                String uri,
                Cipher c,
                SecretKey skey,
                DownloadTask downloadTask,
                String keyCode) {
            super(in, c);
            this.keyCode = keyCode;
            this.keyCodeBytes = null;
            this.key = skey;
            this.fileInputStream = in;
            this.cipher = c;
            this.localDownloadTask = downloadTask;
            try {
                this.randomAccessFile = new RandomAccessFile(uri, "r");
                this.randomAccessFile.seek(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            checkEncryption();
        }

        /**
         * Returns the bytes past the current position: of the attached download's content length if
         * there is one, otherwise of the file. The file stream itself may have read ahead.
         */
        @Override
        public int available() throws IOException {
            return localDownloadTask == null
                    ? ((int) (this.randomAccessFile.length() - this.randomAccessFile.getFilePointer()))
                    : ((int) (localDownloadTask.contentLength - this.randomAccessFile.getFilePointer()));
        }

        /**
         * Positions both handles at byte n and returns n, or in the XOR format the count the file
         * stream actually skipped.
         */
        public long skipTo(long n) throws IOException {
            keyCodeBytes = null;
            if (!encrypted) {
                if (n == 0) {
                    return 0;
                }
                // CBC can restart at any 16-byte boundary by using the preceding ciphertext block
                // as the IV. For example, n=100 gives blockStart 96, an IV from bytes 80 to 95,
                // and 4 decrypted bytes discarded.
                long blockStart = n - (n % 16);
                if (blockStart > 0) {
                    // skip is relative, so this relies on the file stream still being at its
                    // start, as it is right after openFile.
                    this.fileInputStream.skip(blockStart);
                    this.randomAccessFile.seek(blockStart - 16);
                    byte[] IV2 = new byte[16];
                    randomAccessFile.read(IV2, 0, 16);
                    IvParameterSpec ivSpec2 = new IvParameterSpec(IV2);
                    try {
                        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec2);
                    } catch (Exception e) {
                    }
                }
                byte[] discard = new byte[16];
                // Below 16, blockStart is 0, the constructor's IV still applies and all n bytes
                // are decrypted and dropped; toDiscard is at most 15, so it fits the 16-byte
                // buffer.
                int toDiscard = (int) (n - blockStart);
                while (toDiscard > 0) {
                    int r = super.read(discard, 0, toDiscard);
                    if (r == -1) {
                        break;
                    }
                    toDiscard -= r;
                }
                // Leaves the random-access handle at n so that available() counts from the new
                // position.
                this.randomAccessFile.seek(n);
            } else {
                // The XOR format needs no cipher state, so both handles skip raw bytes.
                n = this.fileInputStream.skip(n);
                randomAccessFile.skipBytes((int) n);
            }
            return n;
        }

        @Override
        public void close() {
            // Closes the two file handles directly; failures are printed rather than thrown.
            try {
                this.randomAccessFile.close();
                this.fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void checkEncryption() {
            try {
                // An empty file gives a null line, whose exception is caught and leaves the
                // default format.
                String testString = randomAccessFile.readLine();
                // Rewinds so that detection does not move the read position.
                randomAccessFile.seek(0);
                if (testString.contains("kyc")) { // a first line containing "kyc" marks the XOR-protected format
                    encrypted = true;
                }
            } catch (Exception e) {
                encrypted = false;
            }
        }

        @Override
        public int read(byte[] readBuffer, int readBufferOffset, int bytesToRead) throws IOException {
            // In the default format the cipher stream returns the decrypted bytes.
            if (!encrypted) {
                return super.read(readBuffer, readBufferOffset, bytesToRead);
            }
            try {
                try {
                    super.read(readBuffer, readBufferOffset, bytesToRead);
                } catch (IOException ignored) {
                    // only keeps the underlying stream in step; its output is overwritten below
                }
                // The raw bytes come from randomAccessFile at its own pointer, which must equal
                // the logical position set by skipTo.
                long fposition = randomAccessFile.getFilePointer();
                int bytesRead = randomAccessFile.read(readBuffer, readBufferOffset, bytesToRead);

                // Key bytes use the platform default charset; key[index % 32] needs at least 32 of
                // them.
                byte[] key = keyCode.getBytes();

                long offsetForProtected = 5120;

                // Only file offsets below 5120 are XORed, each with the key byte at offset modulo
                // 32. For example, a 200-byte read at 5000 XORs 120 bytes starting with key[8] and
                // leaves the other 80 as read.
                if (fposition < offsetForProtected) {
                    long count;
                    if ((fposition + bytesRead) > offsetForProtected) {
                        count = offsetForProtected - fposition;
                    } else {
                        count = bytesRead;
                    }

                    int index = (int) fposition;
                    for (int i = readBufferOffset; i < (readBufferOffset + count); i++) {
                        readBuffer[i] = (byte) (readBuffer[i] ^ key[index % 32]);
                        index++;
                    }
                }
                // At end of file bytesRead is -1, count becomes -1 and nothing is XORed.
                return bytesRead;
            } catch (Exception e) {
                // Any failure, including a key shorter than 32 bytes, is rethrown as IOException.
                throw new IOException(e);
            }
        }
    }

    /**
     * Receives the start, byte and end transfer callbacks; may be null.
     */
    private final TransferListener transferListener;
    private Uri uri;
    private boolean opened;
    public TransferListener dataSourceListener;
    // file opening and decryption variables
    DataSpec dataSpec;
    /**
     * Bytes the DataSpec still allows, or -1 when unbounded.
     */
    private long bytesRemaining;
    public Cipher cipher;
    public SecretKey secretKey;
    public IvParameterSpec ivSpec;
    /**
     * A separate handle whose pointer follows the bytes returned by read; it decides how long read
     * waits for a download.
     */
    public RandomAccessFile randomAccessFile;
    public SeekMap seekMap;
    private DecryptingInputStream inputStream;
    public DownloadTask downloadTask;
    String keyCode;

    /**
     * The keyCode bytes form the AES key, so their length must be valid for AES; initialisation
     * errors are swallowed.
     */
    public EncryptedDataSource(
            TransferListener transferListener, String keyCode, byte[] IV, DownloadTask downloadTask) {
        this.transferListener = transferListener;
        this.keyCode = keyCode;
        this.downloadTask = downloadTask;
        randomAccessFile = null;
        secretKey = new SecretKeySpec(keyCode.getBytes(), "AES");
        ivSpec = new IvParameterSpec(IV);
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        } catch (Exception e) {
            // exception should not occur
        }
    }

    /**
     * Attempts to set {@link #bytesRemaining} using the given {@link DataSpec} and the length
     * reported by {@link #inputStream}. If the loaded resource is unbounded then {@link
     * #bytesRemaining} will be set to -1.
     *
     * @param dataSpec The requested data.
     * @throws IOException If an error occurs accessing {@link #inputStream}.
     */
    private void resolveLength(DataSpec dataSpec) throws IOException {
        if (dataSpec.length != -1L) {
            bytesRemaining = dataSpec.length;
        } else {
            bytesRemaining = inputStream.available();
            // available() can return Integer.MAX_VALUE if the length is unknown or greater than
            // Integer.MAX_VALUE. In both cases we assume that the length is unknown.
            if (bytesRemaining == Integer.MAX_VALUE) {
                bytesRemaining = -1L;
            }
        }
    }

    /**
     * Caps a read at the remaining budget unless the budget is unbounded; for example, 500 left
     * and 4096 requested gives 500.
     */
    private int clampToRemaining(int readLength) {
        return bytesRemaining == -1L ? readLength : (int) Math.min(bytesRemaining, readLength);
    }

    /**
     * Opens the outer tracking handle and a stream that holds its own file stream and
     * random-access handle on the same path.
     */
    private void openFile() throws FileNotFoundException {
        // opens the file for use in the input streams
        randomAccessFile = new RandomAccessFile(uri.getPath(), "r");
        try {
            randomAccessFile.seek(0);
        } catch (Exception e) {
            // file seeking errors may occur
        }

        File mFile = new File(uri.getPath());
        FileInputStream in = new FileInputStream(mFile);
        inputStream =
                new DecryptingInputStream(in, uri.getPath(), cipher, secretKey, downloadTask, keyCode);
    }

    /**
     * The outer handle jumps straight to the position, while the stream must move through skipTo
     * to keep its cipher state right.
     */
    private void seekTo(DataSpec dataSpec) throws IOException {
        // move read pointer to position that should be used in abstract read()
        try {
            randomAccessFile.seek((int) dataSpec.position);
        } catch (Exception e) {
            // file seeking errors may occur
        }
        inputStream.skipTo(dataSpec.position);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws DecryptionException {
        // A zero-length request returns 0 before the budget is checked.
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            // An exhausted budget reports end of input.
            return -1;
        }
        int bytesRead;
        readLength = clampToRemaining(readLength);
        try {
            // While a download is in progress, wait until more than 1 MB is available past the read position
            if (downloadTask != null) {
                // Spins until the download is finished or the file reaches more than 1 MB past the
                // read position; for example, after 2 MB has been read, it waits until the file
                // exceeds 3 MB.
                boolean readyToStartPlayback = true;
                while (readyToStartPlayback) {
                    if (!downloadTask.finished && (randomAccessFile.length() <= (randomAccessFile.getFilePointer() + (1024 * 1024)))) {
                        // keep waiting
                    } else {
                        readyToStartPlayback = false;
                    }
                }
            }
            randomAccessFile.read(buffer, offset, 0);
            bytesRead = inputStream.read(buffer, offset, readLength);
            // The outer handle advances by the same count so that it stays in step with the
            // stream.
            if (bytesRead > 0) {
                randomAccessFile.seek(randomAccessFile.getFilePointer() + bytesRead);
            }
        } catch (IOException e) {
            throw new DecryptionException(e);
        }
        // Running out of data while bytes are still expected is an error; an unbounded read just
        // reports the end.
        if (bytesRead == -1) {
            if (bytesRemaining != -1L) {
                // End of stream reached having not read sufficient data.
                throw new DecryptionException(new EOFException());
            }
            return -1;
        }
        if (bytesRemaining != -1L) {
            bytesRemaining -= bytesRead;
        }
        // Only the constructor's listener is notified, not the one given to addTransferListener.
        if (transferListener != null) {
            transferListener.onBytesTransferred(this, dataSpec, false, bytesRead);
        }
        return bytesRead;
    }

    @Override
    public long open(DataSpec dataSpec) throws DecryptionException {
        // A repeated open while already open returns the current budget without reopening or
        // seeking.
        if (opened) {
            return bytesRemaining;
        }
        uri = dataSpec.uri;
        try {
            // Order matters: the stream must exist before seeking, and resolveLength calls
            // available(), which counts from the seeked position.
            openFile();
            seekTo(dataSpec);
            resolveLength(dataSpec);
        } catch (IOException e) {
            throw new DecryptionException(e);
        }
        // Set only after success, so close does not call onTransferEnd after a failed open.
        opened = true;
        this.dataSpec = dataSpec;
        if (transferListener != null) {
            transferListener.onTransferStart(this, dataSpec, false);
        }
        return bytesRemaining;
    }

    @Override
    public void close() {
        uri = null;
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            inputStream = null;
            if (opened) {
                opened = false;
                if (transferListener != null) {
                    transferListener.onTransferEnd(this, dataSpec, false);
                }
            }
        } finally {
            // Clears the stream and ends the transfer; resetting opened keeps onTransferEnd to one
            // call even when the catch block has already run.
            inputStream = null;
            if (opened) {
                opened = false;
                if (transferListener != null) {
                    transferListener.onTransferEnd(this, dataSpec, false);
                }
            }
        }
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // Local file reads carry no headers.
        return Collections.emptyMap();
    }

    /**
     * Does nothing; listeners are not tracked here.
     */
    public void removeTransferListener(TransferListener listener) {}

    @Override
    public void addTransferListener(TransferListener l) {
        // Stored only in dataSourceListener, which this class's callbacks do not use.
        dataSourceListener = l;
    }


    @Override
    public Uri getUri() {
        return uri;
    }


}
