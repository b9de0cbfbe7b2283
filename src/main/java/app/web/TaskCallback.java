package app.web;

/**
 * Work that LatchedTask runs before counting its latch down.
 */
public interface TaskCallback {
    void perform();
}
