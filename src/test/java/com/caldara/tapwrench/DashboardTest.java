/*
 * Sets the config's ControllerType to 0 so that launch lands on HomeDashboard, then checks its
 * grid of top-level modules and that a cell opens its module. ConfigVariant.edit hands back a copy
 * of the loaded config, and restore after each test puts the shipped config back for later tests.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With ControllerType 0 the home screen is a grid of the top-level modules. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    @After
    public void restoreConfig()
    {
        ConfigVariant.restore();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void gridOfTopLevelModulesOpensTheTappedOne()
    {
        Map<String, Object> config = ConfigVariant.edit();
        // ControllerType 0 selects the dashboard home, as the HomeDashboard assertion below shows.
        config.put("ControllerType", 0L);
        List<Object> modules = (List<Object>) config.get("Modules");
        // The About Us module, second in the first section, is added as a top-level module so the
        // grid has a cell to open.
        modules.add(ConfigVariant.at(ConfigVariant.at(config, "Sections", 0), "Modules", 1));
        Map<String, Object> dashboard = new HashMap<String, Object>();
        dashboard.put("Kind", "DASHBOARD");
        dashboard.put("ID", "0");
        dashboard.put("Title", "More");
        // A DASHBOARD module titled More is added too, yet the grid counts two cells, Home and
        // About Us, so the dashboard module is not shown as a cell.
        modules.add(dashboard);

        Activity home = AppRunner.launch();
        assertTrue(home instanceof HomeDashboard);
        GridView grid = (GridView) home.findViewById(R.id.dashboard_grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Home", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.dashboard_item_label)).getText().toString());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("About Us", ((TextView) cell.findViewById(R.id.dashboard_item_label)).getText().toString());
        assertNotNull(((ImageButton) cell.findViewById(R.id.dashboard_item_button)).getDrawable());

        // Tapping the cell asks for AboutActivity, which AppRunner.next starts from the recorded
        // intent.
        cell.performClick();
        Activity about = AppRunner.next(home);
        assertTrue(about instanceof AboutActivity);
        assertEquals("About Us", DrawerTest.title(about));
        assertTrue(AppRunner.texts(about.findViewById(R.id.fragmentContainer)).contains(
                "Riverside Center is a museum, garden and market hall on the river. Open every day."));
    }
}
