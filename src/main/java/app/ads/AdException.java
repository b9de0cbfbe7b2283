/*
 * Checked exception that carries only a message string to Exception.
 */
package app.ads;

public class AdException extends Exception {
    public AdException(String msg) {
        super(msg);
    }
}
