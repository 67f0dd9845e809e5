/*
 * Shows the geofence passed in the launching intent, titled with its name and showing its message,
 * then clears the notification posted for it.
 */
package com.caldara.tapwrench;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.caldara.tapwrench.models.SimpleGeofence;

public class GeofenceMessageActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geofence_message);

        TextView msgTextView = (TextView) findViewById(R.id.textViewMessage);
        SimpleGeofence geofence = getIntent().getExtras().getParcelable(Parcels.GEOFENCE.toString());

        setTitle(geofence.name);
        msgTextView.setText(geofence.message);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The long id is cast to int, so the notification must have been posted under the same
        // truncated value to be cleared.
        notificationManager.cancel((int)geofence.getId());
    }
}
