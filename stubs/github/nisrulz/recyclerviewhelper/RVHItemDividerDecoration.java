// Stand-in for the recyclerviewhelper library, which no registry here serves: a line between the items.
package github.nisrulz.recyclerviewhelper;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

public class RVHItemDividerDecoration extends DividerItemDecoration {

    public RVHItemDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
