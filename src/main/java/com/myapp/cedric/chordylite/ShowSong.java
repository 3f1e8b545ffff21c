/*
 * Displays one song from Chordy/Song<id>.txt as a column of cards and offers a flashing metronome
 * light. Each card holds a read-only intro line above a block of chord lines. The "titel" extra
 * carries "name¶id": the name goes into the action bar and the id picks the file. lesen takes the
 * tempo from the file's second line and calls Edittextadd for each section, then fills the
 * EditTexts it has just created. The toggle button drives blink, which uses that tempo to flash a
 * view once per beat until the toggle is switched off.
 */
package com.myapp.cedric.chordylite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.method.KeyListener;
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

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ShowSong extends AppCompatActivity {

    LinearLayout linearLayout;
    LinearLayout.LayoutParams layoutparams;
    EditText etIntro, etChords;
    /**
     * Holds the key listener taken from the EditText created last.
     */
    KeyListener mKeyListener ;
    Context context;
    LinearLayout linearLayoutCard;
    CardView cardview;
    String titelId, line;
    ToggleButton tb;
    /**
     * The view that is shown and hidden in turn on each beat.
     */
    TextView blink;

    /**
     * tempo is the raw bpm text from the file, iTempo is the beat length in ms worked out from it,
     * and blinkChain counts toggle taps so that only the newest blinking chain keeps running.
     */
    String tempo = "";
    int iTempo = 0;
    int blinkChain = 0;

    /**
     * Every EditText and card that Edittextadd creates is collected in these lists.
     */
    List<EditText> allEts = new ArrayList<>();
    List<CardView> allCards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_song);

        //Screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        String strTitel = getIntent().getStringExtra("titel");

        titelId = strTitel;
        if (strTitel != null) {
            if (strTitel.length() > 0) {
                strTitel = strTitel.substring(0, strTitel.indexOf('\u00b6'));
                actionBar.setTitle(strTitel);
            }
        }

        if (titelId != null) {
            if (titelId.length() > 0) {
                titelId = titelId.substring(titelId.indexOf('\u00b6') + 1, titelId.length());
            }
        }


        context = getApplicationContext();

        linearLayout = findViewById(R.id.ll);
        // The song is loaded before the toggle is set up, so tempo is already filled in by the
        // time the metronome can be started.
        lesen();

        tb = findViewById(R.id.tbMetronom);
        tb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Raising the counter before calling blink() cancels any chain already scheduled,
                // so repeated taps never leave two chains running.
                blinkChain++;
                blink();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.text), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar2, menu);

        return true;
    }


    public void lesen() {

        try {
            Integer zaehler = 0;

            String pfad = "/storage/emulated/0/Chordy/Song" + titelId + ".txt";
            FileInputStream fis = new FileInputStream(pfad);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

            do {
                String text = "";

                // Only the first three lines are read here. From the third line on, the section
                // code below reads ahead by itself and leaves line at the start of the next
                // section.
                if (zaehler < 3) {
                    line = reader.readLine();
                }

                // Applies only to the second line (zaehler 1). A line of just "-" leaves tempo
                // empty, so the metronome later reports that no bpm is set.
                if (((zaehler > 0) & (zaehler < 2)) && (!line.matches("-"))) {
                    tempo = line;
                }

                if ((zaehler > 1) & (line != null)) {

                    if(line !=null) {
                        // Each pass that reaches this point creates a new card, and etIntro and
                        // etChords then refer to that card's fields.
                        Edittextadd();
                    }

                    if (line.startsWith("!")) {
                        line = line.substring(1, line.length());
                        text = text + line;
                        etIntro.setText(text);
                        line = reader.readLine();
                    }

                    if (line.startsWith("?")) {
                        text = "";
                        do {
                            line = line.substring(1, line.length());
                            text = text + line + "\n";
                            etChords.setText(text);
                            line = reader.readLine();
                            if(line==null){
                                // At end of file, removes the newline after the last chord line.
                                text = text.substring(0, text.length() - 1);
                                etChords.setText(text);
                                break;
                            }
                            // A following "!" line starts the next section, so the last newline is
                            // removed here as well.
                            if (line.startsWith("!")&(line !=null)) {
                                text = text.substring(0, text.length() - 1);
                                etChords.setText(text);
                            }
                        } while (line.startsWith("?")&(line !=null)==true);
                    } else if (!line.startsWith("!")) {
                        // A line with neither prefix is skipped. If it began this pass, the card
                        // created for it stays empty.
                        line = reader.readLine();
                    }


                }

                // Leaves the loop at end of file before the counter goes up.
                if (line == null) {
                    break;
                }
                zaehler = zaehler + 1;
            } while (line != null);

            fis.close();

        } catch (Exception e) {
        }
    }

    /**
     * Builds one white, rounded card with a single-line intro field above a larger chord field and
     * adds it to the layout. Both fields lose their key listener, so they show text but cannot be
     * typed into.
     */
    void Edittextadd() {

        try {

            cardview = new CardView(context);
            linearLayoutCard = new LinearLayout(context);
            linearLayoutCard.setOrientation(LinearLayout.VERTICAL);

            layoutparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Set left, top, right, bottom margins
            layoutparams.setMargins(8, 4, 8, 4);

            cardview.setLayoutParams(layoutparams);
            cardview.setRadius(15);

            cardview.setPadding(16, 16, 16, 16);
            cardview.setCardBackgroundColor(Color.WHITE);
            cardview.setMaxCardElevation(30);

            /** Edit Intro */
            etIntro =new EditText(context);
            etIntro.setLayoutParams(layoutparams);
            etIntro.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            etIntro.setTextColor(Color.LTGRAY);
            etIntro.setBackgroundResource(0);
            etIntro.setPadding(16,16,16,16);
            etIntro.setSingleLine(true);
            // mKeyListener keeps the listener that was removed; once the method ends it holds the
            // chord field's, because that one is stored last.
            mKeyListener = etIntro.getKeyListener();
            etIntro.setKeyListener(null);


            /** Edit Chords */
            etChords = new EditText(context);
            etChords.setLayoutParams(layoutparams);
            // Adds 16 dp of extra space between chord lines, converted to pixels for the current
            // screen.
            etChords.setLineSpacing( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,16, getResources().getDisplayMetrics()), 1f);
            etChords.setTextColor(Color.parseColor("#323232"));
            etChords.setPadding(16,16,16,16);
            etChords.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f);
            etChords.setTextColor(Color.DKGRAY);
            etChords.setBackgroundResource(0);
            mKeyListener = etChords.getKeyListener();
            etChords.setKeyListener(null);

            linearLayoutCard.addView(etIntro);
            linearLayoutCard.addView(etChords);
            cardview.addView(linearLayoutCard);
            linearLayout.addView(cardview );

            allEts.add(etIntro);
            allEts.add(etChords);
            allCards.add(cardview);

        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.editid) {

            Intent myIntent = new Intent(getApplicationContext(), Edit.class);
            // Edit gets only the song id, not the display name.
            myIntent.putExtra("titelEdit", titelId);
            startActivity(myIntent);

        }

        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    /**
     * Each call either stops the metronome or schedules one beat. A background thread sleeps, then
     * the view is toggled on the main thread and blink is called again, so the view is visible on
     * every other beat.
     */
    private void blink() {

        blink = findViewById(R.id.blink);

        // Accepts a positive whole number of at most nine significant digits, which always fits in
        // an int; leading zeros are allowed, but zero and "-" are not. 60000 / bpm gives the beat
        // length in ms, so 120 bpm gives 500.
        if(tempo.matches("0*[1-9][0-9]{0,8}")){
            iTempo = Integer.parseInt(tempo);
            iTempo = 60000 / iTempo;
        }else {
            if (tb.isChecked()){
                Toast.makeText(getApplicationContext(), "No Bpm Entry!", Toast.LENGTH_SHORT).show();
                tb.setChecked(false);
            }
            blink.setVisibility(View.INVISIBLE);
            return;
        }

        if(tb.isChecked()){
            // The Handler is created on the main thread, so work posted to it runs there and can
            // change the views.
            final Handler handler = new Handler();
            // Captures the current chain number. A later tap changes blinkChain, and the old chain
            // then stops at its next beat.
            final int chain = blinkChain;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int timeToBlink = iTempo - 5;
                    try {Thread.sleep(timeToBlink);} catch (Exception e) {}
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The chain also stops once the activity has been destroyed, so no
                            // beat changes a screen that is gone.
                            if (chain != blinkChain || isDestroyed()) {
                                return;
                            }
                            if(blink.getVisibility() == View.VISIBLE){
                                blink.setVisibility(View.INVISIBLE);
                            } else {
                                blink.setVisibility(View.VISIBLE);
                            }
                            // Calling blink again re-reads the tempo and the toggle state before
                            // scheduling the next beat.
                            blink();
                        }
                    });
                }
            }).start();
        } else {
            // Reached when the tap switched the toggle off. The light is hidden, and the old chain
            // ends because blinkChain has changed.
            blink.setVisibility(View.INVISIBLE);
        }

    }
}
