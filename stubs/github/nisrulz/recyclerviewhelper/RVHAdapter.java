// Stand-in for the recyclerviewhelper library, which no registry here serves: the adapter that the touch callback moves and removes items in.
package github.nisrulz.recyclerviewhelper;

public interface RVHAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position, int direction);
}
