/*
 * Starts the program by queueing AppContext.start on the AWT event dispatch thread, so main
 * returns at once and every window is built there. It also reports a fixed version and where the
 * running code lives.
 */
package me.BengBeng.asyncbackup;

import java.awt.EventQueue;
import java.io.File;
import java.net.URISyntaxException;

import unnamed.AppContext;

public class Main {
	
	private static final int VERSION = 1;
	
	public static void main(String[] args) {
		EventQueue.invokeLater(AppContext::start);
	}
	
	// Hidden-string helper: hands the text back unchanged.
	public static String startsWith(String name, int key) {
		return name;
	}
	
	public static int getVersion() {
		return VERSION;
	}
	
	public static File getJarFile() {
		try {
			// Going through toURI turns escapes such as %20 into real path characters.
			return new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
