/*
 * Adapts an Android SQLiteProgram to the SqlBindable interface by forwarding each bind and close
 * call unchanged, with indexes following SQLite's 1-based parameter numbering.
 */
package app.sqlite;

import android.database.sqlite.SQLiteProgram;

import db.SqlBindable;

class SqliteProgramBinder implements SqlBindable {
	private final SQLiteProgram program;

	SqliteProgramBinder(SQLiteProgram program) {
		this.program = program;
	}

	@Override
	public void bindBlob(int index, byte[] value) {
		program.bindBlob(index, value);
	}

	@Override
	public void bindNull(int index) {
		program.bindNull(index);
	}

	@Override
	public void close() {
		program.close();
	}

	@Override
	public void bindString(int index, String value) {
		program.bindString(index, value);
	}

	@Override
	public void bindDouble(int index, double value) {
		program.bindDouble(index, value);
	}

	@Override
	public void bindLong(int index, long value) {
		program.bindLong(index, value);
	}

}
