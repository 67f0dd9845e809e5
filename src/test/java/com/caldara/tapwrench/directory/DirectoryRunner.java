package com.caldara.tapwrench.directory;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.models.DeckNavigationItem;

/** Opens the group's modules as the user does, from the drawer, and finds views on their screens. */
class DirectoryRunner
{
    /** Starts the app and taps the drawer row with this title; returns the drawer activity. */
    static Activity open(String title) throws Exception
    {
        AppRunner.startCms();
        return AppRunner.openFromDrawer(title);
    }

    /** Taps row i of the screen's list and returns the screen it starts. */
    static Activity tapRow(Activity activity, int i)
    {
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, i, i);
        return AppRunner.next(activity);
    }

    /** Opens the drawer row and, before its content arrives, the About Us row; then the answers come in. */
    static void leaveWhileLoading(String title) throws Exception
    {
        AppRunner.startCms();
        Activity home = AppRunner.launch();
        ListView drawer = (ListView) home.findViewById(R.id.drawerListView);
        for (String row : new String[] { title, "About Us" })
            for (int i = 0; i < drawer.getAdapter().getCount(); i++)
                if (row.equals(((DeckNavigationItem) drawer.getAdapter().getItem(i)).title))
                {
                    drawer.performItemClick(null, i, i);
                    ((FragmentActivity) home).getSupportFragmentManager().executePendingTransactions();
                    break;
                }
        AppRunner.idle();
    }

    static String title(Activity activity)
    {
        return ((ActionBarActivity) activity).getSupportActionBar().getTitle().toString();
    }

    /** The first view of the type under the view, depth first. */
    static <T> T find(View view, Class<T> type)
    {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
