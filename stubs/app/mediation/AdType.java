// Stand-in for the ad mediation SDK's ad type list.
package app.mediation;

public enum AdType {
    INTERSTITIAL
}
