package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G1: the launcher opens the game, which loads its native library and reads the agent id. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void splashOpensGameWithAgentId() {
		GameStart.launch();
		assertEquals("1-1-1", CSXZMobile.getAgentId());
	}

	/** A downloaded library named by the version file replaces libcsxzmobile.so before loading. */
	@Test
	public void versionFileSwapsInTheUpdatedLibrary() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		File update = new File(files, "libcsxzmobile3.so");
		// a real shared library stands in for the downloaded update: System.load loads it
		Files.copy(new File(System.getProperty("java.home"), "lib/libzip.so").toPath(), update.toPath());
		FileWriter version = new FileWriter(new File(files, "csxzsover4andr.txt"));
		version.write("3\n");
		version.close();

		GameStart.launch();

		assertTrue(new File(files, "libcsxzmobile.so").exists());
		assertFalse(update.exists());
		assertFalse(new File(files, "csxzsover4andr.txt").exists());
	}
}
