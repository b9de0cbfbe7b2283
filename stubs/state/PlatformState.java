// Stand-in for the feature-view ad SDK's state holder.
package state;

public class PlatformState {
    public static int state;
}
