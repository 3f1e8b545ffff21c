/*
 * Shows a list of strings as rows in a RecyclerView and applies drag and swipe gestures reported
 * through the helper interface to that list. It keeps the caller's list object, so reorders and
 * removals change the caller's list too, and each change is reported to the view so the rows
 * follow.
 */
package com.myapp.cedric.chordylite;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import github.nisrulz.recyclerviewhelper.RVHAdapter;

import java.util.ArrayList;

public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RVHAdapter {

    ArrayList<String> list;

    public MyAdapter(ArrayList<String> list) {
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_listview, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass just holds the
        // inflated row.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Remove then insert shifts the items between: moving 0 to 2 in [a,b,c] gives [b,c] and
        // then [b,c,a].
        list.add(toPosition, list.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position, int direction) {
        // Removes the swiped row whatever the direction.
        list.remove(position);
        notifyItemRemoved(position);
    }
}
