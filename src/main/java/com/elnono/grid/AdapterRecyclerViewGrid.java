/*
 * Binds a list of strings to a RecyclerView, one inflated grid_item cell per string, and each
 * cell's TextView shows the string at its position. getItemCount and onBindViewHolder both read
 * the same list, so the list must not shrink between a count and a bind.
 */
package com.elnono.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;

import java.util.ArrayList;

/**
 * Una celda numerada por cada texto de la lista.
 */
public class AdapterRecyclerViewGrid extends RecyclerView.Adapter<AdapterRecyclerViewGrid.ViewHolder> {

    /**
     * The constructor keeps the caller's list itself, so later edits to it show up only after the
     * adapter is notified.
     */
    private final ArrayList<String> items;

    public AdapterRecyclerViewGrid(ArrayList<String> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the cell itself when it lays it
        // out.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvItem.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder, so binding a recycled cell needs no view search.
         */
        final TextView tvItem;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvItem = itemView.findViewById(R.id.textViewGridItem);
        }
    }
}
