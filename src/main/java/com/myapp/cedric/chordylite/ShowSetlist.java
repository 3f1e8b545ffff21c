/*
 * Shows one setlist as a list of song titles that can be reordered and swiped away, and writes it
 * back to external storage. The "SetlistTitel" extra holds the setlist name and its id joined by
 * ¶. The id picks the file Chordy/Setlist/Set<id>.txt, whose first line is the name and whose
 * other lines each read "songNumber%Title". fillList reads that file, finds each title again among
 * the Chordy/Song<n>.txt files, fills list and at once rewrites the file through writeSetlist2.
 * Saving or starting rebuilds the file in the list's current order through writeSetlist, using the
 * shared string fields selected, selected2 and selected3.
 */
package com.myapp.cedric.chordylite;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import github.nisrulz.recyclerviewhelper.RVHItemClickListener;
import github.nisrulz.recyclerviewhelper.RVHItemDividerDecoration;
import github.nisrulz.recyclerviewhelper.RVHItemTouchHelperCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ShowSetlist extends AppCompatActivity {

    FileInputStream fis;
    /**
     * line and line2 hold the most recent lines read, selected3 builds up the rebuilt setlist
     * lines during a save, and save is the full text that gets written out.
     */
    String line, line2 = "", strTitel = "", titelId, selected = "", selected2 = "", selected3 = "", save;
    /**
     * zaehler3 counts the lines read in fillList and zaehler2 is the count from which lines are
     * processed; starting it at 2 skips the title line.
     */
    int zaehler3 = 0, zaehler2 = 2;
    /**
     * Songtitel and id are the two halves of the setlist line that fillList is currently handling.
     */
    String Songtitel = "", id = "";
    ArrayList<String> list;
    /**
     * Set when the next Song<n>.txt file does not exist, which ends the search for the current
     * title.
     */
    boolean check2 = false;
    /**
     * Collects a "number%Title" line for each song that fillList found; writeSetlist2 writes these
     * out.
     */
    String savetext2 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_setlist);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Expected as "name¶id". For example, "Gig¶7" gives the title "Gig" and the id "7", so the
        // file is Set7.txt. A non-empty value without ¶ makes substring throw.
        strTitel = getIntent().getStringExtra("SetlistTitel");

        // titelId starts as the whole extra, so the id can still be cut from it after strTitel has
        // been shortened to the name.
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

        /*buttons*/
        Button btnstart = findViewById(R.id.btnStart);
        btnstart.setBackgroundColor(Color.parseColor("#00897B"));



        RecyclerView myrecyclerview = findViewById(R.id.lv);
        list = new ArrayList<>();
        // fillList runs before the adapter is created, so the adapter starts out with the loaded
        // titles.
        fillList();
        MyAdapter adapter = new MyAdapter(list);

        myrecyclerview.hasFixedSize();

        LinearLayoutManager llm = new LinearLayoutManager(this);
        myrecyclerview.setLayoutManager(llm);
        myrecyclerview.setAdapter(adapter);

        // implement drag/swipe listener
        RVHItemTouchHelperCallback callback = new RVHItemTouchHelperCallback(adapter, true, true, true);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(myrecyclerview);

        //add dividers between the items
        myrecyclerview.addItemDecoration(new RVHItemDividerDecoration(this, LinearLayoutManager.VERTICAL));
        // Taps on rows are received but do nothing.
        myrecyclerview.addOnItemTouchListener(new RVHItemClickListener(this, new RVHItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        }));

        Toast.makeText(this, "Delete: Swipe items left/right\nChange order: Long press and drag and drop", Toast.LENGTH_LONG).show();
    }

    //read setlist
    public void fillList() {
        // Only the title part of each setlist line is used. The song is found again by checking
        // Song1.txt, Song2.txt and so on until a file is missing, and comparing each file's first
        // line to the title without regard to case. Example: for the line "3%hey jude", if
        // Song5.txt starts with "hey jude", the list gets "Hey jude" and savetext2 gets "5%Hey
        // jude". A title that matches no song file is left out of both.
        try {
            String pfad2 = "/storage/emulated/0/Chordy/Setlist/Set" + titelId + ".txt";
            FileInputStream fis2 = new FileInputStream(pfad2);
            BufferedReader reader2 = new BufferedReader(new InputStreamReader(fis2));

            do {
                line = reader2.readLine();
                zaehler3++;

                // On the first pass zaehler3 is 1, which is below zaehler2 (2), so the title line
                // is skipped. After that zaehler2 stays one ahead, so every later line, and the
                // final null, gets through.
                if ((line != null) && (zaehler3 < zaehler2)) continue;
                zaehler2 = zaehler2 + 1;

                id = line;
                if (id != null) {
                    Songtitel = id.substring(id.indexOf('%') + 1, id.length());
                    id = id.substring(0, id.indexOf('%'));

                    check2 = false;
                    int i = 1;
                    String pfad;
                    // The search starts at Song1.txt and stops at the first number whose file is
                    // missing, so a song stored after a gap in the numbering is not found.
                    do {
                        pfad = "/Chordy/Song" + i + ".txt";
                        File file;
                        File folder = Environment.getExternalStorageDirectory();
                        String filePath = folder.getPath() + pfad;
                        file = new File(filePath);

                        if (file.exists()) {
                            // Compare the song's first line with the setlist title
                            try {
                                fis = new FileInputStream(filePath);
                                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

                                /* Read headline */
                                line2 = reader.readLine();
                                fis.close();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (Songtitel.equalsIgnoreCase(line2)) {

                                // Capitalises only the first character, so "hey jude" becomes "Hey
                                // jude".
                                line2 = line2.substring(0, 1).toUpperCase() + line2.substring(1);

                                list.add(line2);
                                // Stores the song number that was actually found, so an old number
                                // in the setlist is replaced when the file is rewritten.
                                savetext2 += i + "%" + line2 + "\n";

                                break;
                            } else {
                                if (!Songtitel.equalsIgnoreCase(line2)) {
                                    i = i + 1;
                                }
                            }
                        } else {
                            check2 = true;
                        }

                    } while (check2 == false);
                }
                // Stops at end of file; id is null exactly when line is.
                if ((id == null) || (line == null)) break;

            } while (true);
            // fis is the field last opened for a song file; it stays null if no song file was
            // opened.
            if (fis != null) {
                fis.close();
            }
            fis2.close();
            // The file is rewritten straight after reading, so afterwards it holds only the
            // matched songs with their current numbers.
            writeSetlist2();


        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /* Save to SD card */
    public void writeSetlist2() {
        // The setlist name becomes the first line again, followed by the collected "number%Title"
        // lines.
        save = strTitel +"\n"+ savetext2;

        FileOutputStream fOut = null;
        try {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Chordy/Setlist");

            //Create the directory if not already there. Make sure you have WRITE_EXTERNAL_STORAGE permission in menifest
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("App", "failed to create directory");
                }
            }


            File myFile = new File("/storage/emulated/0/Chordy/Setlist/Set" + titelId + ".txt");
            if (myFile.exists()) {
                // Deleting the file first and then opening it in append mode leaves it holding
                // only the new text.
                myFile.delete();
            }

            fOut = new FileOutputStream("/storage/emulated/0/Chordy/Setlist/Set" + titelId + ".txt", true);
            //Write on the stream from the buffer
            fOut.flush();
            fOut.write(save.getBytes());
            fOut.close();  //This close must be inside try{}

        } catch (Exception e) {

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Tints the back arrow with the app's text colour before the menu is inflated.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.text), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar4, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.add) {

            // Passes the name, the titles currently shown and the id to SetlistAdd2.
            Intent myIntent = new Intent(getApplicationContext(), SetlistAdd2.class);
            myIntent.putExtra("Titel", strTitel);
            myIntent.putStringArrayListExtra("CheckedItems", list);
            myIntent.putExtra("SetId", titelId);
            startActivity(myIntent);
        }
        if (id == R.id.abSave) {

            // Rebuilds the file in the list's current order. For each title shown, the file is
            // searched for the line whose part after '%' equals that title, and that whole line,
            // number included, is added to selected3. Example: list ["B", "A"] with file lines
            // "1%A" and "2%B" gives "2%B\n1%A\n".
            for (int i = 0; i < list.size(); i++) {
                selected = list.get(i) + "\n";
                try {
                    String pfad = "/storage/emulated/0/Chordy/Setlist/Set" + titelId + ".txt";
                    FileInputStream fis = new FileInputStream(pfad);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

                    /* Read headline */
                    line = reader.readLine();

                    do {
                        String line2 = line;
                        if (line != null) {

                            line = line.substring(line.indexOf('%') + 1, line.length());
                            // The newline is added so the comparison can match selected, which
                            // also ends in one.
                            line += '\n';
                            if (line.equals(selected)) {
                                // Keeps the whole original "number%Title" line, so the song number
                                // carries over.
                                selected2 = line2;
                                break;
                            } else {
                                line = reader.readLine();
                            }

                        }
                    } while (line != null);

                    fis.close();
                } catch (Exception e) {
                }
                selected3 += selected2 + "\n";
            }
            // The toast reports whether the write succeeded; the activity closes either way.
            if (writeSetlist()) {
                Toast.makeText(getApplicationContext(), "Saved.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Setlist Could Not Be Saved!", Toast.LENGTH_LONG).show();
            }
            finish();
        }
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    /**
     * Saves the current order the same way as the save menu item, then closes this screen and
     * opens SetlistStart.
     */
    public void onbtnStart(View v) {

        for (int i = 0; i < list.size(); i++) {
            selected = list.get(i) + "\n";
            try {
                String pfad = "/storage/emulated/0/Chordy/Setlist/Set" + titelId + ".txt";
                FileInputStream fis = new FileInputStream(pfad);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

                /* Read headline */
                line = reader.readLine();

                do {
                    String line2 = line;
                    if (line != null) {

                        line = line.substring(line.indexOf('%') + 1, line.length());
                        line += '\n';
                        if (line.equals(selected)) {
                            selected2 = line2;
                            break;
                        }
                        line = reader.readLine();


                    }
                } while (line != null);
                fis.close();
            } catch (Exception e) {
            }
            selected3 += selected2 + "\n";
        }
        // The result of writeSetlist is not checked, so SetlistStart opens even if saving failed.
        writeSetlist();
        finish();
        Intent myIntent = new Intent(getApplicationContext(), SetlistStart.class);
        // Name and id are joined with ¶ again, in the same form this activity received them.
        myIntent.putExtra("SetLTitle", strTitel + "¶" + titelId);
        startActivity(myIntent);
    }

    public boolean writeSetlist() {
        // The name line is followed by the lines gathered in selected3.
        save = strTitel +"\n"+ selected3;

        FileOutputStream fOut = null;
        try {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Chordy/Setlist");

            //Create the directory if not already there. Make sure you have WRITE_EXTERNAL_STORAGE permission in menifest
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("App", "failed to create directory");
                }
            }


            File myFile = new File("/storage/emulated/0/Chordy/Setlist/Set" + titelId + ".txt");
            if (myFile.exists()) {
                myFile.delete();
            }

            fOut = new FileOutputStream("/storage/emulated/0/Chordy/Setlist/Set" + titelId + ".txt", true);
            //Write on the stream from the buffer
            fOut.flush();
            fOut.write(save.getBytes());
            fOut.close();  //This close must be inside try{}
            // Returns true only if the write and the close both ran without an exception; a failed
            // mkdirs is only logged.
            return true;

        } catch (Exception e) {
            return false;
        }


    }
}
