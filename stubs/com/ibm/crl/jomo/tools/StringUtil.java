// Stand-in for the jomo tools library, which can't be had.
package com.ibm.crl.jomo.tools;

public class StringUtil {
	
	/**
	 * Prints the exception and its stack trace to standard error.
	 */
	public static void printException(Exception exception) {
		exception.printStackTrace();
	}
}
