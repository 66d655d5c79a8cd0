/*
 * Tests for tools.preloader that point java.class.path at jar files written into a temporary
 * folder, run preloader.main, and then check which files are left and whether a
 * com.dvdattache.MainFrame is showing. Each test creates its own files with write and reads them
 * back with read. tearDown restores the saved class path and disposes every frame, so a window
 * from one test cannot pass the next test's windowShows check.
 */
package tools;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class preloaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit 4 builds a new instance for each test, so this holds the class path as it was before
	 * that test changed it.
	 */
	private String classpath = System.getProperty("java.class.path");

	@After
	public void tearDown() {
		System.setProperty("java.class.path", classpath);
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			frames[i].dispose();
		}
	}

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), "UTF-8");
	}

	private boolean windowShows() {
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			// A frame counts only if its class name matches exactly and it is still showing, so
			// frames that are disposed or hidden are skipped.
			if (frames[i].getClass().getName().equals("com.dvdattache.MainFrame") && frames[i].isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startOpensMainWindow() throws Exception {
		System.setProperty("java.class.path", write("DVDAttache_guarded.jar", "old").getPath());
		preloader.main(new String[0]);
		assertTrue(windowShows());
	}

	@Test
	public void missingGuardedJarEndsWithoutWindow() throws Exception {
		System.setProperty("java.class.path", write("other.jar", "old").getPath());
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Captures standard error so the missing-jar message can be checked; the finally block
		// puts the real stream back even if main throws.
		System.setErr(new PrintStream(out, true));
		try {
			preloader.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertTrue(out.toString().contains("Unable to locate DVDAttache_guarded.jar in CLASSPATH"));
		assertFalse(windowShows());
	}

	@Test
	public void waitingUpgradeIsInstalled() throws Exception {
		System.setProperty("java.class.path", write("DVDAttache_guarded.jar", "old").getPath());
		write("DVDAttache_guarded.jar.tmp", "new");
		preloader.main(new String[0]);
		assertEquals("new", read("DVDAttache_guarded.jar"));
		assertEquals("old", read("DVDAttache_guarded.jar.bak"));
		assertFalse(new File(tmp.getRoot(), "DVDAttache_guarded.jar.tmp").exists());
		assertTrue(windowShows());
	}

	@Test
	public void failedBackupLeavesUpgradeWaiting() throws Exception {
		System.setProperty("java.class.path", write("DVDAttache_guarded.jar", "old").getPath());
		write("DVDAttache_guarded.jar.tmp", "new");
		// Creates a non-empty directory at the backup path, so backing up the jar fails. The test
		// expects the old jar and the waiting .tmp to stay unchanged and the window to open
		// anyway.
		tmp.newFolder("DVDAttache_guarded.jar.bak", "keep");
		preloader.main(new String[0]);
		assertEquals("old", read("DVDAttache_guarded.jar"));
		assertEquals("new", read("DVDAttache_guarded.jar.tmp"));
		assertTrue(windowShows());
	}

	@Test
	public void failedInstallPutsOldJarBack() throws Exception {
		System.setProperty("java.class.path", write("DVDAttache_guarded.jar", "old").getPath());
		// A directory at the upgrade path makes the install fail after the backup has been made,
		// so the test expects "old" in both the jar and the .bak.
		tmp.newFolder("DVDAttache_guarded.jar.tmp");
		preloader.main(new String[0]);
		assertEquals("old", read("DVDAttache_guarded.jar"));
		assertEquals("old", read("DVDAttache_guarded.jar.bak"));
	}

	@Test
	public void findJarDirectoryMatchesIgnoringCase() {
		String sep = System.getProperty("path.separator");
		// The name matches ignoring case, so "/opt/app/dvdattache_GUARDED.jar" yields its parent
		// "/opt/app". A bare name with no directory yields ".".
		System.setProperty("java.class.path", "/a/x.jar" + sep + "/opt/app/dvdattache_GUARDED.jar");
		assertEquals("/opt/app", preloader.findJarDirectory("DVDAttache_guarded.jar"));
		assertNull(preloader.findJarDirectory("missing.jar"));
		System.setProperty("java.class.path", "DVDAttache_guarded.jar");
		assertEquals(".", preloader.findJarDirectory("DVDAttache_guarded.jar"));
	}
}
