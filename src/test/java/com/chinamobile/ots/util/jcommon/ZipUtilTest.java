/*
 * Checks that ZipUtil.unZip and Zip4jUtils.extractAllFile both extract the same archive with a
 * nested folder, and that both return false for a non-zip file; unZip also returns false for an
 * absent file. FileUtils then copies and deletes the extracted tree. makeZip writes the archive
 * with java.util.zip. The single test runs extraction, failure, copy and delete in that order, and
 * the later steps reuse out1.
 */
package com.chinamobile.ots.util.jcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chinamobile.ots.jcommon.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Case and task archives reach the engine through these extractors: nested folders must come out
 * whole, and a broken or missing archive must report false rather than an empty success.
 */
public class ZipUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Three entries: an explicit "plan/" folder, plan/case/case.json whose "plan/case/" parent has
	 * no entry of its own, and a top-level task.conf, so the extractors must create that missing
	 * parent.
	 */
	private File makeZip() throws Exception {
		File zip = tmp.newFile("cases.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		zos.putNextEntry(new ZipEntry("plan/"));
		zos.closeEntry();
		zos.putNextEntry(new ZipEntry("plan/case/case.json"));
		zos.write("{\"id\":\"04002\"}".getBytes("UTF-8"));
		zos.closeEntry();
		zos.putNextEntry(new ZipEntry("task.conf"));
		zos.write("conf".getBytes("UTF-8"));
		zos.closeEntry();
		zos.close();
		return zip;
	}

	@Test
	public void bothExtractorsKeepNestedFoldersAndRejectBadArchives() throws Exception {
		File zip = makeZip();
		File out1 = new File(tmp.getRoot(), "out1");
		// Neither level of this path exists beforehand, so the extractor creates the whole output
		// path.
		File out2 = new File(tmp.getRoot(), "out2/deeper");

		assertTrue(ZipUtil.unZip(zip.getPath(), out1.getPath()));
		assertTrue(Zip4jUtils.extractAllFile(zip.getPath(), out2.getPath(), ""));
		for (File out : new File[] { out1, out2 }) {
			// The contents are ASCII, so reading with a null charset and with "utf-8" gives the
			// same text.
			assertEquals("{\"id\":\"04002\"}", FileUtils.ReadFile(new File(out, "plan/case/case.json").getPath(), null));
			assertEquals("conf", FileUtils.ReadFile(new File(out, "task.conf").getPath(), "utf-8"));
		}

		File broken = tmp.newFile("broken.zip");
		// newFile makes broken.zip empty, and WriteFile fills it with text, so it exists but is
		// not an archive.
		FileUtils.WriteFile(tmp.getRoot().getPath(), "broken.zip", "not a zip", null, false);
		assertFalse(ZipUtil.unZip(broken.getPath(), new File(tmp.getRoot(), "b1").getPath()));
		assertFalse(Zip4jUtils.extractAllFile(broken.getPath(), new File(tmp.getRoot(), "b2").getPath(), ""));
		// missing.zip is never created.
		assertFalse(ZipUtil.unZip(new File(tmp.getRoot(), "missing.zip").getPath(), out1.getPath()));

		File copy = new File(tmp.getRoot(), "copy");
		// out1 is copied and the copy deleted, which ends with the folder gone.
		assertTrue(FileUtils.copyFolder(out1.getPath(), copy.getPath()));
		assertEquals("conf", FileUtils.ReadFile(new File(copy, "task.conf").getPath(), null));
		FileUtils.delFolder(copy.getPath());
		assertFalse(copy.exists());
	}
}
