/*
 * Runs the shared DatabaseManager tests on an HSQL database in a temporary folder.
 */
package de.pelsalin.server.dbm.hsql;

import de.pelsalin.server.dbm.DatabaseManager;
import de.pelsalin.server.dbm.DatabaseManagerTest;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;

class HSQLDatabaseManagerTest extends DatabaseManagerTest {

	@TempDir
	static Path folder;

	@Override
	protected DatabaseManager newManager() {
		return new HSQLDatabaseManager(folder.resolve("launcher").toString(), "SA", "");
	}
}
