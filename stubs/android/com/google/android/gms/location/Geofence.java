// Stand-in for com.google.android.gms.location.Geofence (Play services location): a circular region to watch.
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    int getTransitionTypes();

    double getLatitude();

    double getLongitude();

    float getRadius();

    /** Stand-in only: the duration given to the builder, in milliseconds. */
    long getExpirationDuration();

    final class Builder {

        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration = NEVER_EXPIRE; // kept for getExpirationDuration: nothing expires here

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        /**
         * Only a missing request id throws here; the Play services builder also throws when the
         * transition types, circular region or expiration duration are not set.
         */
        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            final String id = requestId;
            final int types = transitionTypes;
            final double lat = latitude;
            final double lng = longitude;
            final float r = radius;
            final long expiration = expirationDuration;
            return new Geofence() {
                public String getRequestId() { return id; }
                public int getTransitionTypes() { return types; }
                public double getLatitude() { return lat; }
                public double getLongitude() { return lng; }
                public float getRadius() { return r; }
                public long getExpirationDuration() { return expiration; }
                public String toString() { return "Geofence[" + id + " " + lat + "," + lng + " r=" + r + "]"; }
            };
        }
    }
}
