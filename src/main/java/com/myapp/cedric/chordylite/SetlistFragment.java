/*
 * Shows the saved setlists and handles opening, creating and deleting them. Each setlist lives in
 * Chordy/Setlist/Set<n>.txt with its title on the first line, and the row at position i stands for
 * n = i + 1. Deleting removes one file, then rename shifts every higher number down by one and
 * re-attaches the fragment to rebuild the list. Adding first counts the files with getAnzahl;
 * below the limit a name dialog starts SetlistAdd2 with the next number, otherwise an upgrade
 * dialog opens.
 */
package com.myapp.cedric.chordylite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SetlistFragment extends Fragment {


    ListView lvSetlist;
    ArrayList<String> list;
    ArrayAdapter<String> adapter;
    /**
     * Number of the file just deleted; rename starts shifting from here.
     */
    Integer deleteId;
    String etAddText = "";
    String line = "";
    /**
     * Set by getAnzahl and read right after it in onOptionsItemSelected to choose which dialog to
     * show.
     */
    int total = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_setlist, container, false);
        ((MainActivity) getActivity()).setActionBarTitle("Setlists");
        // Needed for onCreateOptionsMenu below to be called for this fragment.
        setHasOptionsMenu(true);

        TextView txtleer = v.findViewById(R.id.txtleer);

        list = new ArrayList<String>();

        lvSetlist = v.findViewById(R.id.lvSetlist);



        ListeFuellen();



        if (list.size() == 0) {
            txtleer.setVisibility(View.VISIBLE);
        } else {
            txtleer.setVisibility(View.INVISIBLE);
        }
        // The adapter wraps the list ListeFuellen just filled, so rows keep the order in which the
        // files were read.
        adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.custom_listview, list);
        lvSetlist.setAdapter(adapter);
        adapter.notifyDataSetChanged();



        lvSetlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                String strSetTitel = lvSetlist.getItemAtPosition(i).toString();
                // ArrayAdapter returns a row's position as its id, so asking for position i + 1
                // yields the 1-based file number: the row at position 0 gives "1" for Set1.txt.
                String strId = String.valueOf(lvSetlist.getItemIdAtPosition(i + 1));


                Intent intent = new Intent(getActivity(), ShowSetlist.class);
                // Title and number travel as one extra joined by a pilcrow; the receiving screen
                // splits on that character.
                intent.putExtra("SetlistTitel", strSetTitel + "\u00b6" + strId);
                startActivity(intent);


            }
        });





        lvSetlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {

                final String strTitel = lvSetlist.getItemAtPosition(position).toString();


                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                adb.setTitle("Delete");
                adb.setMessage("Are you sure you want to delete the song '" + strTitel + "'?");
                adb.setPositiveButton("Yes", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {

                        String strTitel = lvSetlist.getItemAtPosition(position).toString();
                        // Same i + 1 mapping as the click handler, looked up again when Yes is
                        // pressed.
                        String strId = String.valueOf(lvSetlist.getItemIdAtPosition(position + 1));

                        deleteId = Integer.valueOf(strId);

                        String pfad = "/Chordy/Setlist/Set" + strId + ".txt";

                        File folder = Environment.getExternalStorageDirectory();
                        String loc = folder.getPath() + pfad;

                        File myFile = new File(loc);

                        if (myFile.exists()) {
                            myFile.delete();
                        }


                        // Runs after the delete so the shift fills the freed number; rename also
                        // rebuilds the fragment, which reloads the list without the removed
                        // setlist.
                        rename();

                        Toast.makeText(getActivity(), "'" + strTitel + "' Has Been Deleted.", Toast.LENGTH_LONG).show();


                    }
                });
                adb.setNegativeButton("Cancel", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {

                    }
                });
                adb.show();

                return true;
            }
        });


        return v;
    }


    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        getActivity().getMenuInflater().inflate(R.menu.actionbar_setlist, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == R.id.add) {

            // Refreshes total from the folder first; the two checks below cover every int value,
            // so exactly one dialog opens.
            getAnzahl();

            if (total < 2) {


                final EditText etAdd = new EditText(getActivity());
                etAdd.setHint("Name..");
                etAdd.setSingleLine(true);
                int maxLength = 30;
                etAdd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                etAdd.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                etAdd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                adb.setView(etAdd);
                adb.setTitle("Add New Setlist");
                adb.setMessage("");
                adb.setPositiveButton("Add", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {

                        etAddText = etAdd.getText().toString();

                        // matches("") is true only for empty text; contains compares exactly,
                        // including case, against titles whose first letter ListeFuellen
                        // upper-cased, so "rock" is not caught as a copy of "Rock".
                        if (etAddText.matches("") || list.contains(etAddText)){

                            Toast.makeText(getActivity(), "Please Enter Or Change Name!", Toast.LENGTH_LONG).show();

                        } else {


                            Intent intent = new Intent(getActivity(), SetlistAdd2.class);
                            intent.putExtra("Titel", etAddText);
                            // An empty list means no song starts checked in SetlistAdd2.
                            intent.putStringArrayListExtra("CheckedItems", new ArrayList<String>());
                            // The new setlist takes the number after the last row, so two rows
                            // give SetId "3" and the file numbers stay contiguous.
                            intent.putExtra("SetId", String.valueOf(list.size() + 1));
                            startActivity(intent);
                        }
                    }
                });                
                adb.setNegativeButton("Cancel", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {

                    }
                });                
                adb.show();
            }


            if (total > 1) {

                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                adb.setTitle("Upgrade");
                adb.setMessage("You have reached your limit of 3 free setlists.\nIf you want to save more setlists, you need to upgrade the app.");
                adb.setPositiveButton("Upgrade", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {

                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.chordy");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);

                    }
                });
                adb.setNegativeButton("Cancel", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {

                    }
                });
                adb.show();
            }

        }

        return true;
    }



    /**
     * Creates the setlist folder if needed, then loads titles by counting, as SetlistAdd2 does:
     * the k-th listed name containing ".txt" makes it read Set<k>.txt. Once one such name has been
     * seen, each later entry opens Set<zaehler>.txt with the current count.
     */
    public void ListeFuellen() {

        try {

            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Chordy/Setlist");
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("App", "failed to create directory");
                }
            }

        } catch (Exception e) {
        }




        try {


            File folder = new File("/storage/emulated/0/Chordy/Setlist");
            // If the folder cannot be listed, list() returns null and the resulting exception ends
            // loading and appears in the toast below.
            String[] dateien = folder.list();

            int zaehler = 0;

            for (int i = 0; i < dateien.length; i++) {

                if (dateien[i].contains(".txt")) {
                    zaehler++;
                }

                if (zaehler > 0) {

                    String pfad = "/storage/emulated/0/Chordy/Setlist/Set" + zaehler + ".txt";

                    FileInputStream fis = new FileInputStream(pfad);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

                    line = reader.readLine();

                    if (line != null) {

                        // Upper-cases the first letter; an empty first line makes charAt throw,
                        // which stops loading the remaining files.
                        line = String.valueOf(line.charAt(0)).toUpperCase() + line.substring(1, line.length());
                        list.add(line);

                    }


                    fis.close();
                }


            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "" + e, Toast.LENGTH_LONG).show();
        }
    }






    /**
     * Closes the gap left by a delete by renaming Set<i+1>.txt to Set<i>.txt for i from deleteId
     * up to the remaining name count plus one. The i++ and i-- inside the body only build the two
     * names, so each pass still advances i by one. Example: after deleting Set2 from Set1..Set3
     * two names remain, so i runs 2 and 3; Set3 becomes Set2, and renaming the absent Set4 returns
     * false and changes nothing.
     */
    public void rename() {

        File folder = new File("/storage/emulated/0/Chordy/Setlist");
        String[] dateien = folder.list();

        for (int i = deleteId; i < dateien.length + 2; i++) {

            i++;

            try {
                String pfad = "/storage/emulated/0/Chordy/Setlist/Set" + i + ".txt";
                i--;
                String newPfad = "/storage/emulated/0/Chordy/Setlist/Set" + i + ".txt";


                File oldfile = new File(pfad);
                File newfile = new File(newPfad);

                oldfile.renameTo(newfile);

            } catch (Exception e) {
            }
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Detaching and re-attaching runs onCreateView again, which rebuilds list from the renamed
        // files.
        ft.detach(this).attach(this).commit();
    }


    /**
     * Counts names containing ".txt" starting at index 1, so whatever name list() returns first is
     * never counted. Relies on the folder existing, which ListeFuellen ensures when the view is
     * created.
     */
    public void getAnzahl() {

        File folder = new File("/storage/emulated/0/Chordy/Setlist");
        String[] dateien = folder.list();

        total = 0;

        for (int i = 1; i < dateien.length; i++) {

            if (dateien[i].contains(".txt")) {
                total++;
            }
        }
    }


}
