package de.mitalio.updater.application.main.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mitalio.updater.LocalS3;
import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.errors.Error;
import de.mitalio.updater.application.main.settings.DefaultSettingsFactory;
import de.mitalio.utils.OSUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The example suite served by an aws3 data source from a local S3 server. */
class Aws3DataSourceTest {

    private static LocalS3 s3;

    @TempDir
    Path dir;

    @BeforeAll
    static void serveExample() throws Exception {
        s3 = new LocalS3();
        s3.upload("suites", "releases/", Paths.get("target/example/repository"));
        // a neighbour of demo1/docs that must not count as one of its entries
        s3.put("suites", "releases/demo1/docs_old/3.chk", "0".getBytes(StandardCharsets.UTF_8));
    }

    @AfterAll
    static void stop() throws Exception {
        s3.close();
    }

    private UpdateManager manager(final String bucket) throws Exception {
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
        manager.setSettings(DefaultSettingsFactory.INSTANCE.newSettingsFromXML(new ByteArrayInputStream((""
                + "<settings><datasources><aws3 identifier=\"s3\" order=\"1\"><region>eu-central-1</region>"
                + "<bucketName>" + bucket + "</bucketName><prefix>releases</prefix>"
                + "<accessKey>local</accessKey><secretKey>local</secretKey></aws3></datasources>"
                + "<suiteconfigurations><provide order=\"1\" datasource=\"s3\"><path>suitebundle.xml</path></provide>"
                + "</suiteconfigurations></settings>").getBytes(StandardCharsets.UTF_8))));
        return manager;
    }

    private static boolean run(final AbstractManagerStep step, final UpdateManager manager) throws Exception {
        step.setManager(manager);
        step.markAsPreStep();
        step.run();
        return step.getResult();
    }

    @Test
    void synchronizesDocsAndJobsFromTheBucket() throws Exception {
        final UpdateManager manager = manager("suites");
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
        final UpdateManager manager = manager("nobucket");
        assertFalse(run(new InitializeDataSourcesStep(), manager));
        final List<Error> errors = Application.ERROR_MANAGER.getAllErrors();
        assertEquals(1401, errors.get(errors.size() - 1).getCode());
    }
}
