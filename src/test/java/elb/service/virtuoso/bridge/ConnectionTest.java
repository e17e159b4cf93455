package elb.service.virtuoso.bridge;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectionTest {
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/**
	 * Starts the command line in a child JVM whose temporary folder is the given one.
	 */
	private Process start(File temporaryFolder, String... server) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.io.tmpdir=" + temporaryFolder, "-cp", "target/classes", Connection.class.getName()));
		command.addAll(Arrays.asList(server));
		return new ProcessBuilder(command).inheritIO().start();
	}
	
	private int run(File temporaryFolder, String... server) throws Exception {
		return start(temporaryFolder, server).waitFor();
	}
	
	private File swapFile() {
		return new File(folder.getRoot(), ".elb.service.swap");
	}
	
	private byte[] swap() throws Exception {
		return Files.readAllBytes(swapFile().toPath());
	}
	
	@Test
	public void writesFlagAndPaddedServer() throws Exception {
		assertEquals(0, run(folder.getRoot(), "  db01 "));
		assertArrayEquals("\u0001db01           ".getBytes("US-ASCII"), swap());
	}
	
	@Test
	public void failsWithoutServerOrSwapFile() throws Exception {
		assertEquals(1, run(folder.getRoot()));
		assertEquals(1, run(new File(folder.getRoot(), "missing"), "db01"));
	}
	
	@Test
	public void waitsUntilFlagIsReset() throws Exception {
		assertEquals(0, run(folder.getRoot(), "a"));
		Process waiting = start(folder.getRoot(), "server-name-longer-than-15");
		Thread.sleep(2500);
		assertTrue(waiting.isAlive());
		assertEquals('a', swap()[1]);
		// Play the main process: reset the flag byte.
		try (RandomAccessFile swapFile = new RandomAccessFile(swapFile(), "rw")) {
			swapFile.write(0);
		}
		assertTrue(waiting.waitFor(10, TimeUnit.SECONDS));
		assertEquals(0, waiting.exitValue());
		assertArrayEquals("\u0001server-name-lon".getBytes("US-ASCII"), swap());
	}
	
	@Test
	public void waitsWhileAnotherNotifierWrites() throws Exception {
		// Play another notifier holding the lock.
		FileLock lock = new RandomAccessFile(swapFile(), "rw").getChannel().lock(Connection.mapSize, 1, false);
		Process waiting = start(folder.getRoot(), "db01");
		Thread.sleep(2500);
		assertTrue(waiting.isAlive());
		lock.channel().close();
		assertEquals(0, waiting.waitFor());
	}
}
