/*
 * Runs the updater on the example suite in a temporary directory through ExampleRun and checks the
 * files it leaves and the error codes it reports. The cases cover missing data sources or provide
 * settings, remote default settings over HTTP or a file URI, zipped and filtered sources, a
 * locally changed zip, and a suite version bound. ExampleRun.settings builds the settings from a
 * data-source element and the identifier to provide from; null settings let ExampleRun use its
 * defaults. Remote runs delete the local settings.overwrite.xml and pass the URL through a system
 * property that is cleared after each run.
 */
package de.mitalio.updater.application.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.base.Predicates;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import de.mitalio.utils.ChecksumUtils;
import de.mitalio.utils.compress.impl.ZipUtils;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateRunTest {

    /**
     * A local source named example over the example repository, used as the only source in several
     * of the settings built below.
     */
    private static final String LOCAL = "<local identifier=\"example\" order=\"2\"><localpath>" + ExampleRun.REPOSITORY
            + "</localpath></local>";

    @TempDir
    Path dir;

    @Test
    void silentRunOfTheExampleSuite() throws Exception {
        final ExampleRun run = ExampleRun.silent(dir, null);

        assertFalse(run.manager.hasFailed(), "errors: " + run.errors);
        assertTrue(run.read("meta/properties4jobs.properties").contains("job.customer = "));
        assertTrue(Files.isRegularFile(dir.resolve("docs/2/index.html")));
        assertTrue(run.read("jobs/1/mode.txt").contains("job.mode = full"));
        assertTrue(Files.isRegularFile(dir.resolve("meta/systemInfo.log")));
    }

    @Test
    void settingsWithoutDataSourcesOrProvideFail() throws Exception {
        // Each run gets its own subdirectory (a, b) so the second run does not see the first one's
        // files. With no data-source element the run must report 1213.
        final ExampleRun noSources = ExampleRun.silent(dir.resolve("a"), ExampleRun.settings("", "example"));
        assertTrue(noSources.manager.hasFailed());
        assertTrue(noSources.errors.contains(1213), "errors: " + noSources.errors);

        // Hand-written settings that have a data source but nothing else must report 1215.
        final ExampleRun noProvide = ExampleRun.silent(dir.resolve("b"),
                "<settings><datasources>" + LOCAL + "</datasources></settings>");
        assertTrue(noProvide.manager.hasFailed());
        assertTrue(noProvide.errors.contains(1215), "errors: " + noProvide.errors);
    }

    /** Runs silently with no local settings file, the remote default settings read from {@code url}. */
    private static ExampleRun remote(final Path dir, final String url) throws Exception {
        // The run is built before it starts so the settings file its constructor wrote can be
        // removed; Files.delete throws if that file was never written.
        final ExampleRun run = new ExampleRun(dir, null, "-silent", "-suite", "demo", "-suiteversion", "1");
        Files.delete(run.meta.resolve("settings.overwrite.xml"));
        // The property applies to the whole JVM, so the finally block clears it even when start
        // throws, keeping it out of later tests.
        System.setProperty("updater.settings.url", url);
        try {
            return run.start();
        } finally {
            System.clearProperty("updater.settings.url");
        }
    }

    @Test
    void remoteDefaultSettingsServeTheRun() throws Exception {
        final byte[] settings = ExampleRun.settings(LOCAL, "example").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back from getAddress for the URL.
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/settings.xml", exchange -> {
            exchange.sendResponseHeaders(200, settings.length);
            exchange.getResponseBody().write(settings);
            exchange.close();
        }).setAuthenticator(new BasicAuthenticator("settings") {
            @Override
            public boolean checkCredentials(final String user, final String password) {
                return !user.isEmpty() && !password.isEmpty();
            }
        });
        server.start();
        try {
            final ExampleRun run = remote(dir.resolve("http"), "http://localhost:" + server.getAddress().getPort() + "/settings.xml");
            assertFalse(run.manager.hasFailed(), "errors: " + run.errors);
            assertTrue(Files.isRegularFile(dir.resolve("http/docs/2/index.html")));
        } finally {
            server.stop(0);
        }

        // The same settings served from a file: URI must also produce a run without errors.
        final ExampleRun run = remote(dir.resolve("file"), Files.write(dir.resolve("settings.xml"), settings).toUri().toString());
        assertFalse(run.manager.hasFailed(), "errors: " + run.errors);
    }

    @Test
    void unreachableOrInvalidRemoteSettingsFail() throws Exception {
        final int port;
        // The socket is closed again at once, so nothing should be listening on the port when the
        // run connects, and the run must report 1210.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        final ExampleRun unreachable = remote(dir.resolve("a"), "http://localhost:" + port + "/settings.xml");
        assertTrue(unreachable.manager.hasFailed());
        assertTrue(unreachable.errors.contains(1210), "errors: " + unreachable.errors);

        // A readable file that is not settings XML must report 1211 instead.
        final Path text = Files.writeString(dir.resolve("settings.txt"), "no settings");
        final ExampleRun invalid = remote(dir.resolve("b"), text.toUri().toString());
        assertTrue(invalid.manager.hasFailed());
        assertTrue(invalid.errors.contains(1211), "errors: " + invalid.errors);
    }

    @Test
    void zippedSourceServesTheSuite() throws Exception {
        final Path zip = dir.resolve("repository.zip");
        // The whole repository is packed, with every path accepted by the filter.
        ZipUtils.zipBelowActualDir(ExampleRun.REPOSITORY, zip, Predicates.<Path> alwaysTrue());
        final ExampleRun run = ExampleRun.silent(dir, ExampleRun.settings(
                "<zipped identifier=\"zip\" order=\"1\"><localpath>" + zip + "</localpath></zipped>", "zip"));

        assertFalse(run.manager.hasFailed(), "errors: " + run.errors);
        // The zipped source is unpacked below meta/dss/ in a folder named after the zip file.
        assertTrue(Files.isRegularFile(dir.resolve("meta/dss/repository.zip/demo1/suitemeta.properties")));
    }

    @Test
    void filteredSourceServesOnlyWhatItsPatternsAccept() throws Exception {
        // The filter lets through only paths under demo1 that start with suitemeta.properties or
        // jobs, plus suitebundle.xml. So jobs/1.zip arrives while docs/1.zip is held back and the
        // run fails.
        final ExampleRun run = ExampleRun.silent(dir, ExampleRun.settings("<filtered identifier=\"filtered\" order=\"1\">"
                + LOCAL + "<patterns><pattern>^demo1/(suitemeta.properties|jobs)</pattern></patterns>"
                + "<paths><path>suitebundle.xml</path></paths></filtered>", "filtered"));

        assertTrue(run.manager.hasFailed());
        assertTrue(Files.isRegularFile(dir.resolve("jobs/1.zip")));
        assertFalse(Files.exists(dir.resolve("docs/1.zip")));
    }

    @Test
    void changedZipIsFetchedAgainAndStaleEntriesRemoved() throws Exception {
        // The first run fills dir. Appending one byte changes the checksum of docs/1.zip, and
        // docs/9 has no entry in the repository.
        ExampleRun.silent(dir, null);
        Files.writeString(dir.resolve("docs/1.zip"), "x", StandardOpenOption.APPEND);
        Files.createDirectories(dir.resolve("docs/9"));

        final ExampleRun run = ExampleRun.silent(dir, null);

        assertFalse(run.manager.hasFailed(), "errors: " + run.errors);
        // After the second run, docs/1.zip again matches the checksum stored in the repository's
        // 1.chk, so it was fetched again.
        assertEquals(Files.readString(ExampleRun.REPOSITORY.resolve("demo1/docs/1.chk")),
                ChecksumUtils.md5Checksum(dir.resolve("docs/1.zip")));
        assertFalse(Files.exists(dir.resolve("docs/9")));
    }

    @Test
    void suiteVersionOutOfBoundsFails() throws Exception {
        final Path repository = dir.resolve("repository");
        // The repository is copied through a zip into dir so that the edit below leaves the shared
        // example repository untouched.
        ZipUtils.zipBelowActualDir(ExampleRun.REPOSITORY, dir.resolve("r.zip"), Predicates.<Path> alwaysTrue());
        ZipUtils.unzipFile(dir.resolve("r.zip"), Files.createDirectories(repository));
        final Path meta = repository.resolve("demo1/suitemeta.properties");
        // If the text max.updaterversion=9.0.0 is not in the file, replace changes nothing and the
        // run is expected to succeed, failing the assertions below.
        Files.writeString(meta, Files.readString(meta).replace("max.updaterversion=9.0.0", "max.updaterversion=1.0-rc1"));

        final ExampleRun run = ExampleRun.silent(dir, ExampleRun.settings(
                "<local identifier=\"example\" order=\"1\"><localpath>" + repository + "</localpath></local>", "example"));

        assertTrue(run.manager.hasFailed());
        // Lowering the suite's max.updaterversion must make the run fail with 1200.
        assertTrue(run.errors.contains(1200), "errors: " + run.errors);
    }
}
