/*
 * Lets the user pick songs for a setlist and writes the choice to external storage. onCreate fills
 * a multiple-choice list with the first line of each numbered song file and pre-checks the entries
 * named in the CheckedItems extra. The save action turns each checked row into a "number%title"
 * line in selected, and writeSetlist stores the setlist title plus those lines under the number
 * from the SetId extra. On success the main screen is started.
 */
package com.myapp.cedric.chordylite;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SetlistAdd2 extends AppCompatActivity {


    ListView lvSet;
    ArrayList<String> list;
    /**
     * save holds the full file text that writeSetlist builds: the setlist title line followed by
     * selected.
     */
    String line = "", strTitel = "", save = "";
    /**
     * Collects one "position%title" line per checked row; it is cleared only when writing fails.
     */
    String selected = "";
    int zaehler = 0;
    ArrayList<String> checkedItems;
    /**
     * Number used in the Set<number>.txt file name, taken as text from the SetId extra.
     */
    String titelid="";
    ArrayAdapter<String> adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setlist_add_2);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);


        //---getting list of checked items---
        strTitel = getIntent().getStringExtra("Titel");
        // Must be non-null, because the pre-check loop calls size() on it; a new setlist arrives
        // with an empty list.
        checkedItems = getIntent().getStringArrayListExtra("CheckedItems");
        titelid = getIntent().getStringExtra("SetId");

        if (strTitel != null) {
            if (strTitel.length() > 0) {
                actionBar.setTitle(strTitel);
            }
        }


        //---ListView and ArrayList---
        lvSet = findViewById(R.id.lvSet);
        list = new ArrayList<String>();

        // Runs before the adapter is built, since the adapter wraps this same list and the empty
        // check reads its size.
        ListeFuellen();


        if (list.size() == 0){
            TextView txtLeer = findViewById(R.id.txtentry);
            txtLeer.setVisibility(View.VISIBLE);
        }

        //---setting content for our listview---
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
                list);
        lvSet.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvSet.setAdapter(adapter);


        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < checkedItems.size(); j++) {

                // String.matches uses each checked item as a regular expression that must match
                // the whole title, so "Intro" matches only the title "Intro" and not "Intro 2".
                if (list.get(i).matches(checkedItems.get(j))) {

                    // getPosition returns the first row equal to the title, so when titles repeat
                    // only the first copy is checked.
                    lvSet.setItemChecked(adapter.getPosition(list.get(i)), true);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
                //--Set actionbar arrow-color--
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.text), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar3, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.abSave) {

            int cntChoice = lvSet.getCount();
            SparseBooleanArray sparseBooleanArray = lvSet.getCheckedItemPositions();
            for (int i = 0; i < cntChoice; i++) {
                // get returns false for positions never touched, so those rows are skipped like
                // unchecked ones.
                if (sparseBooleanArray.get(i)) {

                    // Stores the 1-based row position, so the third row becomes "3%Title";
                    // SetlistStart later opens Song3.txt from the part before the %.
                    zaehler = i + 1;
                    selected += zaehler + "%" + lvSet.getItemAtPosition(i).toString() + "\n";
                }
            }

            if (selected.length() > 0) {

                if (writeSetlist()) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                } else {
                    // Cleared so that pressing save again does not append the same rows twice.
                    selected = "";
                    Toast.makeText(getApplicationContext(), "Setlist Could Not Be Saved!", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), "Please Select A Title!", Toast.LENGTH_LONG).show();
            }


        }


        if (id == android.R.id.home) {

            finish();
        }

        return true;
    }


    /**
     * Returns true only if every step completes; any exception while creating, opening or writing
     * the file yields false.
     */
    public boolean writeSetlist() {

        save = strTitel + "\n" + selected;
        try {

            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Chordy/Setlist");
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("App", "failed to create directory");
                }
            }
            // Removing the old file first means the append-mode stream opened next starts from an
            // empty file, so the result is a full rewrite.
            File myFile = new File("/storage/emulated/0/Chordy/Setlist/Set" + titelid + ".txt");
            if (myFile.exists()) {
                myFile.delete();
            }

            FileOutputStream fOut = new FileOutputStream("/storage/emulated/0/Chordy/Setlist/Set" + titelid + ".txt", true);
            fOut.flush();
            fOut.write(save.getBytes());
            fOut.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens song files by counting, not by the listed names: the k-th name containing ".txt" in
     * the Chordy folder makes it read Song<k>.txt, so three such names load Song1, Song2 and
     * Song3. Only each file's first line, the title, is used.
     */
    public void ListeFuellen() {


        File folder = new File("/storage/emulated/0/Chordy");
        String[] dateien = folder.list();

        int zaehler = 0;

        for (int i = 0; i < dateien.length; i++) {

            if (dateien[i].contains(".txt")) {
                zaehler++;
            } else {
                continue;
            }


            try {

                String pfad = "/storage/emulated/0/Chordy/Song" + zaehler + ".txt";

                FileInputStream fis = new FileInputStream(pfad);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

                line = reader.readLine();

                if (line != null) {

                    // Upper-cases the first character; an empty first line makes charAt throw, and
                    // the empty catch then skips that song.
                    line = String.valueOf(line.charAt(0)).toUpperCase() + line.substring(1, line.length());
                    list.add(line);
                }

                fis.close();

            } catch (Exception e) {
            }

        }
    }
}
