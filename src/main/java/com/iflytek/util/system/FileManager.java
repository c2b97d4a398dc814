/*
 * The public entry points catch IOException, log it and return false, so callers see only a
 * boolean. copyAssetFile and unZip both stream through write, which creates the destination's
 * parent folders. write and addToZip both move bytes through copy, which uses an 8 KB buffer. A
 * failed write or zip deletes the partly written output file before returning false.
 */
package com.iflytek.util.system;

import android.content.Context;

import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * File helpers for the offline engines' resources: asset copies, and the zip backup of a folder.
 * Each returns whether it succeeded.
 */
public final class FileManager {
	private static final String TAG = "SPEECH_FileManager";

	private FileManager() {
	}

	/** Copies the asset assetPath to the file destPath, making its folder when missing. */
	public static boolean copyAssetFile(Context context, String destPath, String assetPath) {
		try {
			InputStream in = context.getAssets().open(assetPath);
			try {
				// The asset stream is closed in the finally whether write succeeds or not; write
				// logs and returns false on its own errors, so only opening or closing the asset
				// reaches the catch below.
				return write(in, new File(destPath));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logging.e(TAG, "copyAssetFile " + assetPath + " error: " + e);
			return false;
		}
	}

	/** Writes every file under srcDir into a new archive zipPath, named relative to srcDir. */
	public static boolean zip(String srcDir, String zipPath) {
		File src = new File(srcDir);
		File zipFile = new File(zipPath);
		if (!src.isDirectory()) {
			Logging.e(TAG, "zip no folder " + srcDir);
			return false;
		}
		// Creates the archive's folder; if that fails, the FileOutputStream below throws and the
		// failure is logged there.
		zipFile.getParentFile().mkdirs();
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			try {
				// The empty prefix makes entry names relative to srcDir: for srcDir /a holding
				// b/c.txt, the entries are b/ and b/c.txt.
				addToZip(out, src, "");
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Logging.e(TAG, "zip " + srcDir + " error: " + e);
			// Removes the partial archive so a failed run leaves no truncated zip behind.
			zipFile.delete();
			return false;
		}
	}

	/**
	 * Recurses depth first: each folder gets an entry ending in '/' before its contents, and its
	 * children take the prefix plus the folder name. A folder that cannot be listed aborts the
	 * whole zip with an IOException.
	 */
	private static void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("cannot list " + dir);
		}
		for (File f : files) {
			if (f.isDirectory()) {
				out.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				out.closeEntry();
				addToZip(out, f, prefix + f.getName() + "/");
				continue;
			}
			out.putNextEntry(new ZipEntry(prefix + f.getName()));
			InputStream in = new FileInputStream(f);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.closeEntry();
		}
	}

	/** Extracts zipPath into destDir. */
	public static boolean unZip(String zipPath, String destDir) {
		try {
			ZipFile zip = new ZipFile(zipPath);
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					// Entry names are resolved against destDir as given. File entries go through
					// write, which creates their parent folders, so a file listed before its
					// folder entry still extracts.
					File target = new File(destDir, entry.getName());
					if (entry.isDirectory()) {
						target.mkdirs();
						continue;
					}
					InputStream in = zip.getInputStream(entry);
					try {
						// Stops at the first file that cannot be written; files already extracted
						// stay in place.
						if (!write(in, target)) {
							return false;
						}
					} finally {
						in.close();
					}
				}
				return true;
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			Logging.e(TAG, "unZip " + zipPath + " error: " + e);
			return false;
		}
	}

	private static boolean write(InputStream in, File dest) {
		dest.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Logging.e(TAG, "write " + dest + " error: " + e);
			// Deletes the partial file so a failed copy leaves no truncated output.
			dest.delete();
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 at end of stream; this loop also stops on a read of 0 bytes.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
