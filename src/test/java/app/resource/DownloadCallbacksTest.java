/*
 * Writes a one-entry zip into a temp folder and runs DownloadCallbacks.unzip on it. Nested entry
 * paths are recreated under the target folder. An entry whose path climbs out of the target makes
 * unzip return false and write nothing outside.
 */
package app.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A downloaded content zip is unpacked into its folder; an entry pointing outside it is refused. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCallbacksTest {

    /**
     * Creates content.zip inside dir, with one entry holding the UTF-8 text "page", and returns
     * its path.
     */
    static String zip(File dir, String entryName) throws Exception {
        File archive = new File(dir, "content.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry(entryName));
            out.write("page".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return archive.getPath();
    }

    @Test
    public void unzipsNestedEntries() throws Exception {
        // The canonical form removes symlinks and relative parts, so paths derived from dir match
        // the resolved paths of extracted files.
        File dir = Files.createTempDirectory("unzip").toFile().getCanonicalFile();
        // town/temp does not exist yet, so unzip must create it along with the entry's own book
        // folder.
        String target = new File(dir, "town/temp").getPath();

        assertTrue(DownloadCallbacks.unzip(zip(dir, "book/page1.txt"), target));
        assertEquals("page", new String(Files.readAllBytes(new File(target, "book/page1.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void refusesEntriesOutsideTheFolder() throws Exception {
        File dir = Files.createTempDirectory("unzip").toFile().getCanonicalFile();

        // "../escaped.txt" under dir/town resolves to dir/escaped.txt, outside the target, so
        // unzip returns false.
        assertFalse(DownloadCallbacks.unzip(zip(dir, "../escaped.txt"), new File(dir, "town").getPath()));
        assertFalse(new File(dir, "escaped.txt").exists());
    }
}
