package de.mitalio.updater.application.main.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mitalio.updater.LocalS3;
import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.errors.Error;
import de.mitalio.updater.application.main.settings.DefaultSettingsFactory;
import de.mitalio.updater.application.main.suitebundles.DefaultSuiteBundleFactory;
import de.mitalio.utils.OSUtils;
import de.mitalio.utils.io.Encryption;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs that reach outside hosts: the aws3 data source and the send-back upload against s3proxy,
 * the charly-server calls against the stand-in in stubs/ (on PATH, its log named by
 * CHARLY_SERVER_LOG, both set by surefire).
 */
class OutsideHostsTest {

    private static final Path CHARLY_SERVER_LOG = Paths.get(System.getenv("CHARLY_SERVER_LOG"));

    private static LocalS3 s3;

    @TempDir
    Path dir;

    @BeforeAll
    static void startS3() throws Exception {
        // served as the README's manual run serves it
        s3 = new LocalS3();
        s3.upload("suites", "releases/", Paths.get("target/example/repository"));
        s3.put("suites", "releases/suitebundle.xml", Files.readAllBytes(Paths.get("example/s3/suitebundle.xml")));
        // a neighbour of demo1/docs that must not count as one of its entries
        s3.put("suites", "releases/demo1/docs_old/3.chk", "0".getBytes(StandardCharsets.UTF_8));
        s3.store().createContainerInLocation(null, "sendback");
    }

    @AfterAll
    static void stopS3() throws Exception {
        s3.close();
    }

    @BeforeEach
    void clear() throws Exception {
        Files.deleteIfExists(CHARLY_SERVER_LOG);
        s3.store().clearContainer("sendback");
    }

    private UpdateManager manager() throws Exception {
        final UpdateManager manager = UpdaterManagerFactory.INSTANCE.newUpdaterManager(dir, OSUtils.getCurrentOS(),
                Application.determineJavaJarExecutionExecutable(), Collections.<String> emptyList(), null);
        for (final String sub : new String[] { "meta", "data", "jobs", "docs" }) {
            Files.createDirectories(dir.resolve(sub));
        }
        manager.setMetaDirectory(dir.resolve("meta"));
        manager.setDataDirectory(dir.resolve("data"));
        manager.setJobDirectory(dir.resolve("jobs"));
        manager.setDocDirectory(dir.resolve("docs"));
        manager.setSilentMode(true);
        manager.getUiManager().setSilentMode(true);
        return manager;
    }

    private static void settings(final UpdateManager manager, final String bucket) throws Exception {
        final String xml = new String(Files.readAllBytes(Paths.get("example/s3/settings.overwrite.xml")),
                StandardCharsets.UTF_8).replace("<bucketName>suites<", "<bucketName>" + bucket + "<");
        manager.setSettings(DefaultSettingsFactory.INSTANCE
                .newSettingsFromXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
    }

    private static boolean run(final AbstractManagerStep step, final UpdateManager manager) throws Exception {
        step.setManager(manager);
        step.markAsPreStep();
        step.run();
        return step.getResult();
    }

    private static List<String> charlyServerCalls() throws Exception {
        return Files.exists(CHARLY_SERVER_LOG) ? Files.readAllLines(CHARLY_SERVER_LOG) : Collections.emptyList();
    }

    @Test
    void aws3SourceSynchronizesDocsAndJobs() throws Exception {
        final UpdateManager manager = manager();
        settings(manager, "suites");
        assertTrue(run(new InitializeDataSourcesStep(), manager));
        assertTrue(run(new ReadSuiteBundlesStep(), manager));
        assertEquals("demo1", manager.getSuiteInformation().getSuiteIdentification().get());
        assertTrue(run(new SynchronizeStep(), manager));

        assertTrue(Files.isRegularFile(dir.resolve("docs/1/meta.properties")));
        assertTrue(Files.isRegularFile(dir.resolve("docs/2/index.html")));
        assertTrue(Files.isRegularFile(dir.resolve("jobs/1/main.sh")));
        assertFalse(Files.exists(dir.resolve("docs/3")));
    }

    @Test
    void missingBucketIsReportedUnavailable() throws Exception {
        final UpdateManager manager = manager();
        settings(manager, "nobucket");
        assertFalse(run(new InitializeDataSourcesStep(), manager));
        final List<Error> errors = Application.ERROR_MANAGER.getAllErrors();
        assertEquals(1401, errors.get(errors.size() - 1).getCode());
    }

    private UpdateManager sendBackManager() throws Exception {
        final UpdateManager manager = manager();
        settings(manager, "suites");
        manager.setSuiteBundle(
                DefaultSuiteBundleFactory.INSTANCE.newSuiteBundleFromXML(Paths.get("example/s3/suitebundle.xml")));
        Files.write(dir.resolve("meta/updater.log"), "log".getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(dir.resolve("jobs/1"));
        Files.write(dir.resolve("jobs/1/result.properties"), "status=1".getBytes(StandardCharsets.UTF_8));
        return manager;
    }

    @Test
    void sendBackUploadsTheEncryptedArchive() throws Exception {
        final UpdateManager manager = sendBackManager();
        assertTrue(run(new SendBackStep(), manager));

        final List<String> keys = s3.keys("sendback");
        assertEquals(1, keys.size(), keys.toString());
        assertTrue(keys.get(0).matches("logs/" + Application.VERSION + "_demo1_\\d+_.*\\.zip_AES"), keys.get(0));
        final byte[] uploaded = s3.get("sendback", keys.get(0));
        assertNotEquals("PK", new String(uploaded, 0, 2, StandardCharsets.ISO_8859_1));
        final Path encrypted = Files.write(dir.resolve("uploaded"), uploaded);
        final Path zip = dir.resolve("uploaded.zip");
        Encryption.getDefaultFileEncryption().decrypt(encrypted.toFile(), zip.toFile());
        try (ZipFile archive = new ZipFile(zip.toFile())) {
            final List<String> entries = archive.stream().map(ZipEntry::getName).collect(Collectors.toList());
            assertTrue(entries.containsAll(List.of("uploads.properties", "updater.log", "1/result.properties")),
                    entries.toString());
        }
        assertEquals(List.of("updater get-consent", "updater grant-consent", "sendback"), charlyServerCalls());
    }

    @Test
    void declinedAgreementRevokesConsentAndUploadsNothing() throws Exception {
        final UpdateManager manager = sendBackManager();
        manager.setUploadagreementdecline(true);
        assertTrue(run(new SendBackStep(), manager));

        assertEquals(List.of(), s3.keys("sendback"));
        assertEquals(List.of("updater get-consent", "updater revoke-consent"), charlyServerCalls());
    }

    @Test
    void environmentSwitchReachesCharlyServer() throws Exception {
        final UpdateManager manager = manager();
        manager.setEnvironment(EnvironmentOption.SNAPSHOT);
        assertTrue(run(new CheckEnvironment(), manager));
        assertEquals(List.of("manage switch-environment -environment snapshot"), charlyServerCalls());
    }
}
