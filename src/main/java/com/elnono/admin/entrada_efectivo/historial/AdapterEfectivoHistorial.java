/*
 * Binds cash-history entries to card rows that show the concept, the amount in local currency
 * format and the date, with one edit button per row. The adapter keeps the list reference it was
 * given, so the activity's click handler indexes the same list by the reported position. Each
 * button click is forwarded to the supplied ItemClickListener with the row's position.
 */
package com.elnono.admin.entrada_efectivo.historial;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.CashHistory;
import com.elnono.system.InterfaceOnClick.ItemClickListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterEfectivoHistorial extends RecyclerView.Adapter<AdapterEfectivoHistorial.ViewHolder> {

    private final ArrayList<CashHistory> arrayList;
    private final ItemClickListener itemClickListener;

    AdapterEfectivoHistorial(ArrayList<CashHistory> list, ItemClickListener itemClickListener) {
        arrayList = list;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_efectivo_historial, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // formato de cantidades con el formato monetario del sistema
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        String concept = arrayList.get(position).getConcept();
        // A null or empty concept hides the view; because rows are recycled, the other branch has
        // to set VISIBLE again after an earlier binding may have hidden it.
        if (concept != null) {
            if (concept.isEmpty()) {
                holder.tvConcept.setVisibility(View.GONE);
            } else {
                holder.tvConcept.setVisibility(View.VISIBLE);
                holder.tvConcept.setText("Concepto : " + concept);
            }
        } else {
            holder.tvConcept.setVisibility(View.GONE);
        }
        // The amount string must parse as a double or binding throws.
        holder.tvMonto.setText(format.format(Double.parseDouble(arrayList.get(position).getMonto())));
        // The lambda captures the position at bind time; it is rebuilt on every bind, so a
        // recycled holder reports its current row.
        holder.imButton.setOnClickListener(view -> itemClickListener.OnClick(view, position));
        holder.tvFecha.setText(arrayList.get(position).getFecha());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Holds the row's four views, looked up once per inflated card so each bind avoids repeated
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvConcept;
        final TextView tvMonto;
        final TextView tvFecha;
        final ImageButton imButton;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvConcept = itemView.findViewById(R.id.tvRowEfectivoHistorialConcept);
            tvMonto = itemView.findViewById(R.id.tvRowEfectivoHistorialMonto);
            tvFecha = itemView.findViewById(R.id.tvRowEfectivoHistorialFecha);
            imButton = itemView.findViewById(R.id.ibRowEfectivoHidEdictar);
        }
    }
}
