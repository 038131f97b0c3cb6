/*
 * Tests that drive the main screen through its launcher activity the way a user would: typing into
 * the four input fields, clicking calculate, reset and load, using the menu, and then reading
 * labels, results, field errors, toasts, saved preferences and dialogs. The fill and assertFields
 * helpers pair their values with FIELDS by position. The calculated helper runs one fixed
 * calculation that several tests build on. A relaunch through StartApp.launch builds a fresh
 * activity that shares the application's preferences, which is how the tests check what was saved.
 * The last tests count launches until the rate dialog appears, then press each of its buttons.
 */
package com.valrolix.splitthegasbill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ActivityChooserModel;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest
{
    /**
     * Input ids in the order that fill and assertFields pair with their arguments; every call must
     * pass at least this many values, or the indexing fails.
     */
    static final int[] FIELDS = {R.id.textPrijsPerLiter, R.id.textVerbruik, R.id.textAfstand, R.id.textAantalPersonen};

    static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void fill(Activity activity, String... values)
    {
        for (int i = 0; i < FIELDS.length; i++)
        {
            ((TextView) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    static void assertFields(Activity activity, String... values)
    {
        for (int i = 0; i < FIELDS.length; i++)
        {
            assertEquals(values[i], text(activity, FIELDS[i]));
        }
    }

    /**
     * Launches and calculates with 1.80, 6, 250 and 3; the 9.00 the tests expect equals 1.80 × 6 ×
     * 250 / 100 / 3, that is 27 / 3.
     */
    static Activity calculated() throws Exception
    {
        Activity activity = StartApp.launch();
        fill(activity, "1.80", "6", "250", "3");
        activity.findViewById(R.id.btnBereken).performClick();
        return activity;
    }

    @Test
    public void startShowsUnitLabelsAndFillsSavedConsumptionAndPersons() throws Exception
    {
        Activity activity = StartApp.launch();
        assertEquals("Price per liter", text(activity, R.id.tvPpl));
        assertEquals("Average consumption (liter/100km)", text(activity, R.id.tvAvgConsumption));
        assertEquals("Distance (km)", text(activity, R.id.tvDistance));

        // A calculation saves consumption and persons, so the next launch fills them back in, with
        // consumption shown as the float text 6.0, while price and distance stay empty.
        calculated();
        assertFields(StartApp.launch(), "", "6.0", "", "3");
    }

    @Test
    public void calculateShowsCostPerPersonAndSavesIt() throws Exception
    {
        Activity activity = calculated();
        assertEquals("9.00 EUR", text(activity, R.id.textViewPPP));
        SharedPreferences saved = activity.getSharedPreferences(MyActivity.filename, Context.MODE_PRIVATE);
        // The price is saved as its parsed number, so 1.80 comes back as 1.8, while the result is
        // saved as its displayed text.
        assertEquals("1.8", saved.getString("ppl", null));
        assertEquals("9.00 EUR", saved.getString("prijsperpersoon", null));

        activity = StartApp.launch();
        fill(activity, "1.80", "6", "250", "3");
        ((TextView) activity.findViewById(R.id.textAantalPersonen)).onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("9.00 EUR", text(activity, R.id.textViewPPP));
    }

    @Test
    public void calculateRejectsEmptyZeroTooLargeAndUnreadableFields() throws Exception
    {
        Activity activity = StartApp.launch();
        // An empty field gives the toast text and leaves the result empty.
        fill(activity, "1.80", "", "250", "3");
        activity.findViewById(R.id.btnBereken).performClick();
        assertEquals(activity.getString(R.string.toast), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.textViewPPP));

        // Zero persons marks only that field with an error; the distance field has none.
        fill(activity, "1.80", "6", "250", "0");
        activity.findViewById(R.id.btnBereken).performClick();
        assertNotNull(((TextView) activity.findViewById(R.id.textAantalPersonen)).getError());
        assertNull(((TextView) activity.findViewById(R.id.textAfstand)).getError());

        // A distance of 100000 is rejected on its field and no result is shown.
        fill(activity, "1.80", "6", "100000", "3");
        activity.findViewById(R.id.btnBereken).performClick();
        assertNotNull(((TextView) activity.findViewById(R.id.textAfstand)).getError());
        assertEquals("", text(activity, R.id.textViewPPP));

        // An eleven-digit persons count also gets a field error.
        fill(activity, "1.80", "6", "250", "99999999999");
        activity.findViewById(R.id.btnBereken).performClick();
        assertNotNull(((TextView) activity.findViewById(R.id.textAantalPersonen)).getError());

        // A lone dot is not a readable number, so the price field gets the error.
        fill(activity, ".", "6", "250", "3");
        activity.findViewById(R.id.btnBereken).performClick();
        assertNotNull(((TextView) activity.findViewById(R.id.textPrijsPerLiter)).getError());
        assertEquals("", text(activity, R.id.textViewPPP));
    }

    @Test
    public void resetClearsFieldsAndResult() throws Exception
    {
        Activity activity = calculated();
        activity.findViewById(R.id.btnReset).performClick();
        assertFields(activity, "", "", "", "");
        assertEquals("", text(activity, R.id.textViewPPP));
    }

    @Test
    public void loadPutsLastCalculationBack() throws Exception
    {
        calculated();
        Activity activity = StartApp.launch();
        activity.findViewById(R.id.btnLoad).performClick();
        // Load puts back the values as they were stored, so price comes back as 1.8 and
        // consumption and distance as 6.0 and 250.0, and it shows the saved result.
        assertFields(activity, "1.8", "6.0", "250.0", "3");
        assertEquals("9.00 EUR", text(activity, R.id.textViewPPP));
    }

    @Test
    public void shareCarriesTheResult() throws Exception
    {
        Activity activity = calculated();
        // The share provider's default history model holds the intent last set on it, which is how
        // the test reads what sharing would send.
        Intent share = ActivityChooserModel.get(activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The text is the sharetekst string, a space, the result and a period.
        assertEquals(activity.getString(R.string.sharetekst) + " 9.00 EUR.", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsChangeUnitsCurrencyAndAutoload() throws Exception
    {
        Activity activity = StartApp.launch();
        shadowOf(activity).clickMenuItem(R.id.options);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Prefs prefs = Robolectric.buildActivity(Prefs.class, intent).setup().get();
        // The options item starts an intent; Prefs built from it must hold seven preferences
        // before three lists are set to value 2 and useavg is unchecked.
        assertEquals(7, prefs.getPreferenceScreen().getPreferenceCount());
        for (String key : new String[] {"currencylist", "distanceunits", "volumeunits"})
        {
            ((ListPreference) prefs.findPreference(key)).setValue("2");
        }
        ((CheckBoxPreference) prefs.findPreference("useavg")).setChecked(false);

        // The same inputs still give 9.00; only the unit labels and the currency label change.
        activity = calculated();
        assertEquals("Price per gallon", text(activity, R.id.tvPpl));
        assertEquals("Average consumption (gallon/100mi.)", text(activity, R.id.tvAvgConsumption));
        assertEquals("Distance (mi.)", text(activity, R.id.tvDistance));
        assertEquals("9.00 USD", text(activity, R.id.textViewPPP));

        // With useavg off, the next launch leaves consumption empty but still fills in persons.
        assertFields(StartApp.launch(), "", "", "", "3");
    }

    @Test
    public void aboutOpensTheAboutScreen() throws Exception
    {
        Activity activity = StartApp.launch();
        shadowOf(activity).clickMenuItem(R.id.aboutUs);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The about item starts an ABOUT action rather than a class, so the test resolves it
        // through the package manager to find which activity to build.
        assertEquals("android.intent.action.ABOUT", intent.getAction());
        String name = activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity about = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // The layout's root is the first child of the content frame, and its second child is
        // expected to hold the about text.
        ViewGroup content = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.about), ((TextView) content.getChildAt(1)).getText().toString());
    }

    /**
     * Four launches must show no dialog, and the fifth returns the rate dialog, which matches the
     * threshold of five.
     */
    static AlertDialog launchesUntilRateDialog() throws Exception
    {
        for (int i = 1; i < 5; i++)
        {
            StartApp.launch();
        }
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        StartApp.launch();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void launchAfter(AlertDialog dialog, int button, int dialogsShown) throws Exception
    {
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted before the relaunch is counted.
        ShadowLooper.idleMainLooper();
        StartApp.launch();
        // getShownDialogs counts every dialog shown so far, so a relaunch that shows none leaves
        // the count unchanged.
        assertEquals(dialogsShown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateNowOpensTheStorePageAndStopsAsking() throws Exception
    {
        launchAfter(launchesUntilRateDialog(), AlertDialog.BUTTON_POSITIVE, 1);
        // The test reads the store intent from the application's record of started activities.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.valrolix.splitthegasbill", store.getDataString());
    }

    @Test
    public void laterAsksAgainAndNoThanksStopsAsking() throws Exception
    {
        // Later leaves the flag unset, so the sixth launch shows a second dialog; No thanks on
        // that one sets the flag, so the seventh launch keeps the total at two.
        launchAfter(launchesUntilRateDialog(), AlertDialog.BUTTON_NEUTRAL, 2);
        launchAfter((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE, 2);
    }
}
