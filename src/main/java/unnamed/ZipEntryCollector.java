/*
 * Works as a file-tree visitor that records a ZipEntry for each folder and file it is shown,
 * without reading any data. A folder is reported before its contents, so each folder entry comes
 * before its children in the list.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

// Collects one entry per folder and file, named relative to the source's parent folder
public class ZipEntryCollector extends SimpleFileVisitor<Path> {
	
	private final Path parent;
	private final List<ZipEntry> entries = new ArrayList<>();
	
	public ZipEntryCollector(Path source) {
		parent = source.getParent();
	}
	
	@Override
	public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
		// The trailing slash marks the entry as a folder, as in "docs/sub/".
		entries.add(new ZipEntry(entryName(dir) + "/"));
		return FileVisitResult.CONTINUE;
	}
	
	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
		entries.add(new ZipEntry(entryName(file)));
		return FileVisitResult.CONTINUE;
	}
	
	private String entryName(Path path) {
		// With source /t/docs, the file /t/docs/sub/c.txt becomes "docs/sub/c.txt". Windows
		// backslashes become the forward slashes that zip names use.
		return parent.relativize(path).toString().replace(File.separatorChar, '/');
	}
	
	public List<ZipEntry> getEntries() {
		// Returns the live list, not a copy, so later visits keep adding to it.
		return entries;
	}
}
