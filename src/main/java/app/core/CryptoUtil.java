/*
 * AES-CBC helpers that all use the CryptoKeys secret key and IV, each converted with getBytes() in
 * the platform default charset. String methods carry ciphertext as Base64 with NO_WRAP. Stream and
 * file methods feed a cipher in BUFFER_SIZE chunks through update and then doFinal. Each call
 * builds its own Cipher, so calls share only the keys. Errors are caught inside: decrypt helpers
 * return their input unchanged, encrypt helpers return "" and the stream helper returns null or
 * partial output.
 */
package app.core;

import android.util.Base64;
import android.util.Log;

import app.util.AppUtils.CryptoKeys;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("deprecation")
public class CryptoUtil {
    /**
     * 1024 * 5 = 5120 bytes per read.
     */
    public final static int BUFFER_SIZE = 1024 * 5;

    /**
     * Decrypts the whole stream into memory and returns it as a ByteArrayInputStream. The input
     * stream is left open. The result is null only when the failure happens before the output
     * buffer exists; a later failure returns whatever was already decrypted.
     */
    public static InputStream inputsreamcrypt(InputStream inputStream) {
        ByteArrayOutputStream output = null;
        try {
            SecretKeySpec sks = new SecretKeySpec(CryptoKeys.getSecretKey().getBytes(), "AES");
            // For AES's 16-byte blocks, the PKCS7 and PKCS5 padding names pad the same way. Values
            // from encCoin and encryptString can therefore be read by either decryptor.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            IvParameterSpec ivps = new IvParameterSpec(CryptoKeys.getIv().getBytes());
            cipher.init(Cipher.DECRYPT_MODE, sks, ivps);
            byte[] buffer = new byte[BUFFER_SIZE];
            int readcount = 0;
            output = new ByteArrayOutputStream();
            while ((readcount = inputStream.read(buffer)) != -1) {
                output.write(cipher.update(buffer, 0, readcount));
            }
            // doFinal removes the padding and throws on bad padding. The catch below then leaves
            // only the update output in the buffer.
            output.write(cipher.doFinal());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null)
                try {
                    output.close();
                } catch (IOException e) {
                }
        }
        if (output != null) {
            return new ByteArrayInputStream(output.toByteArray());
        }
        return null;
    }

    /**
     * Base64-decodes, then decrypts. Any failure, such as bad Base64, a wrong block length or bad
     * padding, returns enc exactly as given.
     */
    public static String decCoin(String enc) {
        String result = enc;
        try {
            byte[] encryptdata = Base64.decode(enc, Base64.NO_WRAP);
            SecretKeySpec sks = new SecretKeySpec(CryptoKeys.getSecretKey().getBytes(), "AES");
            IvParameterSpec ivps = new IvParameterSpec(CryptoKeys.getIv().getBytes());

            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, sks, ivps);
            byte[] result2 = c.doFinal(encryptdata);
            // The plaintext bytes are turned into a String with the platform default charset.
            result = new String(result2, 0, result2.length);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Same steps as decCoin and the same fallback to returning the input.
     */
    public static String decryptString(String string) {
        String result = string;
        try {
            byte[] encryptdata = Base64.decode(string, Base64.NO_WRAP);
            SecretKeySpec sks = new SecretKeySpec(
                    CryptoKeys.getSecretKey().getBytes(), "AES");
            IvParameterSpec ivps = new IvParameterSpec(CryptoKeys.getIv()
                    .getBytes());

            Cipher c = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            c.init(Cipher.DECRYPT_MODE, sks, ivps);
            byte[] result2 = c.doFinal(encryptdata);
            result = new String(result2, 0, result2.length);
        } catch (Exception e) {

        }
        return result;
    }

    public static String encCoin(String code) {
        try {
            SecretKeySpec sks = new SecretKeySpec(CryptoKeys.getSecretKey().getBytes(), "AES");
            IvParameterSpec ivps = new IvParameterSpec(CryptoKeys.getIv().getBytes());
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, sks, ivps);
            // The plaintext is padded up to whole 16-byte blocks. A 5-byte code becomes 16 bytes,
            // which is 24 Base64 characters. A 16-byte code gains a full padding block and becomes
            // 32 bytes, which is 44 characters.
            byte[] encryptdata = c.doFinal(code.getBytes());
            return Base64.encodeToString(encryptdata,Base64.NO_WRAP);
        } catch (Exception e) {

        }
        // Reached on any failure, including a null code.
        return "";
    }

    /**
     * Takes one file or a directory. Directories are walked recursively, and isDelete applies only
     * at the top level because recursive calls pass false. If the path is neither a file nor a
     * directory, sourceFiles stays null and the loop's exception is only logged.
     */
    public static void encryptFile(File file, String path, String sourceName, boolean isDelete) {
        File[] sourceFiles = null;
        if (file.exists() && file.isDirectory()) {
            sourceFiles = file.listFiles();
        }
        if (file.isFile() && sourceFiles == null) {
            File[] sources = {file};
            sourceFiles = sources;
        }
        Cipher cipher;
        String targetName;
        InputStream inputStream;
        try {
            SecretKeySpec sks = new SecretKeySpec(CryptoKeys.getSecretKey().getBytes(), "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            IvParameterSpec ivps = new IvParameterSpec(CryptoKeys.getIv().getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, sks, ivps);
            // One cipher serves every file in this call. Each doFinal resets it, so the next file
            // starts again from the same key and IV.
            for (File source : sourceFiles) {
                if (source.isDirectory()) {
                    encryptFile(source, path, sourceName, false);
                } else if (source.isFile()) {
                    // targetName is the last segment including its leading slash, with every
                    // occurrence of path replaced by sourceName. For example, /a/b/page.png with
                    // path "png" and sourceName "dat" gives /a/b/page.dat.
                    targetName = source.getAbsolutePath().substring(source.getAbsolutePath().lastIndexOf("/"), source.getAbsolutePath().length());
                    String targetPath = source.getParent() + targetName.replace(path, sourceName);
                    // A name with no match would overwrite its own source, so it is skipped.
                    if (new File(targetPath).getAbsolutePath().equals(source.getAbsolutePath())) {
                        continue;
                    }
                    String targetFolder = source.getParent();
                    inputStream = new BufferedInputStream(new FileInputStream(source));
                    new File(targetFolder).mkdirs();
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int readcount = 0;
                    FileOutputStream output = new FileOutputStream(new File(targetPath));
                    try {
                        while ((readcount = inputStream.read(buffer)) != -1) {
                            output.write(cipher.update(buffer, 0, readcount));
                        }
                        output.write(cipher.doFinal());
                    } finally {
                        inputStream.close();

                        output.flush();
                        output.close();
                    }

                    if (isDelete) {
                        source.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.d("!", "encryptFile e : " + e.getMessage());
        }
    }

    /**
     * Same output as encCoin, and "" on failure.
     */
    public static String encryptString(String string) {
        String result = "";
        try {
            SecretKeySpec sks = new SecretKeySpec(
                    CryptoKeys.getSecretKey().getBytes(), "AES");
            IvParameterSpec ivps = new IvParameterSpec(CryptoKeys.getIv().getBytes());

            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, sks, ivps);
            byte[] result2 = c.doFinal(string.getBytes());
            result = Base64.encodeToString(result2,Base64.NO_WRAP);
        } catch (Exception e) {

        }
        return result;
    }
}
