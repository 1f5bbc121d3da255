/*
 * Works with a file-based HSQLDB database over JDBC through the single connection held in conn.
 * openConnection must run first. After that, createStatement reopens a closed connection, and
 * Execute and both lookups open and close their own statement through it. Each write is committed
 * at once, and closeConnection commits again before closing.
 */
package de.pelsalin.server.dbm.hsql;

import de.pelsalin.server.dbm.DatabaseManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class HSQLDatabaseManager implements DatabaseManager {

	private Connection conn;

	private String filepath;
	private String username;
	private String passwort;

	public HSQLDatabaseManager(String filepath, String username, String passwort) {
		this.filepath = filepath;
		this.username = username;
		this.passwort = passwort;
	}

	@Override
	public String GetType() {
		return "HSQL";
	}

	@Override
	public synchronized void openConnection() throws SQLException, ClassNotFoundException {
		// For example, filepath data/launcher gives jdbc:hsqldb:file:data/launcher.
		String url = "jdbc:hsqldb:file:" + this.filepath;
		this.conn = DriverManager.getConnection(url, this.username, this.passwort);
	}

	@Override
	public Statement createStatement() throws SQLException {
		if (this.conn.isClosed()) {
			try {
				openConnection();
			} catch (ClassNotFoundException ignore) {
			}
		}
		return this.conn.createStatement();
	}

	@Override
	public void closeConnection() {
		try {
			if ((this.conn != null) && (!this.conn.isClosed())) {
				try {
					// The final commit goes through Execute, so it needs the still-open
					// connection; a failing commit is ignored and the close still happens.
					Execute("commit");
				} catch (Exception ignore) {
				}
				this.conn.close();
			}
		} catch (SQLException e) {
		}
	}

	@Override
	public void Execute(String sql) throws Exception {
		try (Statement statement = createStatement()) {
			statement.execute(sql);
			// Runs the commit on the same statement, so the change is stored even when auto-commit
			// is off.
			statement.execute("commit");
		}
	}

	@Override
	public String GetFirstValue_String(String sql, String columnLabel) {
		try (Statement statement = createStatement()) {
			try (ResultSet resultSet = statement.executeQuery(sql)) {
				// Only the first row is read; an empty result or any exception ends the method
				// with null.
				if (resultSet.next()) {
					return resultSet.getString(columnLabel);
				}
			} catch (Exception ignore) {
			}
		} catch (Exception ignore) {
		}
		return null;
	}

	@Override
	public int GetFirstValue_Integer(String sql, String columnLabel) {
		try (Statement statement = createStatement()) {
			try (ResultSet resultSet = statement.executeQuery(sql)) {
				if (resultSet.next()) {
					// getInt returns 0 for SQL NULL; an empty result or any failure gives -1.
					return resultSet.getInt(columnLabel);
				}
			} catch (Exception ignore) {
			}
		} catch (Exception ignore) {
		}
		return -1;
	}

}
