/*
 * Supplies the device's best known location through Android's LocationManager, within whatever
 * location permissions the app holds. getLocation compares the last known GPS and network fixes
 * with the cached lastLocation and keeps the better one. When FeatureFlags allows, it then
 * requests live updates. An incoming fix that beats the cache replaces it and stops updates, and a
 * task posted ten seconds after each request also stops them. isBetterLocation holds the
 * comparison rules, weighing age first and then accuracy and provider.
 */
package h.a.a.a.location;

import android.Manifest;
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

@SuppressLint({"MissingPermission"})
public class LocationTracker implements LocationListener {
    private final Context context;
    private final LocationManager locationManager;
    // Best fix accepted so far; it stays null until a fix is accepted, and getLocation returns it.
    private Location lastLocation;
    // One shared Runnable, so every delayed post stops updates on this same tracker.
    private Runnable refreshTask = new LocationRefreshTask(this);

    public LocationTracker(Context context) {
        // getSystemService may return null, which the availability checks and removeUpdates guard
        // against.
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.context = context;
    }

    // Null-safe equality: two nulls are equal, while null against a non-null value is not.
    private boolean equalStrings(String first, String second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    // Reads the network fix with either permission but the GPS fix only with fine permission. If
    // just one is non-null it is used. If both exist, GPS wins only when isBetterLocation prefers
    // it over network. The result is null when neither provider has a fix.
    private Location getBestLastLocation() {
        Location bestLocation = null;
        Location networkLocation = (hasCoarsePermission() || hasFinePermission()) ? getNetworkLocation() : null;
        Location gpsLocation = hasFinePermission() ? getGpsLocation() : null;
        if (gpsLocation == null || networkLocation == null) {
            if (gpsLocation != null) {
                bestLocation = gpsLocation;
            } else if (networkLocation != null) {
                bestLocation = networkLocation;
            }
        } else if (isBetterLocation(gpsLocation, networkLocation)) {
            bestLocation = gpsLocation;
        } else {
            bestLocation = networkLocation;
        }
        return bestLocation;
    }

    private Location getGpsLocation() {
        if (isGpsAvailable()) {
            return this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return null;
    }

    private Location getNetworkLocation() {
        if (isNetworkAvailable()) {
            return this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return null;
    }

    private boolean hasCoarsePermission() {
        return PermissionUtil.hasPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private boolean hasFinePermission() {
        return PermissionUtil.hasPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    // Checks that the device actually offers the provider, so lookups and update requests skip
    // providers it lacks.
    private boolean isGpsAvailable() {
        return this.locationManager != null && this.locationManager.getProvider(LocationManager.GPS_PROVIDER) != null;
    }

    private boolean isNetworkAvailable() {
        return this.locationManager != null && this.locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null;
    }

    private boolean hasAnyPermission() {
        return hasCoarsePermission() || hasFinePermission();
    }

    // Without any location permission this returns null and changes nothing. Otherwise
    // lastLocation is replaced only when the stored system fix beats it, so an older system fix
    // never overwrites a fresher update received earlier.
    public Location getLocation() {
        Location location = null;
        if (hasAnyPermission()) {
            Location bestLastLocation = getBestLastLocation();
            if (bestLastLocation != null && isBetterLocation(bestLastLocation, this.lastLocation)) {
                this.lastLocation = bestLastLocation;
            }
            // May still be null when no provider has ever produced a fix.
            location = this.lastLocation;
            if (FeatureFlags.isLocationUpdatesEnabled()) {
                requestUpdates();
            }
        }
        return location;
    }

    // Returns true when location should replace currentBestLocation, and always true when there is
    // no current fix.
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        // Example: times 1000000 ms and 850000 ms give 150000 ms, beyond the two-minute window, so
        // the newer fix wins regardless of accuracy.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 120000L;
        boolean isSignificantlyOlder = timeDelta < -120000;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        }
        if (isSignificantlyOlder) {
            return false;
        }
        // Accuracy is a radius in meters where smaller is better, so a positive delta means
        // location is worse. The int cast truncates toward zero, so a 0.7 m difference becomes 0
        // and counts as equal.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = equalStrings(location.getProvider(), currentBestLocation.getProvider());
        if (isMoreAccurate) {
            return true;
        }
        if (isNewer && !isLessAccurate) {
            return true;
        }
        // Example: a fix 30 s newer and 150 m worse wins only from the same provider, and a 250 m
        // worse fix loses. An older fix inside the window wins only if it is more accurate.
        return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    // Registers for every provider the permissions allow, with zero minimum time and distance.
    // Fine permission enables GPS and network, while coarse permission enables network only. The
    // stop task is posted even when nothing was registered, and each call posts another one.
    public void requestUpdates() {
        if (hasFinePermission()) {
            if (isGpsAvailable()) {
                this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, this);
            }
            if (isNetworkAvailable()) {
                this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, this);
            }
        } else if (hasCoarsePermission() && isNetworkAvailable()) {
            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, this);
        }
        // Looper.myLooper() is null on a thread without a Looper, which makes the Handler
        // constructor fail, so this must run on a Looper thread such as the main thread.
        new Handler(Looper.myLooper()).postDelayed(this.refreshTask, 10000);
    }

    public void removeUpdates() {
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first better fix ends updates before the ten-second task fires; worse fixes are
        // ignored and updates continue.
        if (isBetterLocation(location, this.lastLocation)) {
            this.lastLocation = location;
            removeUpdates();
        }
    }

    // Provider changes are ignored here; availability is checked again through getProvider on each
    // request.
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
