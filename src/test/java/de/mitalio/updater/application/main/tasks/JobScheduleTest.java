/*
 * Drives JobSchedule the way ExecuteJobsStep would, with real job processes in a temporary
 * directory: the example job jar built into target/example-job, and small sh scripts written per
 * test. setUp builds an UpdateManager with data, jobs, docs and meta directories and a local data
 * source over example/repository. It also sets up a data provision manager for suite demo, version
 * 1, served over a started RMI server; tearDown closes that server and the message manager. Each
 * test writes its jobs, scans them with DirectoryScannerImpl, and records the schedule's adapter
 * callbacks on board.
 */
package de.mitalio.updater.application.main.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.application.main.manager.UpdaterManagerFactory;
import de.mitalio.updater.utils.dataprovisioning.DataProvisionManager;
import de.mitalio.updater.utils.dataprovisioning.impl.DefaultDataProvisionManagerFactory;
import de.mitalio.updater.utils.dataprovisioning.ipc.IPCServer;
import de.mitalio.updater.utils.dataprovisioning.ipc.rmi.RMIRPCFactory;
import de.mitalio.updater.utils.datasource.local.impl.DefaultLocalDataSourceFactory;
import de.mitalio.updater.utils.job.JobStateType;
import de.mitalio.updater.utils.job.properties4jobs.Properties4JobImpl;
import de.mitalio.updater.utils.messaging.DefaultMessagingFactory;
import de.mitalio.updater.utils.messaging.MessageType;
import de.mitalio.updater.utils.ui.swing.SwingMessageDialog;
import de.mitalio.utils.OSUtils;

import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The job schedule as ExecuteJobsStep drives it: jobs scanned from their directories, real job processes (the example
 * job jar of the build, tiny scripts), data provisioning and messages over RMI.
 */
class JobScheduleTest {

	/**
	 * The text the example job gets from its data object; it is checked both in properties4jobs
	 * and in the job's greeting.txt.
	 */
	private static final String GREETING = "Hallo aus den Beispieldaten!";

	@TempDir
	Path dir;

	private UpdateManager manager;
	/**
	 * Holds "<id>" or "revert <id>" when a job becomes active, and "<id> <state>" on each status
	 * update. Within one test it keeps entries from every schedule built.
	 */
	private final List<String> board = new ArrayList<>();

	@BeforeEach
	void setUp() throws Exception {
		// This VM argument is handed to the manager so a test can find it again in
		// properties4jobs.
		manager = UpdaterManagerFactory.INSTANCE.newUpdaterManager(dir, OSUtils.getCurrentOS(),
				Application.determineJavaJarExecutionExecutable(), Collections.singletonList("-XX:+UseParallelGC"), null);
		for (final String name : new String[] { "data", "jobs", "docs", "meta" }) {
			Files.createDirectories(dir.resolve(name));
		}
		manager.setDataDirectory(dir.resolve("data"));
		manager.setJobDirectory(dir.resolve("jobs"));
		manager.setDocDirectory(dir.resolve("docs"));
		manager.setMetaDirectory(dir.resolve("meta"));
		manager.setJavaPolicyFile(Paths.get("src/main/resources/java.policy").toAbsolutePath());
		manager.setDataProvisionTimeout(60_000L);
		// The example repository is the only data source, under the identifier example.
		manager.getDataSourceManager().decorateDataSourceBuilder(DefaultLocalDataSourceFactory.INSTANCE.newLocalDataSourceBuilder()
				.identifier("example").path(Paths.get("example/repository").toAbsolutePath())).build();
		final DataProvisionManager dpm = DefaultDataProvisionManagerFactory.INSTANCE.newDataProvisionManager(
				manager.getDataDirectory(), manager.getDataSourceManager(), "demo", 1);
		// The server is started before the manager gets it and is closed in tearDown.
		final IPCServer server = RMIRPCFactory.INSTANCE.newServer(dpm, manager.getDataDirectory());
		server.start();
		manager.setDataProvisionManager(dpm);
		manager.setIPCServer(server);
	}

