// Stand-in for the ad mediation SDK's ad unit configuration.
package app.mediation;

public class AdUnitConfig extends AdUnit {
    public final boolean enabled;
    public final AdType type;

    public AdUnitConfig(AdNetwork network, String unitId, boolean enabled, AdType type) {
        super(network, unitId);
        this.enabled = enabled;
        this.type = type;
    }
}
