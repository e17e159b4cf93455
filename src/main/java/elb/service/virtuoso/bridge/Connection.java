package elb.service.virtuoso.bridge;

import com.ibm.crl.jomo.tools.ShareMemoryTool;
import com.ibm.crl.jomo.tools.StringUtil;
import com.ibm.crl.jomo.tools.Tracer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Give Virtuoso Graph to wakeup main process
 * 
 *
 */
public class Connection {
	
	private final Class<?> clazz = getClass();
	
	private MappedByteBuffer mappedBuffer = null;
	
	private FileChannel swapChannel = null;
	
	public static final int startPoint = 0;
	/**
	 * Sixteen bytes: byte 0 is the busy flag and bytes 1 to 15 hold the server name.
	 */
	public static final int mapSize = 16;
	
	
	public Connection() {
		if (Tracer.isDebugEnable()) {
			Tracer.debug(clazz, "About to initializing the Node Event Hooker for interactive with virtuoso.");
		}
		
		// Create Swap File
		File swapFile = new File(System.getProperty("java.io.tmpdir"), ".elb.service.swap");
		
		if (Tracer.isDebugEnable()) {
			Tracer.debug(clazz, "Swap file created at : " + swapFile.getAbsolutePath());
			Tracer.debug(clazz, "Swap file regoin start at " + startPoint + " end at " + mapSize);
		}
		
		
		// Open shared memory to listen event ..
		try {
			// If mapping fails the process exits with status 1, so no instance is left without a
			// buffer.
			mappedBuffer = ShareMemoryTool.createSharedMemoryZone(swapFile, startPoint, mapSize);
			swapChannel = new RandomAccessFile(swapFile, "rw").getChannel();
		} catch (Exception e) {
			StringUtil.printException(e);
			Tracer.error(clazz, "Failed to mapping shared memory.");
			System.exit(1);
		}
	}
	
	
	public void notifyMainProcess(String originalServer) throws IOException {
		// Clean blank for server given
		final String startedServer = originalServer.trim();
		// One notifier at a time: lock the byte after the zone.
		FileLock lock = swapChannel.lock(mapSize, 1, false);
		
		// Status flag for another writing.
		// When flag byte in `0` means not
		// in writing.
		while (true) {
			// Waits with no time limit until another side resets the flag to 0. An interrupt is
			// only printed and the loop goes on.
			if (mappedBuffer.get(0) == 0) {
				break;
			}
			
			if (Tracer.isDebugEnable()) {
				Tracer.debug(clazz, "Waiting for flag bit rest...");
			}
			
			// When we are finding flag value not `0`,
			// We will sleep a while & test again.
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				StringUtil.printException(e);
			}
		}
		
		// Transfer server string to bytes, at most 15 characters.
		byte[] byteData = new byte[15];
		// Longer names are cut to 15 characters. For example, "db01" fills 4 bytes and 11 spaces
		// follow.
		final int messageLength = Math.min(startedServer.length(), byteData.length);
		for (int i = 0; i < messageLength; i++) {
			// The cast keeps only the low 8 bits of each char.
			byteData[i] = (byte) startedServer.charAt(i);
		}
		
		for (int i = messageLength; i < byteData.length; i++) {
			byteData[i] = ' ';
		}
		
		// Write the server bytes after the flag byte.
		for (int i = 0; i < byteData.length; i++) {
			mappedBuffer.put(i + 1, byteData[i]);
		}
		
		// Inside notifications.
		mappedBuffer.put(0, (byte) 1);
		lock.release();
	}
	
	
	
	public static void main(String[] args) throws IOException {
		if (args == null || args.length == 0) {
			Tracer.error(Connection.class, "Failed to deliver message to main process due to no server data given.");
			System.exit(1);
		}
		
		String server = args[0];
		
		Connection conn = new Connection();
		conn.notifyMainProcess(server);
		System.exit(0);
	}
}
