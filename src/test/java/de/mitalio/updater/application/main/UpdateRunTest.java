package de.mitalio.updater.application.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateRunTest {

    @TempDir
    Path dir;

    @Test
    void silentRunOfTheExampleSuite() throws Exception {
        final ExampleRun run = ExampleRun.silent(dir, null);

        assertFalse(run.manager.hasFailed(), "errors: " + run.errors);
        assertTrue(run.read("meta/properties4jobs.properties").contains("job.customer = 12345"));
        assertTrue(Files.isRegularFile(dir.resolve("docs/2/index.html")));
        assertTrue(run.read("jobs/1/mode.txt").contains("job.mode = full"));
        assertTrue(Files.isRegularFile(dir.resolve("meta/systemInfo.log")));
    }
}
