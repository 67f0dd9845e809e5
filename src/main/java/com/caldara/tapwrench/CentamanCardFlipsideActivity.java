/*
 * A plain host activity for the flipside layout, where both Up and Back just close it.
 */
package com.caldara.tapwrench;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.caldara.tapwrench.models.CentamanMembership;
import com.caldara.tapwrench.util.ModuleConfig;

public class CentamanCardFlipsideActivity extends FragmentActivity {

    public ModuleConfig config;
    public CentamanMembership membership;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.centaman_flipside_activity);

    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            // Returning true marks Up as handled, so the superclass is not asked.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Skips the default back handling, so any fragment back stack is not popped.
        finish();
    }
}
