/*
 * Binds each "number.flag" string to a grid cell, showing the number and a check mark when the
 * flag parses as true. The list is held by reference, not copied.
 */
package com.elnono.carton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;

import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ItemViewHolder> {

    ArrayList<String> itemList;

    public RecyclerAdapter(ArrayList<String> itemList) {
        this.itemList = itemList;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvItem;
        TextView tvItemIcon;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tvItem = itemView.findViewById(R.id.tvItem);
            tvItemIcon = itemView.findViewById(R.id.tvItemIcon);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_row, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Each entry needs a dot: the text before it is the label and the text after it is the
        // paid flag.
        String[] item = itemList.get(position).split("\\.");
        if (Boolean.parseBoolean(item[1])) {
            holder.tvItemIcon.setText("✅");
        } else {
            // The icon is cleared explicitly because a recycled holder may still show a check mark
            // from an earlier row.
            holder.tvItemIcon.setText("");
        }
        holder.tvItem.setText(item[0]);
    }

    @Override
    public int getItemCount() {

        // A null list is shown as zero cells instead of failing.
        if (itemList == null) {
            return 0;
        }
        return itemList.size();
    }
}
