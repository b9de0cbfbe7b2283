/*
 * Subclass of AdException that likewise carries only a message string.
 */
package app.ads;

public class AdSetupException extends AdException {
    public AdSetupException(String msg) {
        super(msg);
    }
}
