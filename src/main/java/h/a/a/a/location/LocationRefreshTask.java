/*
 * Runnable that stops a LocationTracker's location updates; the tracker posts it ten seconds after
 * each update request.
 */
package h.a.a.a.location;

class LocationRefreshTask implements Runnable {

    final LocationTracker tracker;

    LocationRefreshTask(LocationTracker locationTracker) {
        this.tracker = locationTracker;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.tracker.removeUpdates();
    }

}
