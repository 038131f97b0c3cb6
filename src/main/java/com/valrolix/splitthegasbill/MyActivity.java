package com.valrolix.splitthegasbill;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyActivity extends Activity
{


    private EditText editPrijsPerLiter;
    private EditText editVerbruikPer100km;
    private EditText editAfstand;
    private EditText editAantalPersonen;
    private TextView textViewPPP;
    private TextView textviewPrijsPerLiter;
    private TextView textViewAvgFuel;
    private TextView textViewDistance;
    SharedPreferences someData;
    public static String filename = "mySharedString";
    String currency;
    String distance;
    String volume;
    String country = "België";
    ShareActionProvider mShareActionProvider;

    private String price;


    void setPreferences()
    {


        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Each list value is a string from "1" to "4". A value that matches no branch leaves
        // currency unchanged.
        String possibleCurrencies = getPrefs.getString("currencylist", "1");
        //gets shared preferences and edits the units according to what the user selected (currency, units (volume), distance)
        if (possibleCurrencies.contentEquals("1"))
        {
            currency = "EUR";
        }
        else if (possibleCurrencies.contentEquals("2"))
        {
            currency = "USD";
        }
        else if (possibleCurrencies.contentEquals("3"))
        {
            currency = "GBP";
        }
        else if (possibleCurrencies.contentEquals("4"))
        {
            currency = "AUD";
        }

        String possibleDistance = getPrefs.getString("distanceunits", "1");
        // Any value other than "1" means miles, and for volume any value other than "1" means
        // gallons.
        if (possibleDistance.contentEquals("1"))
        {
            distance = "km";
        }
        else
        {
            distance = "mi.";
        }
        String possibleUnits = getPrefs.getString("volumeunits", "1");
        if (possibleUnits.contentEquals("1"))
        {
            volume = getResources().getString(R.string.liter);
        }
        else
        {
            volume = getResources().getString(R.string.gallon);
        }

        //loads the saved average consumption and amount of persons if enabled (true by default)
        boolean load = getPrefs.getBoolean("useavg", true);
        // Both autoloads default to true when the setting has never been saved.
        if (load)
        {
            loadAVGonStartUp();
        }

        boolean loadPpl = getPrefs.getBoolean("usepersons", true);
        if (loadPpl)
        {
            loadAmountOfPersonsOnLoad();
        }

        // The default "België" matches none of the numbered branches, so on a first run country
        // keeps its field value.
        String possibleCountries = getPrefs.getString("country", "België");

        //maps the selected country to the name used on the price site
        if (possibleCountries.contentEquals("1"))
        {
            country = "Oostenrijk";
        }
        else if (possibleCountries.contentEquals("2"))
        {
            country = "België";
        }
        else if (possibleCountries.contentEquals("3"))
        {
            country = "Cyprus";
        }
        else if (possibleCountries.contentEquals("4"))
        {
            country = "Estland";
        }
        else if (possibleCountries.contentEquals("5"))
        {
            country = "Finland";
        }
        else if (possibleCountries.contentEquals("6"))
        {
            country = "Frankrijk";
        }
        else if (possibleCountries.contentEquals("7"))
        {
            country = "Duitsland";
        }
        else if (possibleCountries.contentEquals("8"))
        {
            country = "Griekenland";
        }
        else if (possibleCountries.contentEquals("9"))
        {
            country = "Ierland";
        }
        else if (possibleCountries.contentEquals("10"))
        {
            country = "Italië";
        }
        else if (possibleCountries.contentEquals("11"))
        {
            country = "Letland";
        }
        else if (possibleCountries.contentEquals("12"))
        {
            country = "Luxemburg";
        }
        else if (possibleCountries.contentEquals("13"))
        {
            country = "Malta";
        }
        else if (possibleCountries.contentEquals("14"))
        {
            country = "Nederland";
        }
        else if (possibleCountries.contentEquals("15"))
        {
            country = "Portugal";
        }
        else if (possibleCountries.contentEquals("16"))
        {
            country = "Slowakije";
        }
        else if (possibleCountries.contentEquals("17"))
        {
            country = "Slovenië";
        }
        else if (possibleCountries.contentEquals("18"))
        {
            country = "Spanje";
        }

    }

    void initTextView()
    {
        //sets the correct text for each textView
        textviewPrijsPerLiter.setText(getResources().getString(R.string.tvpricePer) + " " + volume);
        textViewAvgFuel.setText(getResources().getString(R.string.tvavg) + volume + "/100" + distance + ")");
        textViewDistance.setText(getResources().getString(R.string.tvdistance) + distance +  ")");
    }

    void resetTextFields()
    {
        //resets all fields to ""
        editAantalPersonen.setText("");
        editAfstand.setText("");
        editPrijsPerLiter.setText("");
        textViewPPP.setText("");
        editVerbruikPer100km.setText("");
        // The share text is refreshed so it no longer carries the cleared result.
        setShareIntent();
    }

    void berekenKostPrijs()
    {
        //checks if all fields are valid and calculates your price per person
        if (validateInput() == true)
        {

            hideKeyboard();

            double prijsPerLiter = Double.valueOf(editPrijsPerLiter.getText().toString()); //gets values of each field
            double verbruik = Double.valueOf(editVerbruikPer100km.getText().toString());
            double afstand = Double.valueOf(editAfstand.getText().toString());
            int aantalPersonen = Integer.valueOf(editAantalPersonen.getText().toString());

            // Worked example: 6 per 100 at 250 distance gives 15 volume units. At 1.80 that costs
            // 27.00, and split over 3 persons it is 9.00. Only the labels follow the unit
            // settings; no conversion is done.
            double resultaat = ((verbruik / 100) * afstand * prijsPerLiter) / aantalPersonen; //calculations

            // %.2f follows the default locale, so the shown amount may use a decimal comma. It is
            // only displayed and saved as text.
            textViewPPP.setText(String.format("%.2f", resultaat) + " " + currency);

            SharedPreferences.Editor editor = someData.edit(); //saves the values to local memory
            // The values are saved as parsed numbers, so a typed "5" comes back from Load as
            // "5.0".
            editor.putString("ppl", String.valueOf(prijsPerLiter));
            editor.putString("verbruik", String.valueOf(verbruik));
            editor.putString("afstand", String.valueOf(afstand));
            editor.putString("aantalpersonen", String.valueOf(aantalPersonen));
            // The stored value is the formatted display text with its currency suffix. Load puts
            // it back unchanged and nothing parses it again.
            editor.putString("prijsperpersoon", textViewPPP.getText().toString());
            editor.commit();
            // This must follow the setText above, because setShareIntent reads its text from
            // textViewPPP.
            setShareIntent();
        }
    }

    boolean validateInput()
    {
        //checks if each field is filled in and a valid number
        boolean valid = false;
        // All four fields must be non-empty before any parsing happens. An empty field shows one
        // toast and marks no field with an error.
        if (editPrijsPerLiter.getText().length() == 0 || editAantalPersonen.getText().length() == 0 || editAfstand.getText().length() == 0 || editVerbruikPer100km.getText().length() == 0)
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast), Toast.LENGTH_SHORT).show();
        }
        else
        {
            int aantalPersonen = 0;
            double prijsPerLiter = 0, afstand = 0, verbruik = 0;
            try
            {
                aantalPersonen = Integer.valueOf(editAantalPersonen.getText().toString());
                prijsPerLiter = Double.valueOf(editPrijsPerLiter.getText().toString());
                afstand = Double.valueOf(editAfstand.getText().toString());
                verbruik = Double.valueOf(editVerbruikPer100km.getText().toString());
            } catch (NumberFormatException e)
            {
                // The field that does not parse, and those after it, stay 0 and are rejected below.
            }
            // Zero is rejected because aantalPersonen is the divisor and the other three are
            // factors. The upper bounds are 9999 persons, 9999.99 for price and usage, and
            // 99999.99 for distance.
            if (aantalPersonen != 0 && aantalPersonen <= 9999)
            {
                if (prijsPerLiter != 0 && !(prijsPerLiter > 9999.99))
                {
                    if (afstand != 0 && !(afstand > 99999.99))
                    {
                        if (verbruik != 0 && !(verbruik > 9999.99))
                        {
                            valid = true;
                        }
                        else
                        {
                            editVerbruikPer100km.setError("Please enter a valid gas usage");
                        }
                    }
                    else
                    {
                        editAfstand.setError("Please enter a valid distance");
                    }
                }
                else
                {
                    editPrijsPerLiter.setError("Please enter a valid price per liter");
                }
            }
            else
            {
                editAantalPersonen.setError("Please enter a valid amount of people");
            }

        }
        return valid;
    }

    void hideKeyboard()
    {
        //Hides the keyboard
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null)
        {
            // Nothing is hidden when no view has focus.
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        // This private file holds saved calculations and is separate from the default
        // preferences that hold the settings.
        someData = getSharedPreferences(filename, MODE_PRIVATE); /* sets your shared preferences in a filename (mySharedString) */

        //ad
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //initializes all fields, textviews etc.
        editPrijsPerLiter = (EditText) findViewById(R.id.textPrijsPerLiter);
        editVerbruikPer100km = (EditText) findViewById(R.id.textVerbruik);
        editAfstand = (EditText) findViewById(R.id.textAfstand);
        editAantalPersonen = (EditText) findViewById(R.id.textAantalPersonen);
        textViewPPP = (TextView) findViewById(R.id.textViewPPP);
        textviewPrijsPerLiter = (TextView) findViewById(R.id.tvPpl);
        textViewAvgFuel = (TextView) findViewById(R.id.tvAvgConsumption);
        textViewDistance = (TextView) findViewById(R.id.tvDistance);
        // This must come before initTextView, which builds its labels from volume and distance. It
        // also fills edit fields, so the findViewById calls above must run first.
        setPreferences();
        initTextView();

/* OnEditorAction from AmountOfPersons if you select GO from the soft Keyboard*/
        editAantalPersonen.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the GO action calculates. Other actions return false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    berekenKostPrijs();
                    return true;
                }
                return false;
            }
        });
