/*
 * Tests BatchSync against an object store kept on disk under the folder named by the mdo.s3.root
 * property. Each test syncs two or more local folders in turn through the same bucket folder
 * "docs/", so what one side uploads the next side downloads. The tests check which way a file
 * moves given its dates, folders at any depth, and compressed uploads read back unchanged.
 */
package calnerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mydocsonline.mdocomm.MdoAws;
import com.mydocsonline.mdocomm.MdoLogging;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BatchSyncTest {

    @TempDir
    Path temp;

    @BeforeEach
    void setUp() {
        // Set before every test, so each test gets a fresh store inside its own temp folder.
        System.setProperty("mdo.s3.root", temp.resolve("store").toString());
        // The bucket folder must exist: the listings report failure when the bucket folder is
        // absent.
        temp.resolve("store/bucket").toFile().mkdirs();
    }

    /**
     * Creates the parent folders first, so a path deep in a new folder tree can be written in one
     * call.
     */
    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    static String read(File file) throws IOException {
        return Files.readString(file.toPath());
    }

    /**
     * Builds a new BatchSync on each call, so the only state carried from one run to the next is
     * what sits on disk in the store and in the local folders; the run must report success.
     */
    private void sync(String localFolder, boolean subFolders, boolean compress) {
        BatchSync batchSync = new BatchSync(new MdoLogging());
        batchSync.SetS3PathInfo("bucket", "docs/");
        batchSync.SetLocalPath(temp.resolve(localFolder).toString());
        if (subFolders) {
            batchSync.SetDoSubFolders();
        }
        if (compress) {
            batchSync.SetCompress();
        }
        assertTrue(batchSync.Process(new MdoAws("id", "pw")));
    }

    @Test
    void datesDecideWhichWayFilesMove() throws IOException {
        File aFile = temp.resolve("a/f.txt").toFile();
        File bFile = temp.resolve("b/f.txt").toFile();
        write(aFile, "one");
        // Moves the file an hour into the past, so that the later change dated two seconds ahead
        // is clearly newer.
        aFile.setLastModified(System.currentTimeMillis() - 3600 * 1000);
        temp.resolve("b").toFile().mkdirs();
        sync("a", false, false);
        sync("b", false, false);
        assertEquals("one", read(bFile));
        // Compared in whole seconds because the upload keeps the date only to the second: 5123 ms
        // and 5000 ms both give 5.
        assertEquals(aFile.lastModified() / 1000, bFile.lastModified() / 1000);

        // Both sides dated the same: nothing moves either way, whatever the content
        write(bFile, "kept");
        bFile.setLastModified(aFile.lastModified());
        sync("b", false, false);
        assertEquals("kept", read(bFile));
        // A new empty folder still receives "one", so b's "kept" was never uploaded and the stored
        // copy is unchanged.
        temp.resolve("c").toFile().mkdirs();
        sync("c", false, false);
        assertEquals("one", read(temp.resolve("c/f.txt").toFile()));

        // Changed after the last sync: stored, then fetched by the other side
        write(aFile, "two");
        // Dated two seconds ahead, so it is later than the previous sync even at one-second
        // precision.
        aFile.setLastModified(System.currentTimeMillis() + 2000);
        sync("a", false, false);
        sync("b", false, false);
        assertEquals("two", read(bFile));
    }

    @Test
    void subFoldersMoveBothWaysAtAnyDepth() throws IOException {
        // Three levels deep, to show that folders below the first level are created on the other
        // side.
        write(temp.resolve("a/x/y/one.txt").toFile(), "one");
        temp.resolve("b").toFile().mkdirs();
        sync("a", true, false);
        sync("b", true, false);
        assertEquals("one", read(temp.resolve("b/x/y/one.txt").toFile()));

        // A new local folder inside one the bucket already has
        write(temp.resolve("b/x/new/two.txt").toFile(), "two");
        sync("b", true, false);
        sync("a", true, false);
        assertEquals("two", read(temp.resolve("a/x/new/two.txt").toFile()));

        // A local folder that cannot be listed is passed over, and the sync goes on
        File locked = temp.resolve("b/locked").toFile();
        locked.mkdirs();
        locked.setReadable(false);
        sync("b", true, false);
        // Readable again, so the temp folder can be deleted after the test.
        locked.setReadable(true);
    }

    @Test
    void compressedFilesArriveUnchanged() throws IOException {
        // A 30-character phrase repeated 100 times gives 3000 characters that compress well.
        String text = "CalneRex compressed transfer. ".repeat(100);
        write(temp.resolve("a/big.txt").toFile(), text);
        temp.resolve("b").toFile().mkdirs();
        sync("a", false, true);
        // A stored object shorter than the text shows it was compressed.
        assertTrue(temp.resolve("store/bucket/docs/big.txt").toFile().length() < text.length());
        // b syncs without compression yet reads the plain text, because the download follows the
        // gzip mark the upload kept beside the object, not its own setting.
        sync("b", false, false);
        assertEquals(text, read(temp.resolve("b/big.txt").toFile()));
    }
}
