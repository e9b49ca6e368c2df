package h.a.a.a.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import h.a.a.a.FeatureFlags;
import h.a.a.a.n.PermissionUtil;

/**
 * Providers are read only after runtime permission checks, so lint's missing-permission warning is
 * suppressed.
 */
@SuppressLint({"MissingPermission"})
public class LocationTracker implements LocationListener {
    private final Context context;
    private final LocationManager locationManager;
    private Location lastLocation;
    // One instance is reused, so every update request schedules the same stop task.
    private Runnable refreshTask = new LocationRefreshTask(this);

    public LocationTracker(Context context) {
        this.locationManager = (LocationManager) context.getSystemService("location");
        this.context = context;
    }

    // Null-safe equality, where two null providers count as equal.
    private boolean equalStrings(String first, String second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    // Network fixes need coarse or fine permission, and GPS needs fine. When both exist,
    // isBetterLocation decides, and network wins whenever GPS is not better.
    private Location getBestLastLocation() {
        Location location;
        Location location2 = null;
        Location networkLocation = (hasCoarsePermission() || hasFinePermission()) ? getNetworkLocation() : null;
        if (hasFinePermission()) {
            location = getGpsLocation();
        } else {
            location = null;
        }
        if (location == null || networkLocation == null) {
            if (location != null) {
                location2 = location;
            } else if (networkLocation != null) {
                location2 = networkLocation;
            }
        } else if (isBetterLocation(location, networkLocation)) {
            location2 = location;
        } else {
            location2 = networkLocation;
        }
        return location2;
    }

    private Location getGpsLocation() {
        if (isGpsAvailable()) {
            return this.locationManager.getLastKnownLocation("gps");
        }
        return null;
    }

    private Location getNetworkLocation() {
        if (isNetworkAvailable()) {
            return this.locationManager.getLastKnownLocation("network");
        }
        return null;
    }

    private boolean hasCoarsePermission() {
        return PermissionUtil.hasPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION");
    }

    private boolean hasFinePermission() {
        return PermissionUtil.hasPermission(this.context, "android.permission.ACCESS_FINE_LOCATION");
    }

    private boolean isGpsAvailable() {
        LocationManager manager = this.locationManager;
        return manager != null && manager.getProvider("gps") != null;
    }

    private boolean isNetworkAvailable() {
        LocationManager manager = this.locationManager;
        return manager != null && manager.getProvider("network") != null;
    }

    private boolean hasAnyPermission() {
        return hasCoarsePermission() || hasFinePermission();
    }

    // Returns null without any location permission. Otherwise it returns the cached fix, which is
    // replaced only when the last-known one beats it.
    public Location getLocation() {
        Location location = null;
        if (hasAnyPermission()) {
            Location bestLastLocation = getBestLastLocation();
            if (bestLastLocation != null && isBetterLocation(bestLastLocation, this.lastLocation)) {
                this.lastLocation = bestLastLocation;
            }
            location = this.lastLocation;
            if (FeatureFlags.isLocationUpdatesEnabled()) {
                requestUpdates();
            }
        }
        return location;
    }

    // Times are in milliseconds. A fix more than 120000 ms (two minutes) newer always wins, and
    // one more than that older always loses.
    protected boolean isBetterLocation(Location location, Location location2) {
        if (location2 == null) {
            return true;
        }
        long time = location.getTime() - location2.getTime();
        boolean result = false;
        boolean isSignificantlyNewer = time > 120000L;
        boolean isSignificantlyOlder = time < -120000;
        boolean isNewer = time > 0;
        if (isSignificantlyNewer) {
            return true;
        }
        if (isSignificantlyOlder) {
            return false;
        }
        // Accuracy is in meters, truncated to int, and lower is better. Example: a fix 30 s newer
        // at 250 m against 40 m gives 210, above 200, so it loses even from the same provider.
        int accuracy = (int) (location.getAccuracy() - location2.getAccuracy());
        boolean isLessAccurate = accuracy > 0;
        boolean isMoreAccurate = accuracy < 0;
        boolean isSignificantlyLessAccurate = accuracy > 200;
        boolean equalStrings = equalStrings(location.getProvider(), location2.getProvider());
        if (isMoreAccurate) {
            return true;
        }
        if (isNewer && !isLessAccurate) {
            return true;
        }
        if (isNewer && !isSignificantlyLessAccurate && equalStrings) {
            result = true;
        }
        return result;
    }

    // Zero time and distance ask for every fix, and the stop task fires after 10 seconds. The
    // calling thread needs a Looper for the Handler.
    public void requestUpdates() {
        if (hasFinePermission()) {
            if (isGpsAvailable()) {
                this.locationManager.requestLocationUpdates("gps", 0, 0.0f, this);
            }
            if (isNetworkAvailable()) {
                this.locationManager.requestLocationUpdates("network", 0, 0.0f, this);
            }
        } else if (hasCoarsePermission() && isNetworkAvailable()) {
            this.locationManager.requestLocationUpdates("network", 0, 0.0f, this);
        }
        new Handler(Looper.myLooper()).postDelayed(this.refreshTask, 10000);
    }

    public void removeUpdates() {
        LocationManager manager = this.locationManager;
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    // Stops listening once a better fix arrives, so one good fix ends the request.
    @Override
    public void onLocationChanged(Location location) {
        if (isBetterLocation(location, this.lastLocation)) {
            this.lastLocation = location;
            removeUpdates();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
