/*
 * Static helpers for the resource download flow. saveFile streams an HTTP response body into a
 * file, unzip extracts a zip archive into a directory, and rename moves a file. saveFile and unzip
 * report success as a boolean instead of throwing, and both create missing parent folders before
 * writing. DownloadListener is the callback through which DownloadManager hands a finished
 * download's outcome back to its caller.
 */
package app.resource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

public class DownloadCallbacks {

    //파일을 옮겨준다.
    public static void rename(String src, String dest){
        File currentFile = new File(src);
        // The target folder is the text before the last "/", so "a/b/c.ogg" gives "a/b"; a dest
        // with no "/" makes substring(0, -1) throw.
        String currentFolder = dest.substring(0, dest.lastIndexOf("/"));
        File dir = new File(currentFolder);
        if (!dir.exists())  dir.mkdirs();
        currentFile.renameTo(new File(dest));
    }


    /**
     * Any existing file at path is deleted, and the body is copied to a fresh file in 4096-byte
     * chunks until read returns -1. Returns false for a null body or any IOException.
     */
    public static boolean saveFile(ResponseBody response, String path, FileProgressListener listener) {
        try {
            if (response == null) return false;
            if (new File(path).exists()) {
                new File(path).delete();
            }
            // The same "/" rule applies as in rename: path must contain a slash, and the folder in
            // front of it is created if missing.
            String currentFolder = path.substring(0, path.lastIndexOf("/"));
            if (!new File(currentFolder).exists()) {
                new File(currentFolder).mkdirs();
            }
            File futureStudioIconFile = new File(path);


            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                response.contentLength();
                inputStream = response.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // Both streams are closed here on success and on failure; a close failure escapes
                // the inner try and the outer catch turns it into false, even after a complete
                // copy.
                if (inputStream != null) {
                    inputStream.close();

                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

   public static boolean unzip( String archive, String unzipDirectory )
   {
      byte[] buffer = new byte[4096];

      try
      {
         // Appending the separator lets entry names be joined directly, e.g. "out" with "a/b.txt"
         // becomes "out/a/b.txt" rather than "outa/b.txt".
         if( !unzipDirectory.endsWith( File.separator ) )
         {
            unzipDirectory = unzipDirectory + File.separator;
         }

         File unzipDir = new File( unzipDirectory );
         if( !unzipDir.isDirectory() )
         {
            unzipDir.mkdirs();
         }
         String canonicalDirectory = unzipDir.getCanonicalPath();
         // The trailing separator on the canonical form keeps a sibling such as "/data/out2" from
         // passing the prefix test for "/data/out". An entry named "../x" under "/data/out/"
         // resolves to "/data/x" and is rejected below.
         if( !canonicalDirectory.endsWith( File.separator ) ) canonicalDirectory = canonicalDirectory + File.separator;

         try( ZipInputStream zis = new ZipInputStream( (new BufferedInputStream( new FileInputStream( archive ), 4096))) )
         {
            ZipEntry ze;

            while( (ze = zis.getNextEntry()) != null )
            {
               String path = unzipDirectory + ze.getName();
               File unzipFile = new File( path );

               // 압축 해제 폴더 밖을 가리키는 항목은 거부한다.
               if( !unzipFile.getCanonicalPath().startsWith( canonicalDirectory ) )
               {
                  throw new SecurityException();
               }

               if( ze.isDirectory() )
               {
                  if( !unzipFile.isDirectory() )
                  {
                     unzipFile.mkdirs();
                  }
               }
               else
               {
                  File parentDir = unzipFile.getParentFile();
                  if( parentDir != null && !parentDir.isDirectory() )
                  {
                     parentDir.mkdirs();
                  }

                  FileOutputStream fos;
                  // Passing false truncates any existing file, so repeated extraction overwrites
                  // earlier output.
                  fos = new FileOutputStream( unzipFile, false );
                  try( BufferedOutputStream bos = new BufferedOutputStream( fos, 4096 ) )
                  {
                     int len;
                     while( (len = zis.read( buffer, 0, 4096 )) != -1 )
                     {
                        bos.write( buffer, 0, len );
                     }
                     zis.closeEntry();
                  }
                  finally
                  {
                     fos.flush();
                     fos.close();
                  }
               }
            }
         }
      }
      catch( Exception e )
      {
         // Any failure, including the SecurityException above or a missing archive, ends
         // extraction with false, and entries already written stay on disk.
         return false;
      }

      return true;
   }

   public static class FileProgressListener {
    }
    /**
     * In DownloadManager, onResult is called on the main thread, either from onPostExecute or
     * through runOnUiThread.
     */
    public interface DownloadListener{
        public void onResult(boolean result);
    }
}
