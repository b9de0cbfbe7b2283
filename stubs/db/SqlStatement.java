// Stand-in for the ad SDK's database statement interface (app.sqlite adapts SQLiteStatement to it).
package db;

public interface SqlStatement extends SqlBindable {
    long executeInsert();
    int executeUpdateDelete();
}