/* initialisation of the calculate button. This is the same as the GO action in the keyboard*/
        final Button buttonBereken = (Button) findViewById(R.id.btnBereken);
        buttonBereken.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                berekenKostPrijs();
            }
        });
/* initialisation of the reset button. */

        Button buttonReset = (Button) findViewById(R.id.btnReset);
        buttonReset.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                resetTextFields(); /* calls resetTextFields method */
            }
        });

/* the load button. this gets all the information that you filled in manually and puts it back in their respective fields*/
        Button buttonLoad = (Button) findViewById(R.id.btnLoad);
        buttonLoad.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                someData = getSharedPreferences(filename, MODE_PRIVATE); //sets shared preferences


                // Each key yields "" when nothing was saved yet, which leaves that field empty.
                String returnppl = someData.getString("ppl", ""); /*gets string from memory according to the keyword you choose for placing it in memory*/
                String returnverbruik = someData.getString("verbruik", "");
                String returnafstand = someData.getString("afstand", "");
                String returnaantalpersonen = someData.getString("aantalpersonen", "");
                String returnprijsperpersoon = someData.getString("prijsperpersoon", "");

                editPrijsPerLiter.setText(returnppl); //puts string in right edittext
                editVerbruikPer100km.setText(returnverbruik);
                editAfstand.setText(returnafstand);
                editAantalPersonen.setText(returnaantalpersonen);
                textViewPPP.setText(returnprijsperpersoon);

                setShareIntent(); //sets shareintent content
            }
        });

        //Button for autofill of your gas price
        ImageButton internetIcon = (ImageButton) findViewById(R.id.btnInternetIcon);
        internetIcon.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //checks if you got a working network and calls GetBePetrolTask to get petrol price
                if (isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pricesOnline), Toast.LENGTH_SHORT).show();
                    new GetBePetrolTask().execute();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                }
            }
        });


        //Here's the line to start with the rate this app dialog
        AppRater.app_launched(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my, menu);

