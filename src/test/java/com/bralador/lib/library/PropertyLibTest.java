/*
 * Tests of PropertyLib: reading a UTF-8 properties file through a File or a URL, typed getters
 * with defaults for missing or unparsable keys, and updates written back with store.
 */
package com.bralador.lib.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralador.lib.exception.PropertyLibException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyLibTest {
	@Rule
	public TemporaryFolder m_objTemp = new TemporaryFolder();

	private File properties() throws Exception {
		File objFile = m_objTemp.newFile("project.properties");
		// The spaces around the name value and the non-numeric bad=x let the tests check trimming
		// and the getInt default.
		Files.write(objFile.toPath(), "open=true\ncount=42\nname= 영업 관리 \nbad=x\n".getBytes("UTF-8"));
		return objFile;
	}

	@Test
	public void valuesFromFileAndUrl() throws Exception {
		File objFile = properties();
		// The same three checks run against both constructors, so File and URL loading must agree,
		// Korean text included.
		for (PropertyLib objLib : new PropertyLib[] {new PropertyLib(objFile), new PropertyLib(objFile.toURI().toURL())}) {
			assertTrue(objLib.getBoolean("open"));
			assertEquals(42, objLib.getInt("count"));
			assertEquals("영업 관리", objLib.getString("name"));
		}
	}

	@Test
	public void missingOrBadKeysGiveDefaults() throws Exception {
		PropertyLib objLib = new PropertyLib(properties());
		assertFalse(objLib.getBoolean("none"));
		assertEquals(0, objLib.getInt("none"));
		// An unparsable number gives 0 rather than an exception.
		assertEquals(0, objLib.getInt("bad"));
		assertEquals("", objLib.getString("none"));
	}

	@Test
	public void updatesAreStored() throws Exception {
		File objFile = properties();
		PropertyLib objLib = new PropertyLib(objFile);
		// A padded value still reads back as 7 after store and reload.
		objLib.update("count", " 7 ");
		objLib.updateEnc("name", "새 이름", "ISO-8859-1");
		objLib.store(objFile);

		PropertyLib objStored = new PropertyLib(objFile);
		assertEquals(7, objStored.getInt("count"));
		assertEquals("새 이름", objStored.getString("name"));
		// Keys that were not updated survive store unchanged.
		assertTrue(objStored.getBoolean("open"));
	}

	/**
	 * A missing file throws PropertyLibException from the constructor rather than giving an empty
	 * set of properties.
	 */
	@Test(expected = PropertyLibException.class)
	public void missingFileThrows() throws Exception {
		new PropertyLib(new File(m_objTemp.getRoot(), "missing.properties"));
	}
}
