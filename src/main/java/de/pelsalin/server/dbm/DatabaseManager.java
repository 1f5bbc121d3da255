/*
 * Common contract for the database backends; every method has a do-nothing default, so an
 * implementation without overrides reports "undefined", opens nothing, and its lookups return null
 * or -1.
 */
package de.pelsalin.server.dbm;

import java.sql.SQLException;
import java.sql.Statement;

public interface DatabaseManager {

	default String GetType() {
		return "undefined";
	}

	default void openConnection() throws SQLException, ClassNotFoundException {

	}

	default Statement createStatement() throws SQLException {
		return null;
	}

	default void closeConnection() {
	}

	default void Execute(String sql) throws Exception {
	}

	default String GetFirstValue_String(String sql, String columnLabel) {
		return null;
	}

	default int GetFirstValue_Integer(String sql, String columnLabel) {
		return -1;
	}

}
