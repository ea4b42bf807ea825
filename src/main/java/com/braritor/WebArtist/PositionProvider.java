/*
 * Keeps one shared, most recent device location for the app. startListening stores the context and
 * registers a listener on the GPS provider, and the listener copies each fix into the cached
 * location. getCurrent returns that cache, or falls back to the passive provider's last known fix.
 * stopListening unregisters the listener through the same stored context, so startListening must
 * run first for either the fallback or the removal to happen.
 */
package com.braritor.WebArtist;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class PositionProvider {

	private LocationListener listener;
	private Context ctx;
	private boolean listening = false;
	private Location current = null;
	private static PositionProvider instance;
	
	private PositionProvider()
	{
	}

	public static PositionProvider getInstance()
	{
		if(instance == null)
		{
			instance = new PositionProvider();
		}
			
		return instance;
	}

	public Location getCurrent() {
		// The fallback runs only while nothing is cached and a context exists, so before
		// startListening this returns null.
		if(current == null && ctx != null)
		{
			LocationManager mgr = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
			
			current = mgr.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		}
		return current;
	}

	public boolean isListeneing() {
		return listening;
	}
	
	public void startListening(Context context)
	{
		ctx = context;
		
		final LocationManager mgr = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		
		listener = new LocationListener()
		{
			public void onLocationChanged(Location location)
			{
				// A copy is stored, so the cache does not share the Location object passed in by
				// the framework.
				current = new Location(location);
			}

			public void onProviderDisabled(String provider) {
				// Only the flag changes; the listener stays registered and the cached location is
				// kept.
				listening = false;
			}

			public void onProviderEnabled(String provider) {
				// This can set current to null when the provider has no fix yet; the next
				// getCurrent then re-queries the passive provider.
				current = mgr.getLastKnownLocation(provider);
				listening = true;				
			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}
			
		};
		
        // Zero minimum time and distance ask for every update the GPS provider delivers.
        mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
        listening = true;
	}

	public void stopListening() {
		// The guard makes repeated calls harmless, and a non-null listener means startListening
		// already set ctx.
		if(listener != null)
		{
			LocationManager mgr = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
			
			mgr.removeUpdates(listener);
			listener = null;
			listening = false;
		}
	}
}
