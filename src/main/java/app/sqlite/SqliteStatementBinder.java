/*
 * Adds execution to the program adapter, keeping the same SQLiteStatement as a typed reference so
 * inserts return the new row id and updates or deletes return the affected row count.
 */
package app.sqlite;

import android.database.sqlite.SQLiteStatement;

import db.SqlStatement;

class SqliteStatementBinder extends SqliteProgramBinder implements SqlStatement {
	private final SQLiteStatement statement;

	SqliteStatementBinder(SQLiteStatement statement) {
		super(statement);
		this.statement = statement;
	}

	@Override
	public long executeInsert() {
		return (statement.executeInsert());
	}

	@Override
	public int executeUpdateDelete() {
		return (statement.executeUpdateDelete());
	}
}
