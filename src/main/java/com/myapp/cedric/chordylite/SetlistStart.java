/*
 * Plays a setlist one song at a time on a full-screen, always-on screen with a blinking metronome.
 * onCreate splits the incoming "title¶number" extra, and each lesen call reads the setlist file
 * from the top down to the next "number%title" entry, opens that song file and builds read-only
 * cards through Edittextadd. zaehler remembers how far the setlist has advanced, the Next action
 * clears the cards and calls lesen again, and running past the last entry shows a toast and a
 * loaded interstitial ad and closes the screen. blink drives the metronome from the current song's
 * tempo line.
 */
package com.myapp.cedric.chordylite;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.method.KeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SetlistStart extends AppCompatActivity {


    LinearLayout.LayoutParams layoutparams;
    Context context;
    LinearLayout linearLayout;
    CardView cardview;
    LinearLayout linearLayoutCard;
    EditText etIntro;
    EditText etChords;
    /**
     * titelId ends up as the setlist number after the pilcrow and names the Set<titelId>.txt file.
     */
    String strTitel = "", tempo = "", line, titelId;
    /**
     * iTempo holds milliseconds per beat once blink has run; blinkChain numbers metronome runs so
     * older ones stop.
     */
    int iTempo = 0, blinkChain = 0;
    ToggleButton tb;
    TextView blink;
    Integer zaehler = 2;
    /**
     * zaehler3 counts setlist lines read and zaehler2 song lines handled; both must be zero when
     * lesen starts.
     */
    int zaehler3 = 0, zaehler2 = 0;
    String id = "", Songtitel = "";
    ActionBar actionBar;
    boolean ende = false;
    KeyListener mKeyListener;
    List<EditText> allEts = new ArrayList<>();
    List<CardView> allCards = new ArrayList<>();
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setlist_start);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        actionBar = getSupportActionBar();

        context = getApplicationContext();
        linearLayout = findViewById(R.id.ll);


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        strTitel = getIntent().getStringExtra("SetLTitle");
        titelId = strTitel;

        if (strTitel != null) {

            if (strTitel.length() > 0) {
                // Text before the pilcrow is the title; the extra has to contain that character,
                // since indexOf returns -1 otherwise and substring(0, -1) throws.
                strTitel = strTitel.substring(0, strTitel.indexOf('\u00b6'));
            }
        }

        if (titelId != null) {
            if (titelId.length() > 0) {
                titelId = titelId.substring(titelId.indexOf('\u00b6') + 1, titelId.length());
            }
        }

        lesen();


        tb = findViewById(R.id.tbMetronom);
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new chain number, so a run started by an earlier tap stops at
                // its next tick.
                blinkChain++;
                blink();
            }
        });
    }


    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.actionbar5, menu);
        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.next) {

            // setChecked does not fire the click listener, so blinkChain stays the same; the
            // running chain stops at its next tick because blink then finds the button unchecked
            // and hides the indicator.
            tb.setChecked(false);

            if (linearLayout.getChildCount() > 0) {

                linearLayout.removeAllViews();
            }
            // Both reset because lesen reads the setlist and the new song again from their first
            // lines.
            zaehler3 = 0;
            zaehler2 = 0;


            lesen();
        }

        return true;
    }


    /**
     * Any exception, such as a missing file or a line without a %, ends the method silently,
     * keeping whatever cards were already added.
     */
    public void lesen() {

        try {


            String pfad2 = "/storage/emulated/0/Chordy/Setlist/Set" + titelId + ".txt";

            FileInputStream fis2 = new FileInputStream(pfad2);
            BufferedReader reader2 = new BufferedReader(new InputStreamReader(fis2));

            do {
                line = reader2.readLine();
                zaehler3++;
                if (line == null) {
                    ende = true;
                    Toast.makeText(getApplicationContext(), "Setlist Is Finished.", Toast.LENGTH_LONG).show();

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }

                    finish();
                    break;
                }
            } while (line != null && zaehler3 < zaehler);

            fis2.close();

            zaehler++;


            // The entry has the form number%title written by SetlistAdd2, so "3%Intro" gives id
            // "3" and the title "Intro".
            id = line;


            if (id != null) {

                Songtitel = id.substring(id.indexOf('%') + 1, id.length());
                id = id.substring(0, id.indexOf('%'));

                actionBar.setTitle(Songtitel);
            }

            if (id != null) {

                String pfad = "/storage/emulated/0/Chordy/Song" + id + ".txt";

                FileInputStream fis = new FileInputStream(pfad);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

                // Cleared for each song, so a song without a tempo leaves no old value for the
                // metronome.
                tempo = "";
                do {

                    // Only the first three lines are read here; after that each pass continues
                    // with the line the previous pass left in line.
                    if (zaehler2 < 3) {
                        line = reader.readLine();
                    }

                    // Line index 1 holds the tempo; a line that is exactly "-" leaves tempo empty.
                    if (zaehler2 > 0 & zaehler2 < 2) {

                        if (!line.matches("-")) {
                            tempo = line;
                        }

                    }


                    // From line index 2 each pass adds a card and fills it from the current line
                    // onward: an optional "!" line becomes the intro, and following "?" lines,
                    // without their marker, become the chords joined by newlines.
                    if (zaehler2 > 1 & line != null) {

                        if (line != null) {
                            Edittextadd();
                        }


                        if (line.startsWith("!")) {

                            String text = "";

                            line = line.substring(1, line.length());
                            text += line;
                            etIntro.setText(text);

                            line = reader.readLine();

                        }


                        if (line.startsWith("?")) {

                            String text = "";

                            do {

                                line = line.substring(1, line.length());
                                text += line + "\n";
                                etChords.setText(text);


                                line = reader.readLine();


                                // The newline added after the last chord line is trimmed when the
                                // block ends, at end of file or at a "!" line that stays in line
                                // for the next pass.
                                if (line == null) {

                                    text = text.substring(0, text.length() - 1);
                                    etChords.setText(text);
                                    break;
                                }

                                if (line.startsWith("!")) {

                                    if (line != null) {

                                        text = text.substring(0, text.length() - 1);
                                        etChords.setText(text);
                                    }
                                    break;
                                }

                            } while (line != null & line.startsWith("?"));


                        } else if (!line.startsWith("!")) {
                            // Reached for a line that is neither "!" nor "?", which is skipped by
                            // reading the next one.
                            line = reader.readLine();
                        }


                    }


                    if (line == null) {
                        break;
                    }

                    zaehler2++;

                } while (line != null);


                fis.close();


            }

        } catch (Exception e) {
        }

    }


    /**
     * Adds one card holding an intro field and a chords field and points etIntro and etChords at
     * them, so lesen always writes into the newest card. Both fields become read-only by removing
     * their key listener. The single layoutparams object is shared by the card and both fields, so
     * all three get the same width and margins.
     */
    void Edittextadd() {


        try {


            cardview = new CardView(context);
            linearLayoutCard = new LinearLayout(context);
            linearLayoutCard.setOrientation(LinearLayout.VERTICAL);
            layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);


            layoutparams.setMargins(8, 4, 8, 4);
            cardview.setLayoutParams(layoutparams);
            cardview.setRadius(15.0f);
            cardview.setPadding(16, 16, 16, 16);
            cardview.setCardBackgroundColor(Color.WHITE);
            cardview.setMaxCardElevation(30F);


            etIntro = new EditText(context);
            etIntro.setLayoutParams(layoutparams);
            etIntro.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            etIntro.setTextColor(Color.LTGRAY);
            etIntro.setBackgroundResource(0);
            etIntro.setPadding(16, 16, 16, 16);
            etIntro.setSingleLine(true);

            mKeyListener = etIntro.getKeyListener();
            etIntro.setKeyListener(null);

            etChords = new EditText(context);
            etChords.setLayoutParams(layoutparams);

            etChords.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()), 1.0f);
            etChords.setTextColor(Color.parseColor("#323232"));
            etChords.setPadding(16, 16, 16, 16);
            etChords.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            etChords.setTextColor(Color.DKGRAY);
            etChords.setBackgroundResource(0);

            mKeyListener = etChords.getKeyListener();
            etChords.setKeyListener(null);


            linearLayoutCard.addView(etIntro);
            linearLayoutCard.addView(etChords);

            cardview.addView(linearLayoutCard);


            linearLayout.addView(cardview);


            allEts.add(etIntro);
            allEts.add(etChords);
            allCards.add(cardview);


        } catch (Exception e) {
        }
    }


    /**
     * Toggles the indicator once per beat while the button is checked. tempo must be a positive
     * integer of up to nine digits after any leading zeros, and a beat lasts 60000 / bpm ms, so
     * 120 bpm gives 500. A background thread sleeps 5 ms less than that, then posts a toggle to
     * the main thread that calls blink again. The chain repeats until the button is unchecked, a
     * newer tap changes blinkChain or the activity is destroyed.
     */
    private void blink() {


        blink = findViewById(R.id.blink);

        if (tempo.matches("0*[1-9][0-9]{0,8}")) {

            iTempo = Integer.parseInt(tempo);
            iTempo = 60000 / iTempo;


            if (tb.isChecked()) {

                final Handler handler = new Handler();
                final int chain = blinkChain;

                new Thread(new Runnable() {
                    public void run() {
                        int timeToBlink = iTempo - 5;

                        try {
                            Thread.sleep(timeToBlink);
                        } catch (Exception ignored) {
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (chain != blinkChain || isDestroyed()) {
                                    return;
                                }
                                if (blink.getVisibility() == View.VISIBLE) {

                                    blink.setVisibility(TextView.INVISIBLE);
                                } else {
                                    blink.setVisibility(TextView.VISIBLE);
                                }
                                blink();
                            }
                        });
                    }
                }).start();
            } else {
                blink.setVisibility(TextView.INVISIBLE);
            }
        } else {

            // Without a usable tempo the button is turned back off and the indicator hidden.
            if (tb.isChecked()) {

                Toast.makeText(getApplicationContext(), "No Bpm Entry!", Toast.LENGTH_SHORT).show();
                tb.setChecked(false);
            }
            blink.setVisibility(TextView.INVISIBLE);
        }
    }
}
