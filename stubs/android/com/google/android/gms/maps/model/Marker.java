// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API v2). GoogleMap.addMarker returns
// it and passes the same object to the click listeners, so hashCode() is the identity hash in both places.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private boolean infoWindowShown;

    /** Like the real map, a null MarkerOptions throws NullPointerException. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Override
    public String toString() {
        return "Marker{title=" + title + ", position=" + position + "}";
    }
}