	@AfterEach
	void tearDown() throws Exception {
		manager.getDataProvisionIPCServer().close();
		manager.getMessageManager().close();
	}

	/** The example job of the build as jobs/<n>, with its meta.properties from the example repository. */
	private void jarJob(final String n) throws Exception {
		final Path job = Files.createDirectories(dir.resolve("jobs").resolve(n));
		// main.jar comes from the build output, so target/example-job/main.jar must exist before
		// these tests run.
		Files.copy(Paths.get("example/repository/demo1/jobs/2/meta.properties"), job.resolve("meta.properties"));
		Files.copy(Paths.get("target/example-job/main.jar"), job.resolve("main.jar"));
	}

	/** A script job that notes each phase in jobs/order.log and reports the given status codes, and the lines in its run. */
	private Path scriptJob(final String n, final String requiredDOIs, final String backup, final String run, final String lines)
			throws Exception {
		final Path job = Files.createDirectories(dir.resolve("jobs").resolve(n));
		// These meta properties are written as ISO_8859_1, with type SCRIPT, identifier script<n>,
		// LINUX as the only supported OS, and the given required DOIs.
		Files.write(job.resolve("meta.properties"), ("type=SCRIPT\nidentifier=script" + n + "\nlabel=Skript " + n
				+ "\ndescription=A" + n + "\nversion=1\nsupportedOSs=LINUX\nrequiredDOIs=" + requiredDOIs + "\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		final Path script = job.resolve("main.sh");
		// With no flag the script reports the run status and the extra lines; -backup switches to
		// the backup status with no lines, and -revert to status 11. Each phase appends "<n>
		// <phase>" to ../order.log, which resolves to jobs/order.log when the script runs in its
		// job directory. printf expands the literal \n in lines, so "a=1\nb=2" becomes two
		// property lines.
		Files.write(script, ("#!/bin/sh\nP=run; S=" + run + "; L='" + lines + "'\nfor a; do case $a in -backup) P=backup; S="
				+ backup + "; L=;; -revert) P=revert; S=11; L=;; esac; done\necho \"" + n + " $P\" >> ../order.log\n"
				+ "printf \"status=$S\\nstatusmessage=$P\\n$L\" > result.properties\n").getBytes(StandardCharsets.UTF_8));
		return script;
	}

	private JobSchedule schedule() {
		final DirectoryScannerImpl scanner = new DirectoryScannerImpl(manager);
		// Scanning must find the jobs; it is also the step that makes script jobs executable.
		assertTrue(scanner.scanForJobs());
		// The list of jobs is ignored; only activation and status changes go on the board.
		scanner.getJobSchedule().setAdapter(new JobSchedule.Adapter() {
			@Override
			public void initJobList(final List<Job> jobs) {
			}

			@Override
			public void setActiveJob(final int index, final boolean active, final boolean revert, final Job job, final int total) {
				board.add((revert ? "revert " : "") + job.getIdentifier());
			}

			@Override
			public void updateJobStatus(final List<Job> jobs, final Job job) {
				board.add(job.getIdentifier() + " " + job.getState());
			}
		});
		return scanner.getJobSchedule();
	}

	private String properties4jobs(final String key) throws Exception {
		// The file is read again on each call, so the value reflects the latest run; getString
		// returns null for a key that is absent.
		return new PropertiesConfiguration(dir.resolve("meta/properties4jobs.properties").toFile()).getString(key);
	}

	/** properties4jobs read as a job jar reads it */
	private Properties4JobImpl properties() throws Exception {
		return new Properties4JobImpl(dir.resolve("meta/properties4jobs.properties"));
	}

	/** The message dialog with the given title, once it shows. */
	private static SwingMessageDialog dialog(final String title) throws Exception {
		// Polls every 100 ms, about ten seconds in all, and returns null if no visible dialog has
		// that title.
		for (int i = 0; i < 100; i++) {
			for (final Window window : Window.getWindows()) {
				if (window instanceof SwingMessageDialog && window.isVisible() && title.equals(((SwingMessageDialog) window).getTitle())) {
					return (SwingMessageDialog) window;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	private String order() throws Exception {
		// The file exists only once a script has run a phase; readAllBytes throws otherwise, which
		// is why the missing-DOI case checks for the file's absence instead.
		return new String(Files.readAllBytes(dir.resolve("jobs/order.log")), StandardCharsets.UTF_8);
	}

	@Test
	void jarJobRunsBackupThenRunAndItsResultReachesProperties4jobs() throws Exception {
		// Tests that do not look for dialogs run silent; the message test leaves silent mode off
		// and gets its dialog.
		manager.setSilentMode(true);
		jarJob("2");
		final JobSchedule schedule = schedule();

		assertTrue(schedule.execute());

		assertTrue(board.contains("demo.examplejob BACKUP_SUCCEEDED"), board::toString);
		assertTrue(board.contains("demo.examplejob RUN_SUCCEEDED"), board::toString);
		assertEquals(GREETING, properties4jobs("job.example.greeting"));
		assertEquals(GREETING + "\n", new String(Files.readAllBytes(dir.resolve("jobs/2/greeting.txt")), StandardCharsets.UTF_8));
		// the updater's VM arguments are read back whole for the job's start
		assertTrue(properties().getCurrentVMArgs().contains("-XX:+UseParallelGC"));
	}

	@Test
	void scriptJobIsMadeExecutableAndRuns() throws Exception {
		// There are no required DOIs; the run adds script.key and a value containing a comma.
		final Path script = scriptJob("1", "", "21", "1", "script.key=seen\\nscript.name=Meier, Hans\\n");
		// The script is written without the execute bit; only the scan below sets it.
		assertFalse(Files.isExecutable(script));
		final JobSchedule schedule = schedule();
		assertTrue(Files.isExecutable(script));

		assertTrue(schedule.execute());

		// Only backup and run appear, in that order, so the script was never reverted.
		assertEquals("1 backup\n1 run\n", order());
		assertTrue(board.contains("script1 RUN_SUCCEEDED"), board::toString);
		// The key the job reported as script.key is stored as job.script.key.
		assertEquals("seen", properties4jobs("job.script.key"));
		// read as a job jar reads it, a value with a comma comes back whole
		assertEquals(Optional.of("Meier, Hans"), properties().getStringJobProperty("script.name"));
	}

	@Test
	void classpathVmArgStartsTheJarJob() throws Exception {
		manager.setSilentMode(true);
		jarJob("2");
		final Path meta = dir.resolve("jobs/2/meta.properties");
		// Reading and writing as ISO_8859_1 keeps every byte of the file while -cp main.jar is
		// added to the VM arguments.
		Files.write(meta, new String(Files.readAllBytes(meta), StandardCharsets.ISO_8859_1)
				.replace("jar.vmargs=-ea", "jar.vmargs=-ea -cp main.jar").getBytes(StandardCharsets.ISO_8859_1));

		assertTrue(schedule().execute());
		assertTrue(board.contains("demo.examplejob RUN_SUCCEEDED"), board::toString);
	}

	@Test
	void failingRunRevertsEveryBackedUpJobInReverseOrder() throws Exception {
		manager.setSilentMode(true);
		// The script runs first and writes example.fail=true, which makes the example jar's run
		// fail.
		scriptJob("1", "", "21", "1", "example.fail=true\\n");
		jarJob("2");
		final JobSchedule schedule = schedule();

		assertThrows(JobExecutionException.class, schedule::execute);
		assertEquals("true", properties4jobs("job.example.fail"));
		assertTrue(schedule.revert());

		// Only the script was backed up, run and then reverted; the jar's revert is checked on the
		// board instead.
		assertEquals("1 backup\n1 run\n1 revert\n", order());
		final int jarReverted = board.indexOf("revert demo.examplejob");
		// The jar, which ran later, is reverted before the script.
		assertTrue(jarReverted >= 0 && jarReverted < board.indexOf("revert script1"), board::toString);
		assertTrue(board.contains("demo.examplejob RUN_FAILED"), board::toString);
		assertEquals("demo.examplejob REVERT_SUCCEEDED", board.get(board.indexOf("revert script1") - 1));
		// The script's revert ends the board, and the jar's REVERT_SUCCEEDED comes just before the
		// script's revert starts.
		assertEquals("script1 REVERT_SUCCEEDED", board.get(board.size() - 1));
		// reverted with the properties4jobs from before the script's run
		assertEquals(null, properties4jobs("job.example.fail"));
	}

	@Test
	void requiredDOIIsProvidedAgainWhenTheLocalCopyIsCorrupted() throws Exception {
		manager.setSilentMode(true);
		jarJob("2");
		// A wrong local copy of the data object that the example job requires.
		final Path local = Files.createDirectories(dir.resolve("data/exampledata")).resolve("greeting.txt");
		Files.write(local, "kaputt".getBytes(StandardCharsets.UTF_8));

		assertTrue(schedule().execute());

		// The run replaced the bad copy with the one from the repository.
		assertEquals(GREETING + "\n", new String(Files.readAllBytes(local), StandardCharsets.UTF_8));
		assertEquals(GREETING, properties4jobs("job.example.greeting"));
	}

	@Test
	void messageOfAJobAppearsAsADialogOfItsType() throws Exception {
		// Silent mode is off, so the example job's message opens a dialog.
		jarJob("2");
		assertTrue(schedule().execute());

		final SwingMessageDialog shown = dialog("Beispiel-Job");
		// The icon label sits at WEST in the dialog's BorderLayout, and its description names the
		// information icon.
		final JLabel icon = (JLabel) ((java.awt.BorderLayout) shown.getContentPane().getLayout())
				.getLayoutComponent(java.awt.BorderLayout.WEST);
		assertTrue(((ImageIcon) icon.getIcon()).getDescription().endsWith("dialog-information.png"));
		SwingUtilities.invokeAndWait(shown::dispose);

		// an escaped ampersand in a job's HTML message shows as text
		DefaultMessagingFactory.INSTANCE.newMessageClient(properties().getMessagePort().get()).createMessageRequest()
				.withType(MessageType.ADVICE).withCaption("Hinweis").withHTMLContent("Tom &amp; Jerry").send();
		// The message is sent to the port that properties4jobs gives the jobs, so it reaches the
		// same dialog path a job's message does.
		final SwingMessageDialog escaped = dialog("Hinweis");
		final JScrollPane content = (JScrollPane) ((java.awt.BorderLayout) escaped.getContentPane().getLayout())
				.getLayoutComponent(java.awt.BorderLayout.CENTER);
		// The text read from the pane must still contain the escaped form.
		assertTrue(((JTextPane) content.getViewport().getView()).getText().contains("Tom &amp; Jerry"));
		SwingUtilities.invokeAndWait(escaped::dispose);
	}

	@Test
	void errorPathsFailTheSchedule() throws Exception {
		// The required DOI exampledata/missing.txt is not in the repository, so execute throws
		// before any phase runs and order.log is never written.
		scriptJob("1", "exampledata/missing.txt", "21", "1", "");
		final JobSchedule missingDOI = schedule();
		assertThrows(JobExecutionException.class, missingDOI::execute);
		assertFalse(Files.exists(dir.resolve("jobs/order.log")));

		// Job 1 is removed so the next scan finds only the new script.
		de.mitalio.utils.nio.Files.deleteAnyway(dir.resolve("jobs/1"));
		// a run status reported by the backup
		scriptJob("1", "", "1", "1", "");
		final JobSchedule wrongStatus = schedule();
		assertThrows(JobExecutionException.class, wrongStatus::execute);
		// The backup reports the same code as the run, so only the backup phase runs and the job
		// ends in ERROR.
		assertEquals("1 backup\n", order());
		assertTrue(board.contains("script1 ERROR"), board::toString);
	}
}
