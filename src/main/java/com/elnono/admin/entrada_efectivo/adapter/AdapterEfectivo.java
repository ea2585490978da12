/*
 * Lists Cash records as card_row_efectivo_dia rows showing a concept and an amount formatted for
 * the device locale. The concept and its title label are hidden together when the concept is null
 * or empty and shown otherwise. Each branch sets visibility explicitly because rows are recycled.
 * A tap on the row and a tap on the edit button both report the bound position to the same
 * ItemClickListener.
 */
package com.elnono.admin.entrada_efectivo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.Cash;
import com.elnono.system.InterfaceOnClick.ItemClickListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterEfectivo extends RecyclerView.Adapter<AdapterEfectivo.ViewHolder> {

    private final ItemClickListener itemClickListener;
    private final ArrayList<Cash> arrayList;

    public AdapterEfectivo(ArrayList<Cash> arrayList, ItemClickListener itemClickListener) {
        this.arrayList = arrayList;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public AdapterEfectivo.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_efectivo_dia, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdapterEfectivo.ViewHolder holder, int position) {

        // A locale-aware NumberFormat is taken on each bind, so a change in the device locale
        // shows up on the next bind.
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        String concept = arrayList.get(position).getConcept();

        // Null and empty concepts are handled the same way. In those cases the text is not
        // cleared, so the hidden view may still hold a concept from an earlier binding.
        if (concept != null) {
            if (concept.isEmpty()) {
                holder.tvConcept.setVisibility(View.GONE);
                holder.tvTitle.setVisibility(View.GONE);
            } else{
                // A recycled row may have hidden them for an empty concept.
                holder.tvConcept.setVisibility(View.VISIBLE);
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvConcept.setText(concept);
            }
        } else {
            holder.tvConcept.setVisibility(View.GONE);
            holder.tvTitle.setVisibility(View.GONE);

        }
        // The amount arrives as a string and is parsed to double, then grouped for the device
        // locale. For example, "1500.5" shows as "1,500.5" in en-US. A null amount throws
        // NullPointerException, and a non-numeric one throws NumberFormatException.
        holder.tvMonto.setText(nf.format(Double.parseDouble(arrayList.get(position).getMonto())));
        holder.itemView.setOnClickListener(v -> itemClickListener.OnClick(v, position));
        // The edit button and the row share one listener and one position; the listener must use
        // the view it receives to tell an edit from a plain row tap.
        holder.ibEditar.setOnClickListener(v -> {
            itemClickListener.OnClick(v, position);
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvConcept;
        final TextView tvMonto;
        final ImageButton ibEditar;
        final TextView tvTitle;

        ViewHolder(View itemView) {
            super(itemView);
            tvConcept = itemView.findViewById(R.id.tvRowEfectivoConcept);
            tvMonto = itemView.findViewById(R.id.tvRowEfectivoMonto);
            ibEditar = itemView.findViewById(R.id.ibRowEfectivoEdictar);
            tvTitle = itemView.findViewById(R.id.textViewTitleConcept);

        }
    }
}
