/*
 * Activity for the about screen; on creation it only sets the aboutus layout as its content.
 */
package com.valrolix.splitthegasbill;

import android.app.Activity;
import android.os.Bundle;

public class AboutUs extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus);
    }
}
