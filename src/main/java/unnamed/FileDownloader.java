/*
 * Checks for and downloads an application update. Both version numbers are fixed when the object
 * is built, the latest one parsed as an integer from text fetched through AppContext, so text that
 * is not a number makes construction throw NumberFormatException. downloadFile copies a URL to a
 * local file while showing percentage progress on the splash screen.
 */
package unnamed;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import me.BengBeng.asyncbackup.Main;

public class FileDownloader {
	
	private int currentVersion = Main.getVersion();
	private int latestVersion = Integer.parseInt(AppContext.readText(AppContext.substring(60 + 36 + 60 + 36, "")).replaceAll(AppContext.toRegex(""), "").replace("", ""));
	
	public boolean isUpdateAvailable() {
		// Strict comparison: equal versions mean no update.
		return currentVersion < latestVersion;
	}
	
	public boolean downloadFile(String link, File destination) {
		
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		FileOutputStream outputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		
		try {
			if(destination == null || !destination.exists() && destination.isFile()) {
				destination.createNewFile();
			}
			
			URLConnection connection = new URL(link).openConnection();
			inputStream = connection.getInputStream();
			bufferedInputStream = new BufferedInputStream(inputStream);
			outputStream = new FileOutputStream(destination);
			bufferedOutputStream = new BufferedOutputStream(outputStream);
			int n, downloadedBytes = 0;
			byte[] data = new byte[1024];
			double downloadProgress = 0;
			int totalLength = connection.getContentLength();
			
			// Copies in 1 KB chunks; after each chunk the percentage is downloaded bytes times 100
			// over the reported content length, e.g. 512 of 2048 bytes gives 25.0, shown on the
			// splash screen in the color (255, 188, 0).
			while ((n = bufferedInputStream.read(data)) != -1) {
				bufferedOutputStream.write(data, 0, n);
				downloadedBytes += n;
				downloadProgress = AppContext.round(downloadedBytes * 100.0 / totalLength);
				((SplashFrame)AppContext.getScreen(AppContext.ScreenId.SPLASH)).setStatus(new Color(255, 188, 0), new StringBuilder(AppContext.substring(13 + 125 + 13 + 125, "")).append(downloadProgress).append("").toString());
				// This short pause per chunk can be interrupted, which ends the download with
				// false.
				Thread.sleep(5);
			}
			bufferedOutputStream.flush();
			return true;//File downloaded successfully.
		} catch (InterruptedException | IOException e) {
			AppContext.logException(e);
			return false;
		} finally {
			try {
				if(bufferedOutputStream != null) bufferedOutputStream.close();
				if(outputStream != null) outputStream.close();
				if(bufferedInputStream != null) bufferedInputStream.close();
				if(inputStream != null) inputStream.close(); 
			} catch (IOException e) {
				AppContext.logException(e);
			}
		}
	}
}
