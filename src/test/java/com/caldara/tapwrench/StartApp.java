package com.caldara.tapwrench;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The start example (see README): the CMS stand-in, then the app as its launcher starts it. It prints
 * the texts of the home screen and writes target/start.png, then opens the drawer as its button does
 * and writes target/start-drawer.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp
{
    /** The site is up before the app starts, as it is for a user. */
    @BeforeClass
    public static void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    @Test
    public void start() throws Exception
    {
        Activity home = AppRunner.launch();
        AppRunner.animate(home);
        View screen = home.getWindow().getDecorView();
        System.out.println("Screen: " + home.getClass().getSimpleName());
        for (String text : AppRunner.texts(screen))
            System.out.println("  " + text);
        AppRunner.screenshot(home, new File("target/start.png"));

        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppRunner.animate(home);
        System.out.println("Drawer:");
        for (String text : AppRunner.texts(home.findViewById(R.id.drawer)))
            System.out.println("  " + text);
        AppRunner.screenshot(home, new File("target/start-drawer.png"));
        System.out.println("Pictures: target/start.png, target/start-drawer.png");
    }
}
