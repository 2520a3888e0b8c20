/*
 * Keeps one best-known network-provider location in a process-wide singleton. getLocation and
 * hasGoodLocation first pull the system's last known location and keep it only when
 * isLocationBetter prefers it to the cached one. requestLocation asks for a single fresh fix,
 * delivered on the main looper to onLocationChanged, which applies the same comparison. Each
 * LocationManager access goes through a check that throws when neither coarse nor fine location
 * permission is granted. getInstance must have been given a non-null Context before any other
 * method runs, since they all use mContext.
 */
package co.ronash.pushe.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.util.InsufficientPermissionsException;
import co.ronash.pushe.util.PermissionChecker;

import java.util.Date;

public class GeoManager implements LocationListener {

    /**
     * Every query, the single-update request and the settings check use only the network provider.
     */
    private static final String PROVIDER = LocationManager.NETWORK_PROVIDER;
    /**
     * One hour in milliseconds (3,600,000); hasGoodLocation counts a cached fix younger than this
     * as good.
     */
    private static final int GOOD_LOC_TIME_THRESH = 1000*60*60;
    /**
     * One minute (60,000 ms); two fixes taken further apart than this are compared by time alone.
     */
    private static final int BETTER_LOC_TIME_THRESH = 1000*60*1;
    /**
     * Accuracy ratio: a fix wins or loses on accuracy only when one radius is more than three
     * times the other, e.g. 10 m against 40 m (ratio 4).
     */
    private static final float BETTER_LOC_ACC_THRESH = 3;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile GeoManager mInstance = null;
    private Location mLocation;

    private Context mContext;

    private GeoManager() { }

    /**
     * Creates the instance once under the class lock. Every call with a non-null context replaces
     * the stored one, so the latest caller's context is used; null keeps the previous context.
     */
    public static GeoManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (GeoManager.class) {
                if (mInstance == null) {
                    mInstance = new GeoManager();
                }
            }
        }
        if (context != null)
            mInstance.mContext = context;
        return mInstance;
    }

    /**
     * Returns null when the system has never reported a location and none arrived through
     * onLocationChanged.
     */
    public Location getLocation()
            throws InsufficientPermissionsException {
        checkForBetterLocation();
        return mLocation;
    }

    /**
     * Returns at once; the fix arrives later through onLocationChanged on the main thread's
     * looper.
     */
    public void requestLocation() throws InsufficientPermissionsException {
        getLocationManager().requestSingleUpdate(PROVIDER, this, mContext.getMainLooper());
    }

    public boolean hasGoodLocation()
            throws InsufficientPermissionsException {
        checkForBetterLocation();
        if (mLocation == null)
            return false;
        // Example: a fix taken 30 minutes ago gives 1,800,000 < 3,600,000, so true; one taken 2
        // hours ago gives false.
        return new Date().getTime() - mLocation.getTime() < GOOD_LOC_TIME_THRESH;
    }

    private void checkForBetterLocation()
            throws InsufficientPermissionsException {
        Location location = getLocationManager().getLastKnownLocation(PROVIDER);
        if (isLocationBetter(location, mLocation))
            setLocation(location);
    }

    /**
     * If nothing is cached, this returns true even for a null candidate, and a null candidate
     * otherwise loses. Fixes more than a minute apart: the newer wins. Closer in time and both
     * with accuracy: a radius more than 3x smaller wins, and more than 3x larger loses. Otherwise
     * the strictly newer wins, and equal times lose. Example: cached 40 m at t, candidate 10 m at
     * t-30 s; 30 s ≤ 60 s and 40/10 = 4 > 3, so the older candidate is taken.
     */
    private boolean isLocationBetter(Location location, Location currentLocation) {
        if (currentLocation == null)
            return true;
        if (location == null)
            return false;
        if (Math.abs(currentLocation.getTime() - location.getTime()) > BETTER_LOC_TIME_THRESH)
            return !(location.getTime() <= currentLocation.getTime());
        else if (location.hasAccuracy() && currentLocation.hasAccuracy()) {
            if (location.getAccuracy() < currentLocation.getAccuracy()
                    && currentLocation.getAccuracy()/location.getAccuracy() > BETTER_LOC_ACC_THRESH)
                return true;
            if (currentLocation.getAccuracy() < location.getAccuracy()
                    && location.getAccuracy()/currentLocation.getAccuracy() > BETTER_LOC_ACC_THRESH)
                return false;
        }
        return !(location.getTime() <= currentLocation.getTime());
    }

    private LocationManager getLocationManager()
            throws InsufficientPermissionsException {
        // Either permission is enough; the exception always names the coarse one.
        if (!PermissionChecker.hasPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                !PermissionChecker.hasPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            throw new InsufficientPermissionsException(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    private void setLocation(Location location) {
        this.mLocation = location;
    }

    /**
     * Uses the same permission test as getLocationManager but answers false instead of throwing; a
     * SecurityException from the provider query also gives false.
     */
    public boolean isLocationEnabled() {
        try {
            if (!PermissionChecker.hasPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    !PermissionChecker.hasPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return false;
            }
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            Logger.error("Network Permissions not given to application");
            return false;
        } 
    }

    /**
     * Reads the secure setting that lists allowed providers and lowercases it. The result is true
     * only when the setting exists and contains the network provider's name.
     */
    public boolean isLocationTurnedOn() {
        String locationProviderAllowed = Settings.Secure.getString(
                mContext.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        Logger.debug("locationProviderAllowed: " + locationProviderAllowed);
        return locationProviderAllowed != null && locationProviderAllowed.toLowerCase().contains(PROVIDER);
    }

    private boolean temporaryUnavailable = false;

    @Override
    public void onLocationChanged(Location location) {
        Logger.debug("Location received", new LogData("Location", location.toString()));
        // A delivered fix replaces the cache only under the same rules used for last-known
        // locations.
        if (isLocationBetter(location, mLocation))
            setLocation(location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {}

    @Override
    public void onProviderEnabled(String s) {}

    @Override
    public void onProviderDisabled(String s) {}

    public boolean isTemporaryUnavailable() {
        return temporaryUnavailable;
    }
}
