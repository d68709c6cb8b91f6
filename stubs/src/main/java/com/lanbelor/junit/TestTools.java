package com.lanbelor.junit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the maker's JUnit helper, which no registry serves: opens test files under the
 * module's test/ folder (tests run in the module's folder).
 */
public class TestTools {

	public InputStream getInputStream(String name) throws IOException {
		return new FileInputStream(new File("test", name));
	}
}
