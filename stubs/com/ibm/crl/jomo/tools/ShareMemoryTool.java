// Stand-in for the jomo tools library, which can't be had.
package com.ibm.crl.jomo.tools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ShareMemoryTool {
	
	/**
	 * Maps `size` bytes of the file from `start`, creating the file when it is absent.
	 */
	public static MappedByteBuffer createSharedMemoryZone(File file, int start, int size) throws IOException {
		try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw")) {
			return randomAccessFile.getChannel().map(FileChannel.MapMode.READ_WRITE, start, size);
		}
	}
}
