/*
 * Holds two location listeners, one meant for the network provider and one for GPS, that share
 * locationManager and timer. Whichever listener receives a location first cancels the timer and
 * unregisters both listeners, so only one fix ends the lookup. The status and provider callbacks
 * do nothing.
 */
package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;

class LocationFallback {
	LocationManager locationManager;
	boolean active = false;
	boolean fallbackActive = false;

	Timer timer;

	LocationListener networkListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			try { // Without a timer, cancelling it throws and is ignored
				timer.cancel();
				timer.purge();
				timer = null;
			} catch (Exception e) { // timer isn't active
			}

			// Unregisters itself and the other listener; a null locationManager or a removal error
			// is swallowed so the callback never throws.
			try {
				locationManager.removeUpdates(this);
				locationManager.removeUpdates(gpsListener);
			} catch (Exception e) {
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			try { // Without a timer, cancelling it throws and is ignored
				timer.cancel();
				timer.purge();
				timer = null;
			} catch (Exception e) { // timer isn't active
			}

			try {
				locationManager.removeUpdates(this);
				locationManager.removeUpdates(networkListener);
			} catch (Exception e) {
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};
}
