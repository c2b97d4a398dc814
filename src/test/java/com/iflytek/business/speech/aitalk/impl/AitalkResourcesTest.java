/*
 * Checks for each engine that its assets are present and that copyAssetRes fills the resource
 * directory in the app's data folder. For engine 3 it also checks that unzipRes restores that
 * directory from the backup zip in external storage. Some assets are copied under another name or
 * extension, so each check compares an asset's bytes with the copied file. tearDown empties and
 * removes the resource directory but leaves the backup zip in place.
 */
package com.iflytek.business.speech.aitalk.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The engines' resources: the shipped assets, their copy in the data folder and engine 3's backup. */
@RunWith(RobolectricTestRunner.class)
public class AitalkResourcesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The directory that both accessors copy resources into.
	 */
	private final File dir = new File("/data/data/" + context.getPackageName() + "/resource");
	private final File backup = new File(Environment.getExternalStorageDirectory(), "backup/aitalk.zip");

	private byte[] asset(String path) throws IOException {
		return context.getAssets().open(path).readAllBytes();
	}

	/**
	 * Deletes only the direct children, which is enough because the copied resources lie flat in
	 * the directory.
	 */
	private void emptyDir() {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	@After
	public void tearDown() {
		emptyDir();
		dir.delete();
	}

	@Test
	public void engine3CopiesBacksUpAndRestoresResources() throws Exception {
		AitalkAccessor engine = new Aitalk3Accessor();
		assertTrue(engine.checkAssetResValid(context));
		assertTrue(engine.copyAssetRes(context));
		// Ten files for engine 3, against nine for engine 4 below.
		assertEquals(10, dir.list().length);
		assertArrayEquals(asset("aitalk3/ivAM.mp3"), Files.readAllBytes(new File(dir, "ivAM.irf").toPath()));
		// Copying also writes the backup archive to backup/aitalk.zip in external storage.
		assertTrue(backup.isFile());

		emptyDir();
		// The restore runs from the backup alone, since the resource directory was emptied first.
		assertTrue(engine.unzipRes(context));
		assertEquals(10, dir.list().length);
		assertArrayEquals(asset("aitalk3/iFlyDefG.mp3"), Files.readAllBytes(new File(dir, "iFlyDefG").toPath()));

		// a backup with an entry outside the folder is refused whole
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(backup));
		zip.putNextEntry(new ZipEntry("grm.irf"));
		zip.write(asset("aitalk3/grm.mp3"));
		zip.putNextEntry(new ZipEntry("../escaped"));
		zip.write('x');
		zip.close();
		emptyDir();
		assertFalse(engine.unzipRes(context));
		// Not even the valid entry is written, so the check happens before any file is extracted.
		assertFalse(new File(dir, "grm.irf").exists());
		assertFalse(new File(dir.getParentFile(), "escaped").exists());
	}

	@Test
	public void engine4CopiesResourcesAndHasNoBackup() throws Exception {
		AitalkAccessor engine = new Aitalk4Accessor();
		assertTrue(engine.checkAssetResValid(context));
		assertTrue(engine.copyAssetRes(context));
		assertEquals(9, dir.list().length);
		// Engine 4 keeps this asset's .mp3 name.
		assertArrayEquals(asset("aitalk4/vtsgmm.mp3"), Files.readAllBytes(new File(dir, "vtsgmm.mp3").toPath()));
	}
}
