/*
 * Reads a song's title and tempo from the first two lines of its text file, passes the title and
 * song id to the parent song view through the intent, then makes the card text fields editable.
 * Saving rebuilds the file from the title, the tempo and the fields taken in pairs, writes it to
 * the same path, and reopens the song view over this screen.
 */
package com.myapp.cedric.chordylite;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Edit extends ShowSong {

    /**
     * The defaults stand if the file cannot be opened; pfad is set in onCreate and reused when
     * saving.
     */
    String titel = "", bpm = "-", pfad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        titelId = getIntent().getStringExtra("titelEdit");
        // The song id becomes part of the file name, so id "3" gives .../Chordy/Song3.txt.
        pfad = "/storage/emulated/0/Chordy/Song" + titelId + ".txt";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(pfad)));
            titel = reader.readLine();
            bpm = reader.readLine();
            reader.close();
        } catch (IOException e) {
        }

        //---ShowSong reads the cards, Edit makes them editable---
        getIntent().putExtra("titel", titel + "\u00b6" + titelId);
        // Runs after the extra is set so the parent sees the title; the loop comes after it so it
        // acts on the fields present once the parent's setup is done.
        super.onCreate(savedInstanceState);
        for (EditText et : allEts) {
            et.setKeyListener(mKeyListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar3, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() != R.id.abSave) {
            return super.onOptionsItemSelected(item);
        }

        //---every card as "!intro" and one "?" line per chord line; an empty card is left out---
        String save = titel + "\n" + bpm + "\n";
        // Fields go in pairs, intro at even index and chords at the next, so intro "A" with chords
        // "C\nG" adds "!A\n?C\n?G\n".
        for (int i = 0; i < allEts.size(); i += 2) {
            String intro = allEts.get(i).getText().toString();
            String chords = allEts.get(i + 1).getText().toString();
            if (intro.length() + chords.length() > 0) {
                save += "!" + intro + "\n?" + chords.replace("\n", "\n?") + "\n";
            }
        }
        try {
            FileOutputStream fOut = new FileOutputStream(pfad);
            fOut.write(save.getBytes());
            fOut.close();
        } catch (IOException e) {
        }

        Intent intent = new Intent(getApplicationContext(), ShowSong.class);
        intent.putExtra("titel", titel + "\u00b6" + titelId);
        // With CLEAR_TOP an existing song view in the task comes to the front with the screens
        // above it closed, and finish removes this editor.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return true;
    }
}
