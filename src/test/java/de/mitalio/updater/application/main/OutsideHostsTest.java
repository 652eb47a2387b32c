/*
 * Runs the example suite end to end against an in-process S3 server and checks what reaches
 * outside hosts: the files fetched from the suites bucket, the encrypted log archive uploaded to
 * the sendback bucket, and the calls that land in the charly-server log. The server starts once
 * for the class and is seeded with the example repository, a suite bundle and one decoy key.
 * Before each test the call log is deleted and the sendback bucket is emptied, so each test's
 * assertions see only its own run. Settings are the example's settings.overwrite.xml with the
 * bucket name swapped in.
 */
package de.mitalio.updater.application.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mitalio.updater.LocalS3;
import de.mitalio.utils.io.Encryption;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs that reach outside hosts: the example suite from an aws3 source and the send-back, both
 * against s3proxy serving what the README's manual run serves (example/s3), and the charly-server
 * calls, received by the stand-in stubs/charly-server (on PATH, its log named by CHARLY_SERVER_LOG,
 * both set by surefire).
 */
class OutsideHostsTest {

    /**
     * Read when the class loads, so an unset CHARLY_SERVER_LOG variable makes Paths.get throw and
     * fails the whole class before any test runs.
     */
    private static final Path CHARLY_SERVER_LOG = Paths.get(System.getenv("CHARLY_SERVER_LOG"));

    /**
     * Shared by every test; it is created in startS3 and closed in stopS3.
     */
    private static LocalS3 s3;

    @TempDir
    Path dir;

    @BeforeAll
    static void startS3() throws Exception {
        s3 = new LocalS3();
        // The run's docs/2 and jobs/2 files, and the data object behind greeting.txt, come from
        // this upload below releases/.
        s3.upload("suites", "releases/", ExampleRun.REPOSITORY);
        s3.put("suites", "releases/suitebundle.xml", Files.readAllBytes(Paths.get("example/s3/suitebundle.xml")));
        // a neighbour of demo1/docs that must not count as one of its entries
        s3.put("suites", "releases/demo1/docs_old/3.chk", "0".getBytes(StandardCharsets.UTF_8));
        // The run uploads its log archive into this bucket, which starts empty.
        s3.store().createContainerInLocation(null, "sendback");
    }

    @AfterAll
    static void stopS3() throws Exception {
        s3.close();
    }

    @BeforeEach
    void clear() throws Exception {
        // This is deleteIfExists because the first test has no log yet; charlyServerCalls then
        // reports no calls until the run writes some.
        Files.deleteIfExists(CHARLY_SERVER_LOG);
        // Emptied here so the single-key check in the first test cannot see an archive left by
        // another test.
        s3.store().clearContainer("sendback");
    }

    /**
     * Only the exact text "<bucketName>suites<" is replaced, so settings("nobucket") points the
     * run at a bucket that startS3 never created.
     */
    private static String settings(final String bucket) throws Exception {
        return Files.readString(Paths.get("example/s3/settings.overwrite.xml")).replace("<bucketName>suites<",
                "<bucketName>" + bucket + "<");
    }

    /**
     * An absent log means no call was made, and it yields an empty list instead of an exception.
     */
    private static List<String> charlyServerCalls() throws Exception {
        return Files.exists(CHARLY_SERVER_LOG) ? Files.readAllLines(CHARLY_SERVER_LOG) : Collections.emptyList();
    }

    @Test
    void aws3SourceServesTheRunAndTheLogsAreSentBack() throws Exception {
        final ExampleRun run = ExampleRun.silent(dir, settings("suites"));

        assertFalse(run.manager.hasFailed(), "errors: " + run.errors);
        assertTrue(Files.isRegularFile(dir.resolve("docs/2/index.html")));
        // demo1 has a docs_old/3.chk neighbour, put in startS3, and it must not make a docs/3
        // entry appear.
        assertFalse(Files.exists(dir.resolve("docs/3")));
        assertTrue(run.read("jobs/1/mode.txt").contains("job.mode = full"));
        // the example job's data object, provided from the bucket
        assertTrue(Files.isRegularFile(dir.resolve("jobs/2/greeting.txt")));

        final List<String> keys = s3.keys("sendback");
        assertEquals(1, keys.size(), keys.toString());
        // For example, logs/<VERSION>_demo1_<digits>_anything.zip_AES matches: the version, then
        // the suite, then a number, then a free part ending in .zip_AES.
        assertTrue(keys.get(0).matches("logs/" + Application.VERSION + "_demo1_\\d+_.*\\.zip_AES"), keys.get(0));
        final Path uploaded = Files.write(dir.resolve("uploaded"), s3.get("sendback", keys.get(0)));
        // A zip archive starts with the bytes "PK", so their absence shows the upload is not a
        // plain archive; ISO_8859_1 maps each byte to one char.
        assertNotEquals("PK", new String(Files.readAllBytes(uploaded), 0, 2, StandardCharsets.ISO_8859_1));
        final Path zip = dir.resolve("uploaded.zip");
        // The file only opens as a zip once the default file encryption has decrypted it.
        Encryption.getDefaultFileEncryption().decrypt(uploaded.toFile(), zip.toFile());
        try (ZipFile archive = new ZipFile(zip.toFile())) {
            assertTrue(archive.getEntry("uploads.properties") != null);
        }
        // The full sequence in order: the environment switch, the consent query, the grant, then
        // the upload notice.
        assertEquals(List.of("manage switch-environment -environment release", "updater get-consent",
                "updater grant-consent", "sendback"), charlyServerCalls());
    }

    @Test
    void declinedAgreementRevokesConsentAndUploadsNothing() throws Exception {
        // Starts a run directly with -uploadagreementdecline instead of using ExampleRun.silent.
        new ExampleRun(dir, settings("suites"), "-silent", "-suite", "demo", "-suiteversion", "1",
                "-uploadagreementdecline").start();

        // The decline leaves the bucket empty and the log shows a revoke in place of a grant, with
        // no sendback call.
        assertEquals(List.of(), s3.keys("sendback"));
        assertEquals(List.of("manage switch-environment -environment release", "updater get-consent",
                "updater revoke-consent"), charlyServerCalls());
    }

    @Test
    void missingBucketIsReportedUnavailable() throws Exception {
        // The nobucket bucket does not exist on the server, so the run must fail with code 1401.
        final ExampleRun run = ExampleRun.silent(dir, settings("nobucket"));

        assertTrue(run.manager.hasFailed());
        assertTrue(run.errors.contains(1401), "errors: " + run.errors);
    }

    @Test
    void environmentSwitchReachesCharlyServer() throws Exception {
        // The settings are null, so only the -environment argument decides the first logged call;
        // later calls are not checked.
        new ExampleRun(dir, null, "-silent", "-suite", "demo", "-suiteversion", "1", "-environment", "snapshot").start();

        assertEquals("manage switch-environment -environment snapshot", charlyServerCalls().get(0));
    }
}
