/*
 * Prepares one update run in a private directory tree. The constructor writes a settings override
 * into meta, creates a manager on app and feeds the arguments through Application.parseArguments.
 * It then sets the data, jobs and docs directories below dir. start calls the manager's start and
 * records which error codes arose meanwhile, and tests inspect the outcome through manager, errors
 * and read.
 */
package de.mitalio.updater.application.main;

import de.mitalio.updater.application.main.errors.Error;
import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.application.main.manager.UpdaterManagerFactory;
import de.mitalio.utils.OSUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Starts an update run as Application.main does, on the example repository assembled by the build
 * (target/example/repository), with its own directories below {@code dir}.
 */
final class ExampleRun {

    /**
     * Resolved against the current working directory, so tests must run from the module that holds
     * target/example.
     */
    static final Path REPOSITORY = Paths.get("target/example/repository").toAbsolutePath();

    final Path dir;
    final Path meta;
    final UpdateManager manager;

    /**
     * @param settings the settings.overwrite.xml to put into the meta directory, null for the example's
     */
    ExampleRun(final Path dir, final String settings, final String... args) throws Exception {
        this.dir = dir;
        this.meta = Files.createDirectories(dir.resolve("meta"));
        // The default settings declare one local data source, example, on REPOSITORY and make it
        // the provider of suitebundle.xml.
        Files.writeString(meta.resolve("settings.overwrite.xml"), settings != null ? settings : settings(
                "<local identifier=\"example\" order=\"1\"><localpath>" + REPOSITORY + "</localpath></local>", "example"));
        this.manager = UpdaterManagerFactory.INSTANCE.newUpdaterManager(Files.createDirectories(dir.resolve("app")),
                OSUtils.getCurrentOS(), Application.determineJavaJarExecutionExecutable(), Collections.<String> emptyList(), null);
        // The caller's arguments follow -meta, which points at the directory just written.
        final List<String> all = new ArrayList<>(Arrays.asList("-meta", meta.toString()));
        all.addAll(Arrays.asList(args));
        Application.parseArguments(all.toArray(new String[0]), dir, manager);
        // Set after parseArguments, so these three directories lie below dir whatever the
        // arguments held.
        manager.setDataDirectory(dir.resolve("data"));
        manager.setJobDirectory(dir.resolve("jobs"));
        manager.setDocDirectory(dir.resolve("docs"));
    }

    /**
     * Wraps the given data source elements and names the provider of suitebundle.xml. settings("",
     * "none") yields settings without any data source.
     */
    static String settings(final String datasources, final String provider) {
        return "<settings><datasources>" + datasources + "</datasources><suiteconfigurations><provide order=\"1\" datasource=\""
                + provider + "\"><path>suitebundle.xml</path></provide></suiteconfigurations></settings>";
    }

    /** Runs silently the example suite demo1, starting from a fresh error list. */
    static ExampleRun silent(final Path dir, final String settings) throws Exception {
        return new ExampleRun(dir, settings, "-silent", "-suite", "demo", "-suiteversion", "1").start();
    }

    ExampleRun start() {
        Application.ERROR_MANAGER.publishAll();
        final int before = Application.ERROR_MANAGER.getAllErrors().size();
        this.manager.start();
        // Keeps only errors added during this run. With 3 errors before and 5 after, subList(3, 5)
        // keeps the codes of the last two.
        this.errors = Application.ERROR_MANAGER.getAllErrors().subList(before, Application.ERROR_MANAGER.getAllErrors().size())
                .stream().map(Error::getCode).collect(Collectors.toList());
        return this;
    }

    /**
     * Null until start has run.
     */
    List<Integer> errors;

    String read(final String relative) throws IOException {
        return Files.readString(dir.resolve(relative));
    }
}
