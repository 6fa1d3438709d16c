/*
 * End-to-end tests of the command-line entry point. Each test writes a batch file in a temp
 * folder, runs CalneRex.main on it, then checks the files on both sides and the LASTRUN entry read
 * back from the file. setUp puts one object in the store and one file in the local folder, so a
 * full run should copy each to the other side.
 */
package calnerex;

import static calnerex.BatchSyncTest.read;
import static calnerex.BatchSyncTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CalneRexTest {

    @TempDir
    Path temp;

    @BeforeEach
    void setUp() throws IOException {
        // Points the store at this test's temp folder, so the runs never touch files from another
        // test.
        System.setProperty("mdo.s3.root", temp.resolve("store").toString());
        write(temp.resolve("store/bucket/docs/remote.txt").toFile(), "remote");
        write(temp.resolve("local/local.txt").toFile(), "local");
    }

    /**
     * Writes the four required entries plus S3PATH "docs" with no trailing slash, which the run
     * turns into "docs/". It returns the entries in memory for comparison.
     */
    private ConfigProc batchFile(String id) {
        ConfigProc configProc = new ConfigProc();
        configProc.putValue("ID", id);
        configProc.putValue("PW", "secret");
        configProc.putValue("BUCKET", "bucket");
        configProc.putValue("LOCALPATH", temp.resolve("local").toString());
        configProc.putValue("S3PATH", "docs");
        assertTrue(configProc.writeFile(temp.resolve("batch.cfg").toString()));
        return configProc;
    }

    /**
     * The caller must check getConfigOk, because the returned object is handed back whether or not
     * the read worked.
     */
    private ConfigProc readBatchFile() {
        ConfigProc configProc = new ConfigProc();
        configProc.ConfigWithPath(temp.resolve("batch.cfg").toString());
        return configProc;
    }

    @Test
    void batchFileReadsBackOnlyWhenItIsOne() throws IOException {
        ConfigProc written = batchFile("me");
        ConfigProc readBack = readBatchFile();
        assertTrue(readBack.getConfigOk());
        // Equal maps show that every entry survives a write and a read unchanged.
        assertEquals(written.configInfo, readBack.configInfo);

        // Overwritten with hand-written text rather than output of writeFile, the file must be
        // rejected on reading.
        write(temp.resolve("batch.cfg").toFile(), "MDOCONFIG\nID=me\nTHE_END");
        assertFalse(readBatchFile().getConfigOk());
    }

    @Test
    void runSyncsBothWaysAndRecordsTheRunDate() throws IOException {
        batchFile("me");
        // The second argument is the run date, so LASTRUN must hold exactly that text.
        CalneRex.main(new String[] {temp.resolve("batch.cfg").toString(), "2026-12-01 06:00"});
        assertEquals("remote", read(temp.resolve("local/remote.txt").toFile()));
        assertEquals("local", read(temp.resolve("store/bucket/docs/local.txt").toFile()));
        assertEquals("2026-12-01 06:00", readBatchFile().getValue("LASTRUN"));
    }

    @Test
    void emptyRequiredEntrySyncsNothing() {
        // An empty ID fails the required-entry check, so the run stops before any sync and before
        // LASTRUN is written.
        batchFile("");
        CalneRex.main(new String[] {temp.resolve("batch.cfg").toString()});
        assertFalse(temp.resolve("local/remote.txt").toFile().exists());
        assertFalse(temp.resolve("store/bucket/docs/local.txt").toFile().exists());
        assertNull(readBatchFile().getValue("LASTRUN"));
    }
}
