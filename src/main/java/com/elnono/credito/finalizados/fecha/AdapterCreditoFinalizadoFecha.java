/*
 * Binds finished credits for a chosen date into the card_row_creditos_finalizados layout. It shows
 * names, alias, credit date, term, percentage, mode text, and locale-formatted amount, instalment
 * and net values. It keeps only the list given by the creating activity and sets no click
 * listener, so its rows are display-only.
 */
package com.elnono.credito.finalizados.fecha;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.CreditFinal;
import com.elnono.system.AppUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterCreditoFinalizadoFecha extends RecyclerView.Adapter<AdapterCreditoFinalizadoFecha.ViewHolder> {

    /**
     * The constructor stores the activity's list as is, without copying it; the item count and
     * every bind read it by position.
     */
    private final ArrayList<CreditFinal> arrayList;

    AdapterCreditoFinalizadoFecha(ArrayList<CreditFinal> arrayList) {
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_creditos_finalizados, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The formatter uses the device's default locale for grouping and the decimal mark, so
        // "2500.5" shows as "2,500.5" in an English locale.
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

        holder.tvNombre.setText(arrayList.get(position).getNombre());
        holder.tvApellido.setText(arrayList.get(position).getApellido());
        // The alias is shown in parentheses, so "Pepe" becomes "(Pepe)".
        holder.tvApodo.setText(String.format("(%s)", arrayList.get(position).getApodo()));
        holder.tvFecha.setText(arrayList.get(position).getFechaCredito());
        // Double.parseDouble throws on null or non-numeric amount strings.
        holder.tvMonto.setText(String.format("%s", nf.format(Double.parseDouble(arrayList.get(position).getMonto()))));
        holder.tvTiempo.setText(arrayList.get(position).getTiempo());
        holder.tvPorcentaje.setText(arrayList.get(position).getPorcentaje());
        holder.tvCuota.setText(String.format("%s", nf.format(Double.parseDouble(arrayList.get(position).getCuota()))));
        holder.tvNeto.setText(String.format("%s", nf.format(Double.parseDouble(arrayList.get(position).getMonto_neto()))));

        // The mode value comes from its getter and is mapped to display text by
        // AppUtils.getModalidad.
        holder.tvModalidad.setText(AppUtils.getModalidad(arrayList.get(position).getModalidad()));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * The holder looks up the ten TextViews by id once per inflated row, so binds reuse them; the
     * ids come from the same card layout inflated above.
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
