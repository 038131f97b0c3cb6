/*
 * Asks the user to rate the app once it has been launched often enough, keeping its state in a
 * private preferences file named apprater. Each call to app_launched counts as one launch: it
 * returns at once if the dontshowagain flag is set, otherwise it raises launch_count and shows the
 * rating dialog whenever the count has reached the threshold. The rate and never buttons both set
 * that flag, so the prompt stops for good; the later button sets nothing, so the next launch shows
 * the dialog again.
 */
package com.valrolix.splitthegasbill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater
{
    /**
     * With 5, the first four launches show nothing, and the fifth and every later one shows the
     * dialog until the flag is set.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(Context context)
    {
        //counts the launches in its own shared preferences and asks for a rating once there are enough
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false))
        {
            return;
        }
        int launchCount = prefs.getInt("launch_count", 0) + 1;
        // The count is saved before the check and is never reset, so it keeps growing past the
        // threshold; commit writes synchronously.
        prefs.edit().putInt("launch_count", launchCount).commit();
        if (launchCount >= LAUNCHES_UNTIL_PROMPT)
        {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs)
    {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        //opens the store page of this app and never asks again
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Declining sets the same flag as rating, so app_launched returns early
                        // from then on and stops counting.
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }
}
