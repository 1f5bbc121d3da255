package de.pelsalin.server.dbm.mysql;

import de.pelsalin.server.dbm.DatabaseManager;
import de.pelsalin.server.dbm.DatabaseManagerTest;

/**
 * Runs against a MariaDB/MySQL server; .ci/run starts one and creates the database and user.
 * MYSQL_HOST, MYSQL_PORT, MYSQL_DATABASE, MYSQL_USER and MYSQL_PASSWORD (as system properties or
 * environment variables) point it elsewhere.
 */
class MySQLDatabaseManagerTest extends DatabaseManagerTest {

	private static String setting(String name, String fallback) {
		String value = System.getProperty(name, System.getenv(name));
		return value != null ? value : fallback;
	}

	@Override
	protected DatabaseManager newManager() {
		return new MySQLDatabaseManager(setting("MYSQL_HOST", "localhost"), setting("MYSQL_PORT", "3306"),
				setting("MYSQL_DATABASE", "launcher_test"), setting("MYSQL_USER", "launcher"), setting("MYSQL_PASSWORD", "launcher"));
	}
}
