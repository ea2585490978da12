/*
 * Binds each payment history entry into a card row showing the amount paid, the remaining balance
 * and the date. Long presses are forwarded, with the row's position, to a listener supplied by the
 * activity, and the listener's return value decides whether the press is consumed.
 */
package com.elnono.abono_historial.cliente.listar_abonos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.ListPayHistory;
import com.elnono.system.InterfaceOnClick.ItemOnLongClickListener;

import java.util.ArrayList;

public class AdapterListaAbonoHistorial extends RecyclerView.Adapter<AdapterListaAbonoHistorial.ViewHolder> {
    /**
     * Held as given, not copied; getItemCount and onBindViewHolder both read this same list.
     */
    private final ArrayList<ListPayHistory> arrayList;
    private final ItemOnLongClickListener itemClickListener;

    AdapterListaAbonoHistorial(@NonNull ArrayList<ListPayHistory> arrayList, ItemOnLongClickListener itemClickListener) {
        this.arrayList = arrayList;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_historial_abonos, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvAbono.setText(arrayList.get(position).getAbonado());
        holder.tvSaldo.setText(arrayList.get(position).getSaldo());
        holder.tvFecha.setText(arrayList.get(position).getFechaAbono());

        // Captures the position at bind time and hands it to the listener, whose boolean becomes
        // the long-click result.
        holder.itemView.setOnLongClickListener(view -> itemClickListener.OnLongClick(view, position));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder at creation, so binding only needs to set text.
         */
        final TextView tvAbono, tvFecha, tvSaldo;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAbono = itemView.findViewById(R.id.tvRowHisAboAbono);
            tvFecha = itemView.findViewById(R.id.tvRowHisAboFecha);
            tvSaldo = itemView.findViewById(R.id.tvRowHisAboSaldo);
        }
    }
}
