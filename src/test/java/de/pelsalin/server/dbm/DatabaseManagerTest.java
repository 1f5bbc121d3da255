/*
 * Shared tests for DatabaseManager subclasses, each of which supplies a manager on its own
 * database. Every test starts from a newly created launcher_games table and drops it afterwards.
 * The tests expect a missing row, table or column to give null or -1, and bad SQL to throw.
 */
package de.pelsalin.server.dbm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The calls both managers offer, run against a real database by each subclass. */
public abstract class DatabaseManagerTest {

	protected DatabaseManager db;

	/** A new manager on the subclass's database, not yet connected. */
	protected abstract DatabaseManager newManager();

	@BeforeEach
	void open() throws Exception {
		db = newManager();
		db.openConnection();
		db.Execute("DROP TABLE IF EXISTS launcher_games");
		db.Execute("CREATE TABLE launcher_games (name VARCHAR(32), players INT)");
	}

	@AfterEach
	void close() throws Exception {
		db.Execute("DROP TABLE IF EXISTS launcher_games");
		db.closeConnection();
	}

	@Test
	void writesAndReadsBackAcrossConnections() throws Exception {
		db.Execute("INSERT INTO launcher_games VALUES ('racer', 4)");
		// The AfterEach still runs Execute on this closed manager, so it depends on Execute
		// opening the connection again.
		db.closeConnection();

		DatabaseManager again = newManager();
		again.openConnection();
		assertEquals("racer", again.GetFirstValue_String("SELECT name FROM launcher_games", "name"));
		assertEquals(4, again.GetFirstValue_Integer("SELECT players FROM launcher_games", "players"));
		again.closeConnection();
	}

	@Test
	void noRowOrAFailingQueryGivesNullAndMinusOne() throws Exception {
		assertNull(db.GetFirstValue_String("SELECT name FROM launcher_games", "name"));
		assertEquals(-1, db.GetFirstValue_Integer("SELECT players FROM launcher_games", "players"));
		db.Execute("INSERT INTO launcher_games VALUES ('racer', 4)");
		assertNull(db.GetFirstValue_String("SELECT name FROM no_such_table", "name"));
		// A column the result doesn't have counts as a failing query.
		assertEquals(-1, db.GetFirstValue_Integer("SELECT players FROM launcher_games", "no_such_column"));
	}

	@Test
	void badSqlThrowsAndAClosedConnectionOpensAgain() throws Exception {
		assertThrows(Exception.class, () -> db.Execute("INSERT INTO no_such_table VALUES (1)"));
		db.closeConnection();
		// Execute opens the closed connection again by itself.
		db.Execute("INSERT INTO launcher_games VALUES ('solo', 1)");
		assertEquals(1, db.GetFirstValue_Integer("SELECT players FROM launcher_games", "players"));
	}
}
