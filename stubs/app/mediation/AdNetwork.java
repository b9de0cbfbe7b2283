// Stand-in for the ad mediation SDK's ad network list.
package app.mediation;

public enum AdNetwork {
    Admob
}
