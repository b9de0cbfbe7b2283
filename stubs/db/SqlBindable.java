// Stand-in for the ad SDK's database binding interface (app.sqlite adapts SQLiteProgram to it).
package db;

public interface SqlBindable {
    void bindBlob(int index, byte[] value);
    void bindNull(int index);
    void close();
    void bindString(int index, String value);
    void bindDouble(int index, double value);
    void bindLong(int index, long value);
}
