// Stand-in for the jomo tools library, which can't be had.
package com.ibm.crl.jomo.tools;

public class Tracer {
	
	/**
	 * Debug is on when the JVM runs with -Djomo.debug=true.
	 */
	public static boolean isDebugEnable() {
		return Boolean.getBoolean("jomo.debug");
	}
	
	public static void debug(Class<?> clazz, String message) {
		System.err.println("DEBUG [" + clazz.getName() + "] " + message);
	}
	
	public static void error(Class<?> clazz, String message) {
		System.err.println("ERROR [" + clazz.getName() + "] " + message);
	}
}
