/*
 * Shows a list of ThemeModel entries in a RecyclerView, with one list_row_theme row per entry.
 * Each bound row passes its model to the row's ThemeView. Taps go to the supplied
 * ItemClickListener with the row's position, so the caller decides what choosing a theme does.
 */
package com.elnono.theme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.system.InterfaceOnClick.ItemClickListener;
import com.elnono.theme.ThemeModel;
import com.elnono.theme.ThemeView;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {
    /**
     * The constructor keeps this reference as given, and getItemCount and onBindViewHolder read it
     * directly, so callers that change the list must notify the adapter.
     */
    private final List<ThemeModel> themeList;
    private final ItemClickListener clickListener;

    public ThemeAdapter(List<ThemeModel> themeList, ItemClickListener clickListener) {
        this.themeList = themeList;
        this.clickListener = clickListener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_theme, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ThemeModel model = themeList.get(position);
        holder.themeView.setTheme(model);
        // The click listener is set again on every bind, so a recycled row reports the position it
        // was last bound with.
        holder.itemView.setOnClickListener((v) -> clickListener.OnClick(v, position));
    }

    @Override
    public int getItemCount() {
        return this.themeList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final ThemeView themeView;

        private ViewHolder(View view) {
            super(view);
            // The ThemeView is looked up once per holder, not on every bind.
            themeView = view.findViewById(R.id.themeView);
        }
    }
}
