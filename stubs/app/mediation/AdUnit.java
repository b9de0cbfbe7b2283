// Stand-in for the ad mediation SDK's ad unit (network and unit id).
package app.mediation;

public class AdUnit {
    public final AdNetwork network;
    public final String unitId;

    public AdUnit(AdNetwork network, String unitId) {
        this.network = network;
        this.unitId = unitId;
    }
}
