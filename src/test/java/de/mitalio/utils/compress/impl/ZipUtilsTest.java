/*
 * Checks a zip round trip: a nested log tree is archived with a filter that drops .txt files, then
 * extracted over a folder holding a stale copy, expecting the archived content to win.
 */
package de.mitalio.utils.compress.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {

    @TempDir
    Path dir;

    @Test
    void zipsFilteredTreeAndUnzipsOverExistingFiles() throws Exception {
        final Path source = Files.createDirectories(dir.resolve("logs/jobs/1"));
        Files.writeString(source.resolve("run.log"), "run");
        Files.writeString(source.resolve("notes.txt"), "skip");
        final Path zip = dir.resolve("logs.zip");
        // The predicate keeps every path not ending in ".txt", so notes.txt should stay out of the
        // archive.
        ZipUtils.zipIt(dir.resolve("logs"), zip, p -> !p.toString().endsWith(".txt"));

        // The expected paths keep the "logs" folder name under the target, so entries must include
        // the zipped directory itself.
        final Path out = Files.createDirectories(dir.resolve("out/logs/jobs/1"));
        // A stale file means extraction must overwrite existing files rather than fail or skip
        // them.
        Files.writeString(out.resolve("run.log"), "old");
        ZipUtils.unzipFile(zip, dir.resolve("out"));

        assertEquals("run", Files.readString(out.resolve("run.log")));
        assertFalse(Files.exists(out.resolve("notes.txt")));
    }
}
