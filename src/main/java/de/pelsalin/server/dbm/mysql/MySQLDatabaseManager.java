/*
 * Works with a MySQL server over JDBC through the single connection held in conn. The URL is built
 * from host, port and database name. openConnection must run before createStatement, which then
 * reopens a closed connection. Execute and both lookups each open and close their own statement.
 */
package de.pelsalin.server.dbm.mysql;

import de.pelsalin.server.dbm.DatabaseManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MySQLDatabaseManager implements DatabaseManager {

	private Connection conn;

	private String ip;
	private String port;
	private String database;
	private String username;
	private String passwort;

	public MySQLDatabaseManager(String ip, String port, String database, String username, String passwort) {
		this.ip = ip;
		this.port = port;
		this.database = database;
		this.username = username;
		this.passwort = passwort;
	}

	@Override
	public String GetType() {
		return "MySQL";
	}

	@Override
	public synchronized void openConnection() throws SQLException {
		String url = "jdbc:mysql://" + this.ip + ":" + this.port + "/" + this.database;
		this.conn = DriverManager.getConnection(url, this.username, this.passwort);
	}

	@Override
	public Statement createStatement() throws SQLException {
		if (this.conn.isClosed()) {
			// Because openConnection throws only SQLException, a failed reconnect reaches the
			// caller directly.
			openConnection();
		}
		return this.conn.createStatement();
	}

	@Override
	public void closeConnection() {
		try {
			if ((this.conn != null) && (!this.conn.isClosed())) {
				this.conn.close();
			}
		} catch (SQLException e) {
			// A failed close is printed and not rethrown, so callers never see it.
			e.printStackTrace();
		}
	}

	@Override
	public void Execute(String sql) throws Exception {
		try (Statement statement = createStatement()) {
			// No explicit commit is sent; the change relies on the connection's commit mode, which
			// is auto-commit by JDBC default.
			statement.execute(sql);
		}
	}

	@Override
	public String GetFirstValue_String(String sql, String columnLabel) {
		try (Statement statement = createStatement()) {
			try (ResultSet resultSet = statement.executeQuery(sql)) {
				if (resultSet.next()) {
					// Only the first row is read; an empty result or any exception ends the method
					// with null.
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
