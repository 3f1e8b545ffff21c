/*
 * Checks the setlists screen. Each Setlist/SetN.txt file shows as one row named by its first line,
 * and the txtleer text shows only when there are no setlists.
 */
package com.myapp.cedric.chordylite;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class MainActivityTest extends ChordyTest {

    @Test
    public void startShowsTheSetlistsScreen() throws Exception {
        write("Setlist/Set1.txt", "gig", "1%Wonderwall");
        write("Setlist/Set2.txt", "Rehearsal");

        MainActivity main = start(MainActivity.class, new Intent());

        assertEquals("Setlists", main.getSupportActionBar().getTitle());
        ListView lvSetlist = main.findViewById(R.id.lvSetlist);
        assertEquals(2, lvSetlist.getCount());
        // The file's first line is "gig" but the row reads "Gig", so names are shown with a
        // capital first letter, and the song lines after the name add no rows.
        assertEquals("Gig", lvSetlist.getItemAtPosition(0));
        assertEquals("Rehearsal", lvSetlist.getItemAtPosition(1));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txtleer).getVisibility());
    }

    @Test
    public void withoutSetlistsTheEmptyTextShows() {
        MainActivity main = start(MainActivity.class, new Intent());

        assertEquals(0, ((ListView) main.findViewById(R.id.lvSetlist)).getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtleer).getVisibility());
    }
}