// Set up the ShareActionProvider
        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        // The share item may be missing from the menu, in which case sharing stays inactive.
        if (shareItem != null)
        {
            mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        }

        // set ShareEvent
        setShareIntent();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.options:

                Intent intent = new Intent(this, Prefs.class);
                startActivity(intent);
                break;
            case R.id.aboutUs:
                // start aboutus activity
                Intent i = new Intent("android.intent.action.ABOUT");
                startActivity(i);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;

    }


    private void setShareIntent()
    {
        // mShareActionProvider is only set in onCreateOptionsMenu, so calls made before the menu
        // exists do nothing. onCreateOptionsMenu calls this again once the provider is set.
        if (mShareActionProvider != null)
        {
            //getting your share text (the price per person) and putting it in a string
            //so the share intent can share it with another app
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Split The GasBill");
            TextView textViewPPP = (TextView) findViewById(R.id.textViewPPP);
            String share = getResources().getString(R.string.sharetekst) + " " + textViewPPP.getText().toString() + ".";
            shareIntent.putExtra(Intent.EXTRA_TEXT, share);
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // This uses the unit fields as they were before the setPreferences call below.
        // onPostResume runs both again afterwards.
        initTextView();
        setPreferences();
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        initTextView();
        // Because setPreferences reloads the saved consumption and persons, coming back to this
        // screen replaces whatever is typed in those two fields when those options are on.
        setPreferences();
    }

    void loadAVGonStartUp()
    {
        // loads the average on start up from shared preferences
        someData = getSharedPreferences(filename, MODE_PRIVATE); //sets shared preferences

        String returnverbruik = someData.getString("verbruik", "");
        editVerbruikPer100km.setText(returnverbruik);
    }

    void loadAmountOfPersonsOnLoad()
    {

        someData = getSharedPreferences(filename, MODE_PRIVATE); //sets shared preferences

        String returnaantalpersonen = someData.getString("aantalpersonen", "");
        editAantalPersonen.setText(returnaantalpersonen);
    }

    private boolean isNetworkAvailable()
    {
        //checks if there's a network
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // This only checks for a connected network, not whether the price site responds.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * doInBackground runs off the main thread. onPostExecute runs on the UI thread, which lets the
     * parsers write to editPrijsPerLiter.
     */
    private class GetBePetrolTask extends AsyncTask
    {
        @Override
        protected String doInBackground(Object[] params)
        {
            // On IOException the stack trace is printed and null is passed on to onPostExecute,
            // which then leaves the price field unchanged.
            String html = null;
            try
            {
                html = getHtml();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            return html;
        }


        @Override
        protected void onPostExecute(Object html)
        //checks what fuel you got and gets a fuelprice accordingly
        {
            if (html == null)
            {
                return;
            }
            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // fuelpref "1" means petrol, "2" diesel and "3" LPG. Any other value only shows the
            // toast and leaves the price field unchanged.
            String possibleFuels = getPrefs.getString("fuelpref", "1");
            if (possibleFuels.contentEquals("1"))
            {
                getPetrolPrice(html);
            }
            else if (possibleFuels.contentEquals("2"))
            {

                getDieselPrice(html);
            }
            else if (possibleFuels.contentEquals("3"))
            {
                getLPGPrice(html);
            }
            else
                Toast.makeText(getApplicationContext(), "Select your fueltype in the settings!", Toast.LENGTH_SHORT).show();


        }

        private String getHtml() throws IOException
        {

            // Create an instance of HttpClient.
            HttpClient client = new DefaultHttpClient();

            // Create a method instance.
            HttpGet req = new HttpGet("http://www.brandstofprijzen.info/brandstofprijzen-europa.php");

            // Execute the method.
            HttpResponse resp = client.execute(req);
            BufferedReader br = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));
            StringBuilder sb = new StringBuilder();
            String temp;
            while ((temp = br.readLine()) != null)
            {
                // Lines are joined with "\n" so the parsers can read the page back line by line.
                sb.append(temp).append("\n");
            }
            br.close();
            client.getConnectionManager().shutdown();

            return sb.toString();
        }
    }

    void getPetrolPrice(Object html)
    {
        try
        {

            BufferedReader br = new BufferedReader(new StringReader((String) html));
            //skips to the first line containing the country
            String temp = br.readLine();
            // All three parsers depend on the page layout. The first line containing the country
            // name is the anchor. Petrol is on the next line, diesel two lines down and LPG three
            // lines down.
            while (temp != null && !temp.contains(country))
            {
                temp = br.readLine();
            }
            if (temp == null)
            {
                // The field stays unchanged when the country never appears on the page.
                return;
            }

            //the petrol price is on the next line, right after "euro; " and up to the next "&"
            temp = br.readLine();

            if (temp == null || !temp.contains("euro; "))
            {
                // The field stays unchanged when the country's row has no such price.
                return;
            }

            // Worked example: a line like "Benzine &euro; 1,659&nbsp;" splits after "euro; " into
            // "1,659&nbsp;", and the split on "&" keeps "1,659".
            String[] tokens = temp.split("euro; ");
            price = tokens[1];

            String[] tokens2 = price.split("&");
            price = tokens2[0];
            // The comma becomes a dot, so "1,659" becomes "1.659", which Double.valueOf in
            // validateInput and berekenKostPrijs can parse.
            price = price.replace(",", ".");
            //set the edittext to the petrol price
            editPrijsPerLiter.setText(price);

        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    void getDieselPrice(Object html)
    {
        try
        {
            BufferedReader br = new BufferedReader(new StringReader((String) html));
            //skips to the first line containing the country
            String temp = br.readLine();
            while (temp != null && !temp.contains(country))
            {
                temp = br.readLine();
            }
            if (temp == null)
            {
                return;
            }

            //the diesel price is two lines further, right after "euro; " and up to the next "&"
            br.readLine();
            temp = br.readLine();

            if (temp == null || !temp.contains("euro; "))
            {
                // The field stays unchanged when the country's row has no such price.
                return;
            }

            String[] tokens = temp.split("euro; ");
            price = tokens[1];

            String[] tokens2 = price.split("&");
            price = tokens2[0];
            price = price.replace(",", ".");
            //set the edittext to the diesel price
            editPrijsPerLiter.setText(price);
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    void getLPGPrice(Object html)
    {
        try
        {
            BufferedReader br = new BufferedReader(new StringReader((String) html));

            //skips to the first line containing the country
            String temp = br.readLine();
            while (temp != null && !temp.contains(country))
            {
                temp = br.readLine();
            }
            if (temp == null)
            {
                return;
            }
            //the lpg price is three lines further, right after "euro; " and up to the next "&"
            br.readLine();
            br.readLine();
            temp = br.readLine();

            if (temp == null || !temp.contains("euro; "))
            {
                // The field stays unchanged when the country's row has no such price.
                return;
            }

            String[] tokens = temp.split("euro; ");
            price = tokens[1];

            String[] tokens2 = price.split("&");
            price = tokens2[0];
            price = price.replace(",", ".");

            //set the edittext to the lpg price
            editPrijsPerLiter.setText(price);
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }
}
