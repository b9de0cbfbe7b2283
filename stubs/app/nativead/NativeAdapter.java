// Stand-in for the ad mediation SDK's native ad adapter type.
package app.nativead;

public class NativeAdapter {
}
