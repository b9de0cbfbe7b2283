// Stand-in for the ad mediation SDK's network adapter type.
package app.adapter;

public class Adapter {
}
