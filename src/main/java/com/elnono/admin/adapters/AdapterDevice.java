/*
 * Binds a list of ModelLocalization entries to card_row_device rows in a RecyclerView.
 * onCreateViewHolder inflates a row and ViewHolder looks up its name, date and delete-icon views
 * once. onBindViewHolder then fills those views from the entry at the given position. The row and
 * the icon both report the same position to one ItemClickListener, so the listener tells them
 * apart by the view it receives.
 */
package com.elnono.admin.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.firebase.ModelLocalization;
import com.elnono.system.InterfaceOnClick.ItemClickListener;

import java.util.ArrayList;

public class AdapterDevice extends RecyclerView.Adapter<AdapterDevice.ViewHolder> {


    private final ItemClickListener itemClickListener;
    private ArrayList<ModelLocalization> arrayList;

    public AdapterDevice(ArrayList<ModelLocalization> arrayList, ItemClickListener itemClickListener) {
        this.arrayList = arrayList;
        this.itemClickListener = itemClickListener;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNameDevice, tvIdDevice;
        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);

            tvNameDevice = itemView.findViewById(R.id.tvRowDeviceNombre);
            tvIdDevice = itemView.findViewById(R.id.tvRowDeviceAddress);
            imageView = itemView.findViewById(R.id.imageViewDeleteDevice);
        }
    }

    @Override
    public AdapterDevice.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_row_device, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdapterDevice.ViewHolder holder, int position) {
        holder.tvNameDevice.setText(arrayList.get(position).getNameDevice());
        // The insertion date goes into the view whose id names an address, after a fixed Spanish
        // label; String.format uses the default locale.
        holder.tvIdDevice.setText(String.format("Conectado : %s", arrayList.get(position).getDateInsert()));
        // The position is captured when the row is bound, so it indexes the list only until the
        // row is rebound.
        holder.itemView.setOnClickListener(view -> itemClickListener.OnClick(view, position));

        // The icon is made visible on every bind.
        holder.imageView.setVisibility(View.VISIBLE);
        holder.imageView.setOnClickListener(v -> {
            itemClickListener.OnClick(v, position);
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

}
