// Stand-in for the ad mediation SDK's ad entry.
package app.mediation;

public class AdEntry {
}
