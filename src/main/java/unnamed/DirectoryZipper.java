/*
 * Packs a directory tree into a zip file. zipDirectory lets a ZipEntryCollector walk the source
 * first, then streams each collected entry into the archive, checking a disk-usage limit from the
 * configuration before every entry. A run that stops part way leaves no archive behind. The static
 * insert helper builds key and message strings for this and other classes.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DirectoryZipper {
	public boolean zipDirectory(Path sourcePath, Path zipPath) {
		// Creates missing parent folders of the target so that FileOutputStream can open it.
		if(!zipPath.toFile().getParentFile().isFile() && !zipPath.toFile().getParentFile().exists())
			zipPath.toFile().getParentFile().mkdirs();
		File file = zipPath.toFile();
		ZipOutputStream zipOut = null;
		boolean zipped = false;
		try {
			ZipEntryCollector tree = new ZipEntryCollector(sourcePath); Files.walkFileTree(sourcePath, tree);
			zipOut = new ZipOutputStream(new FileOutputStream(file));
			byte[] buffer = new byte[1024 * 2]; int read; 
			for(ZipEntry zipEntry : tree.getEntries()) {
				// Read again for each entry, so a changed setting applies during a backup; with no
				// stored value the limit is 80.0, and a limit of 0 or less turns the check off.
				double usageLimit = AppContext.config().hasValue(insert("",7 + 55 + 7 + 55)) ? AppContext.config().getDouble(insert("",19 + 114 + 114 + 19)) : 80.0D;
				if((usageLimit > 0) && (AppContext.getUsagePercent() >= usageLimit)) {
					DialogUtil.showError(new StringBuilder(AppContext.substring(86 + 86 + 41 + 41, "")).append(usageLimit).append(insert("",(7 + 7 + 7 * 4 + 2 + 2) / (6 + 6))).toString());
					// Returning here still runs the finally block, which closes and deletes the
					// partial archive.
					return false;
				}
				zipOut.putNextEntry(zipEntry);
				// Entry names are resolved against the source's parent folder; directory entries
				// get no data.
				if(!Paths.get(sourcePath.getParent().toString(), zipEntry.toString()).toFile().isDirectory()) {
						FileInputStream fis = new FileInputStream(Paths.get(sourcePath.getParent().toString(), zipEntry.toString()).toString());
						try {
							while(((read = fis.read(buffer)) > 0)) zipOut.write(buffer, 0, read);
						} finally {
							fis.close();
						}
				}
				zipOut.closeEntry();
			}
			zipOut.close();
			zipped = true;
		} catch (IOException e) {
			AppContext.handleException(e); return false;
		} finally {
			// A backup that stopped part way is closed and removed
			if(!zipped && zipOut != null) {
				try { zipOut.close(); } catch (IOException e) { AppContext.logException(e); }
				file.delete();
			}
		}
		return true;
	}
	
	public static String insert(String name, int key) {
		key = key - 16;
		char[] arr = name.toCharArray();
		int length = arr.length;
		char[] chars = (char[]) arr;
		int start = 0;
		int shifted = 4 << 1 + 4;
		// XORs each char with the running key masked by 95 (127 ^ 32); for example key 40 starts
		// at 24, so the first char is XORed with 24 and the next with 25.
		for (int localPattern = shifted - 1 ^ 0x20, bytes = start; bytes != length; bytes++) {
			chars[bytes] = (char) (chars[bytes] ^ key & localPattern);
			key++;
		}
		return String.valueOf(chars, start, length).intern();
	  }
}
