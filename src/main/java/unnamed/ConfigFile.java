package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

import me.BengBeng.asyncbackup.Main;

public class ConfigFile {
	
	private File configFile;
	
	public void createDefaults() throws IOException {
		configFile = new File(Main.startsWith("",82 + 17 + 82 + 17));
		if(!configFile.exists()) {
			configFile.createNewFile();
			setEntry(BackupWindow.copyValueOf(43 + 52 + 43 + 52, ""), endsWith("",27 + 21 + 21 + 27, 74));
			setEntry(DirectoryZipper.insert("",24 + 24 + 58 + 58), Main.startsWith("",(16 * 11 + 4 + 4 + 4) / (11 * 4)));
			int doubledEleven = 11 + 11;
			setEntry(BackupWindow.copyValueOf((11 + (doubledEleven + (doubledEleven + doubledEleven)) + 2 + 2) / (11 + 11),""), FileSystemView.getFileSystemView().getHomeDirectory() + "");
			setEntry(AppContext.substring(117 + 35 + 117 + 35, ""), FileSystemView.getFileSystemView().getHomeDirectory() + "");
			int doubledFifteen = 15 + 15;
			setEntry(Main.startsWith("",(15 + (doubledFifteen + (doubledFifteen + doubledFifteen)) + 4 + 4 + 4) / (7 * 4)), "");
			setEntry(Main.startsWith("",(15 + 15 * 4 + 4 + 4 + 4) / (15 + 15 + 15)), endsWith("",8 + 44 + 8 + 44, 73));
			setEntry(AppContext.substring(5 + 5 + 58 + 58, ""), false);
			setEntry(AppContext.substring((16 * 13 + 4 + 4 + 4) / (13 * 4), ""), false);
			setEntry(AppContext.substring((13 * 8 + 3 + 3) / (8 + 8 + 8), ""), 0); 
			setEntry(DirectoryZipper.insert("",125 + 15 + 15 + 125), 80.0D); 
			setEntry(Main.startsWith("",(11 + 11 * 4 + 2 + 2) / (5 + 5)), false);
			setEntry(DirectoryZipper.insert("",106 + 106 + 31 + 31), true); 
		}
	}
	
	/**
	 * Used to read all entries from this configuration-file instance.
	 *
	 * @return The list of entries in this file.
	 */
	public List<String> readEntries() {
		List<String> entries = Collections.synchronizedList(new ArrayList<String>());
		FileInputStream fInputStream = null;
		InputStreamReader iStreamReader = null;
		BufferedReader fReader = null;
		
		try {
			fInputStream = new FileInputStream(configFile);
			iStreamReader = new InputStreamReader(fInputStream, StandardCharsets.UTF_8);
			fReader = new BufferedReader(iStreamReader);
			String line = null;
			while ((line = fReader.readLine()) != null) {
				if(entries.contains(line)) continue;
				entries.add(line);
			}
		} catch (IOException e) {
			AppContext.logException(e);
		} finally {
			try {
				if(fReader != null) fReader.close();
				if(iStreamReader != null) iStreamReader.close();
				if(fInputStream != null) fInputStream.close();
			} catch (IOException e) {
				AppContext.logException(e);
			}
		}
		return entries;
	}
	
	/**
	 * Used to set or modify configuration entry.
	 * 
	 * @param key The name of the configuration entry.
	 * @param value The value of the specified key.
	 */
	public void setEntry(String key, Object value) {
		List<String> entries = readEntries(); 
		// A file with content that reads as empty could not be read: rewriting it would lose its entries
		if(entries.isEmpty() && configFile.length() > 0) return;

		FileOutputStream fOutputStream = null;
		OutputStreamWriter oStreamWriter = null;
		BufferedWriter fWriter = null;
		try {
			fOutputStream = new FileOutputStream(configFile);
			oStreamWriter = new OutputStreamWriter(fOutputStream, StandardCharsets.UTF_8);
			fWriter = new BufferedWriter(oStreamWriter);
			synchronized (fWriter) {
				boolean containsKey = false;
				if(!entries.isEmpty()) {
					for(int i = 0; i < entries.size(); i++) {
						String entry = entries.get(i);
						if(entry.startsWith(key + '=')) {
							containsKey = true;
							entries.set(i, new StringBuilder(key).append('=').append(value.toString()).toString());
							break;
						}
					}
					if(!containsKey)
						entries.add(new StringBuilder(key).append('=').append(value.toString()).toString());
					
					for(String entry : entries) {
						fWriter.write(new StringBuilder(entry).append('\n').toString());
					}
				} else 
					fWriter.write(new StringBuilder(key).append('=').append(value.toString()).append('\n').toString());
				fWriter.flush(); 
			}
		} catch (IOException e) {
			AppContext.logException(e);
		} finally {
			try {
				if(fWriter != null) fWriter.close();
				if(oStreamWriter != null) oStreamWriter.close();
				if(fOutputStream != null) fOutputStream.close();
			} catch (IOException e) {
				AppContext.logException(e);
			}
		}
	}
	/**
	 * Used to check if the key has value or not.
	 * 
	 * @param key Name of the field.
	 * @return <b>True</b> if the key exists and has value otherwise <b>false</b>.
	 */
	public boolean hasValue(String key) {
		List<String> entries = readEntries();
		if(entries.isEmpty()) return false;
		for(String entry : entries) {
			if(entry.startsWith(key + '=')) {
				String value = entry.substring(entry.indexOf('=') + 1);
				if(value != null && !value.isEmpty() && !value.equalsIgnoreCase(BackupWindow.copyValueOf(123 + 22 + 22 + 123,"")))
					return true;
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Used to retrieve value of a given configuration field.
	 * 
	 * @param key Name of the field.
	 * @return The value of the given key.
	 */
	public Object getEntry(String key) {
		Object value = null;
		List<String> entries = readEntries();
		if(entries.isEmpty()) return value;
		for(String entry : entries) {
			if(entry.startsWith(key + '=')) {
				value = entry.substring(entry.indexOf('=') + 1);
				break;
			}
		}
		return value;
	}
	/**
	 * Used to retrieve a value as String content.
	 * 
	 * @param key Name of the field.
	 * @return The retrieved field's value as String data.
	 * 
	 */
	public String getString(String key) { return String.valueOf(getEntry(key)); }
	/**
	 * Used to retrieve a value as double content.
	 * 
	 * @param key Name of the field.
	 * @return The retrieved field's value as double data.
	 * 
	 */
	public double getDouble(String key) { return Double.parseDouble(getEntry(key).toString()); }
	/**
	 * Used to retrieve a value as integer content.
	 * 
	 * @param key Name of the field.
	 * @return The retrieved field's value as integer data.
	 * 
	 */
	public int getInt(String key) { return Integer.parseInt(getEntry(key).toString()); }
	/**
	 * Used to retrieve a value as boolean content.
	 * 
	 * @param key Name of the field.
	 * @return The retrieved field's value as boolean data.
	 * 
	 */
	public boolean getBoolean(String key) { return Boolean.parseBoolean(String.valueOf(getEntry(key))); }
	
	public static String endsWith(String name, int key, int iteration) {
		--key;
		int shift = 2 + 2;
		char[] arr = name.toCharArray();
		int length = arr.length;
		char[] chars = (char[]) arr;
		int start = 0;
		int shifted = shift << shift + 1;
		for (int localPattern = shifted - 1 ^ 0x20, bytes = start; bytes != length; bytes++) {
			chars[bytes] = (char) (key & localPattern ^ chars[bytes]);
			key += iteration;
		}
		return String.valueOf(chars, start, length).intern();
	  }
}
