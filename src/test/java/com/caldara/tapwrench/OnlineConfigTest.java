/*
 * Tests the online config download. Before the class runs, the shipped Config.plist is copied to a
 * temp file with its Welcome title changed to Welcome Back, and the cms.config property names that
 * file for the CMS. Each test waits until config.plist in the app's files directory is as long as
 * the served file; titleAtTheNextStart then clears AppConfig.configuration, so the next launch
 * reads its config from files. The second test points ConfigURL at a local server that sends half
 * its body and stalls, and checks that the config downloaded earlier still wins.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.caldara.tapwrench.util.AppConfig;

/** The config that the CMS serves at start is the one used at the next start. */
@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest
{
    private static File served;

    /** Before the app starts: the CMS serves a config whose landing module is titled anew. */
    @BeforeClass
    public static void serveANewConfig() throws Exception
    {
        String shipped = new String(Files.readAllBytes(new File("src/main/assets/Config.plist").toPath()), StandardCharsets.UTF_8);
        served = File.createTempFile("online", ".plist");
        // Each replaced title adds five bytes, so the served file is longer than the shipped one;
        // the length checks below rely on that difference.
        Files.write(served.toPath(), shipped.replace("<string>Welcome</string>", "<string>Welcome Back</string>").getBytes(StandardCharsets.UTF_8));
        System.setProperty("cms.config", served.getPath());
        AppRunner.startCms();
    }

    @AfterClass
    public static void serveTheShippedConfig()
    {
        // Cleared so later test classes are served the shipped config again.
        System.clearProperty("cms.config");
        served.delete();
    }

    @Test
    public void downloadedConfigIsUsedAtTheNextStart() throws Exception
    {
        final File downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config.plist");
        // A length equal to the served file's means this download has been written, not an earlier
        // copy of the shipped config.
        AppRunner.idleUntil(() -> downloaded.length() == served.length());
        // The current start still shows Welcome, because the config in use was loaded before the
        // download finished.
        assertEquals("Welcome", DrawerTest.title(AppRunner.launch()));

        assertEquals("Welcome Back", titleAtTheNextStart());
    }

    /** A download cut off midway (the CMS stops answering) keeps the config downloaded before it. */
    @Test
    public void aDownloadCutOffKeepsTheConfigBefore() throws Exception
    {
        final File downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config.plist");
        AppRunner.idleUntil(() -> downloaded.length() == served.length());

        final byte[] config = Files.readAllBytes(served.toPath());
        // Port 0 lets the system pick a free port, which getAddress reports for the ConfigURL
        // below.
        HttpServer stalling = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stalling.createContext("/", exchange -> {
            // The response announces the full length but writes only half, flushes, and holds the
            // connection for six seconds before closing, so the client receives a truncated body.
            exchange.sendResponseHeaders(200, config.length);
            exchange.getResponseBody().write(config, 0, config.length / 2);
            exchange.getResponseBody().flush();
            try { Thread.sleep(6000); } catch (InterruptedException e) { }
            exchange.close();
        });
        stalling.start();
        ConfigVariant.edit().put("ConfigURL", "http://127.0.0.1:" + stalling.getAddress().getPort());
        try
        {
            TapWrenchApplication app = TapWrenchApplication.getInstance();
            // downloadOnlineConfig is an inner class, so it is created through the application
            // instance and run straight away instead of waiting for a new start.
            final AsyncTask<Void, Void, Void> download = app.new downloadOnlineConfig(app).execute();
            AppRunner.idleUntil(() -> download.getStatus() == AsyncTask.Status.FINISHED);
        }
        finally
        {
            // Done in finally so the config and the server are restored even when the wait fails.
            ConfigVariant.restore();
            stalling.stop(0);
        }

        // Still Welcome Back: the half-written download did not replace the file from the complete
        // download before it.
        assertEquals("Welcome Back", titleAtTheNextStart());
    }

    /** Starts the app anew, its config read again from the files, and returns the landing title. */
    private static CharSequence titleAtTheNextStart()
    {
        // The loaded config is saved and put back in finally, so later tests keep it even if the
        // launch throws.
        Map<String, Object> loaded = AppConfig.configuration;
        AppConfig.configuration = null;
        try
        {
            return DrawerTest.title(AppRunner.launch());
        }
        finally
        {
            AppConfig.configuration = loaded;
        }
    }
}
