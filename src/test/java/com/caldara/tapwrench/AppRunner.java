package com.caldara.tapwrench;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import cms.CmsServer;

import com.caldara.tapwrench.models.DeckNavigationItem;

/**
 * Does the host's part for tests and the start example: serves the CMS stand-in at the port that
 * Config.plist names, starts activities as the system would, lets the main looper run the app's
 * callbacks, and reads or draws the screen.
 */
public class AppRunner
{
    private static HttpServer cms;

    /**
     * Starts the CMS stand-in once per process, on the port of Config.plist's Site URL. Each Robolectric
     * sandbox loads this class anew, so the process-wide mark is a system property.
     */
    public static void startCms() throws IOException
    {
        if (cms == null && System.getProperty("cms.started") == null)
        {
            cms = CmsServer.start(Integer.getInteger("cms.port", 8089), new File("stubs/cms/data"));
            System.setProperty("cms.started", "true");
        }
    }

    /** Starts the launcher activity and follows it to the home screen that it opens. */
    public static Activity launch()
    {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return next(splash);
    }

    /** Taps the drawer's module row (not a section header) with the title, as the user does, and lets the module's screen load. */
    public static void tapDrawerRow(Activity home, String title)
    {
        ListView drawer = (ListView) home.findViewById(R.id.drawerListView);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (!((DeckNavigationItem) drawer.getAdapter().getItem(i)).isHeader
                    && title.equals(((DeckNavigationItem) drawer.getAdapter().getItem(i)).title))
            {
                drawer.performItemClick(null, i, i);
                idle();
                return;
            }
        throw new AssertionError("no drawer row " + title);
    }

    /** Starts the app and opens the drawer row with the title; returns the drawer screen. */
    public static Activity openFromDrawer(String title)
    {
        Activity home = launch();
        tapDrawerRow(home, title);
        return home;
    }

    /** Starts, as the system would, the activity that the given one asked for last. */
    public static Activity next(Activity from)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            intent = shadowOf(from.getApplication()).getNextStartedActivity();
        if (intent == null)
            return null;
        try
        {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the given one asked for last, its intent sent through a Parcel as the system does. */
    public static Activity nextParcelled(Activity from)
    {
        Parcel parcel = Parcel.obtain();
        shadowOf(from).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        from.startActivity(Intent.CREATOR.createFromParcel(parcel));
        return next(from);
    }

    /** Runs the main looper until the condition holds, giving background work up to 20 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the screen never got there");
            Thread.sleep(50);
        }
    }

    /** Lets the main looper and background requests settle for a moment. */
    public static void idle()
    {
        for (int i = 0; i < 20; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run while the window is drawn, so that animations such as the drawer's finish. */
    public static void animate(Activity activity)
    {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++)
        {
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view)
    {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts)
    {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Draws the activity's window into a PNG file (the caller runs in native graphics mode). */
    public static void screenshot(Activity activity, File file) throws IOException
    {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        finally
        {
            out.close();
        }
    }
}
