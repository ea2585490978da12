/*
 * Shows each finished credit as a card row: borrower names, alias, credit date, term, percentage
 * and mode text, plus the amount, instalment and net values formatted with the device locale's
 * digit grouping. The creating activity passes in both the list and a click listener. The adapter
 * reads the list by position, and each row tap forwards that position to the listener, so the
 * caller works out which credit was tapped.
 */
package com.elnono.credito.finalizados;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.CreditFinal;
import com.elnono.system.AppUtils;
import com.elnono.system.InterfaceOnClick.ItemClickListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterCreditoFinalizados extends RecyclerView.Adapter<AdapterCreditoFinalizados.ViewHolder> {

    /**
     * The constructor stores the activity's list as is, without copying it. getItemCount and every
     * bind index straight into it, so any change to it has to be reported to the adapter.
     */
    private final ArrayList<CreditFinal> arrayList;
    private final ItemClickListener itemClickListener;

    AdapterCreditoFinalizados(ArrayList<CreditFinal> arrayList, ItemClickListener itemClickListener) {
        this.arrayList = arrayList;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_creditos_finalizados, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The formatter uses the device's default locale, so digit grouping and the decimal mark
        // follow it. For example, "1500000.5" shows as "1,500,000.5" in an English locale.
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

        holder.tvNombre.setText(arrayList.get(position).getNombre());
        holder.tvApellido.setText(arrayList.get(position).getApellido());
        // The alias is wrapped in parentheses, so "Pepe" displays as "(Pepe)".
        holder.tvApodo.setText(String.format("(%s)", arrayList.get(position).getApodo()));
        holder.tvFecha.setText(arrayList.get(position).getFechaCredito());
        // Amounts arrive as strings. Double.parseDouble throws on null or non-numeric text.
        holder.tvMonto.setText(String.format("%s", nf.format(Double.parseDouble(arrayList.get(position).getMonto()))));
        holder.tvTiempo.setText(arrayList.get(position).getTiempo());
        holder.tvPorcentaje.setText(arrayList.get(position).getPorcentaje());
        holder.tvCuota.setText(String.format("%s", nf.format(Double.parseDouble(arrayList.get(position).getCuota()))));
        holder.tvNeto.setText(String.format("%s", nf.format(Double.parseDouble(arrayList.get(position).getMonto_neto()))));

        // The listener gets the position this holder was bound at; the activity uses it to index
        // its own copy of the same list.
        holder.itemView.setOnClickListener(view -> itemClickListener.OnClick(view, position));

        // The mode value is read from the field directly and turned into display text by
        // AppUtils.getModalidad.
        holder.tvModalidad.setText(AppUtils.getModalidad(arrayList.get(position).modalidad));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * The holder finds the ten TextViews once per inflated row view, so rebinding a recycled row
     * reuses them instead of searching the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvNombre, tvApellido, tvApodo, tvFecha, tvMonto, tvTiempo,tvPorcentaje, tvCuota, tvNeto,tvModalidad;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNombre = itemView.findViewById(R.id.textViewCreFinNombre);
            tvApellido = itemView.findViewById(R.id.textViewCreFinApellido);
            tvApodo = itemView.findViewById(R.id.textViewCreFinApodo);
            tvFecha = itemView.findViewById(R.id.textViewCreFinFecha);
            tvMonto = itemView.findViewById(R.id.textViewCreFinMonto);
            tvTiempo = itemView.findViewById(R.id.textViewCreFinTiempo);
            tvPorcentaje = itemView.findViewById(R.id.textViewCreFinPorcentaje);
            tvCuota = itemView.findViewById(R.id.textViewCreFinCuota);
            tvNeto = itemView.findViewById(R.id.textViewCreFinNeto);
            tvModalidad = itemView.findViewById(R.id.textViewCreFinModalidad);
        }
    }
}
