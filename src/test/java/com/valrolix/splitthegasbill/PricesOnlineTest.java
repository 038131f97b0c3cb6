/*
 * Tests the online price button against a local HTTP server that PriceSite starts once for the
 * whole class, built from stubs/prices.txt. Each check stores a country and a fuel preference,
 * launches the app, puts 1.5 in the price field, clicks the button and reads the field back, so a
 * result of 1.5 means nothing was filled in. AsyncTasks run on the calling thread, and idling the
 * main looper delivers their results before the field is read.
 */
package com.valrolix.splitthegasbill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import brandstofprijzen.PriceSite;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs against the site's stand-in, serving stubs/prices.txt (België, Nederland and a Luxemburg row with petrol only). */
@RunWith(RobolectricTestRunner.class)
public class PricesOnlineTest
{
    static HttpServer site;

    @BeforeClass
    public static void startSite() throws Exception
    {
        // PriceSite binds loopback port 80, so all the tests share this one server.
        site = PriceSite.start(Paths.get("stubs/prices.txt"));
    }

    @AfterClass
    public static void stopSite()
    {
        site.stop(0);
    }

    @Before
    public void runTasksInPlace()
    {
        // Running each task in place makes the fetch happen inside the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static String priceAfterClick(String country, String fuel) throws Exception
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Both preferences are committed before the launch, so the new activity sees them.
        settings.edit().putString("country", country).putString("fuelpref", fuel).commit();
        Activity activity = StartApp.launch();
        ((TextView) activity.findViewById(R.id.textPrijsPerLiter)).setText("1.5");
        activity.findViewById(R.id.btnInternetIcon).performClick();
        ShadowLooper.idleMainLooper();
        return MyActivityTest.text(activity, R.id.textPrijsPerLiter);
    }

    @Test
    public void fillsTheChosenCountrysPriceForEachFuel() throws Exception
    {
        // One country gives a different price for each of fuels 1, 2 and 3, all taken from the
        // served file.
        assertEquals("2.019", priceAfterClick("14", "1"));
        assertEquals("1.749", priceAfterClick("14", "2"));
        assertEquals("0.859", priceAfterClick("14", "3"));
        assertEquals("1.789", priceAfterClick("2", "2"));
    }

    @Test
    public void countryMissingFromThePageLeavesThePrice() throws Exception
    {
        assertEquals("1.5", priceAfterClick("1", "1"));
    }

    @Test
    public void rowWithoutThePriceLineLeavesThePrice() throws Exception
    {
        // Country 12's row has only a first price, so fuel 1 is filled in and fuels 2 and 3 leave
        // 1.5.
        assertEquals("1.459", priceAfterClick("12", "1"));
        assertEquals("1.5", priceAfterClick("12", "2"));
        assertEquals("1.5", priceAfterClick("12", "3"));
    }

    @Test
    public void siteDownLeavesThePrice() throws Exception
    {
        // Stopping the shared server makes the fetch fail; finally starts it again so later tests
        // still have it.
        site.stop(0);
        try
        {
            assertEquals("1.5", priceAfterClick("14", "1"));
        }
        finally
        {
            startSite();
        }
    }

    @Test
    public void noNetworkShowsToastAndFetchesNothing() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network the app shows the noNetwork toast and the price stays at 1.5.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("1.5", priceAfterClick("14", "1"));
        assertEquals(context.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
    }
}
