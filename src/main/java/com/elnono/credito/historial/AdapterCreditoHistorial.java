/*
 * Shows a list of credit records as rows built from the card_row_credito_dia layout, one row per
 * CreditDay. The list comes in through the constructor and is read by position in
 * onBindViewHolder, while ViewHolder looks up each row's views once so later binds only set text
 * and visibility. Money fields are parsed as numbers and shown in the device locale's number
 * format.
 */
package com.elnono.credito.historial;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.CreditDay;
import com.elnono.system.AppUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterCreditoHistorial extends RecyclerView.Adapter<AdapterCreditoHistorial.ViewHolder> {
    /**
     * The constructor stores the caller's list reference as is, so getItemCount and each bind read
     * whatever that list holds at the time.
     */
    private final ArrayList<CreditDay> arrayList;

    @NonNull
    @Override
    public AdapterCreditoHistorial.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View adapter = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_credito_dia, parent, false);
        return new AdapterCreditoHistorial.ViewHolder(adapter);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterCreditoHistorial.ViewHolder holder, int position) {
        // The formatter uses the default locale's grouping and decimal marks, so a monto of
        // "1500.5" becomes "1,500.5" under an English locale and "1.500,5" under a German one.
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        holder.tvNombre.setText(arrayList.get(position).getNombre());
        holder.tvApellido.setText(arrayList.get(position).getApellido());
        // getMonto must hold a numeric string; anything else makes parseDouble throw while binding.
        holder.tvMonto.setText(formatter.format(Double.parseDouble(arrayList.get(position).getMonto())));
        holder.tvTiempo.setText(arrayList.get(position).getTiempo());
        holder.tvPorcentaje.setText(arrayList.get(position).getPorcentaje());
        holder.tvFecha.setText(arrayList.get(position).getFechaDia());
        holder.tvApodo.setText("(" + arrayList.get(position).getApodo() + ")");
        // The row layout has an edit button, and it is hidden on every bind, so none of these rows
        // ever shows it.
        holder.ibEditar.setVisibility(View.GONE);
        holder.tvModalidad.setText(AppUtils.getModalidad(arrayList.get(position).getModalidad()));

        // An initial payment of exactly the string "0" hides the amount and its sign, and any
        // other value is parsed and formatted like monto. INVISIBLE keeps their space in the row
        // so the layout does not shift.
        String abonoInicial = arrayList.get(position).getAbonoInicial();
        if (abonoInicial.equals("0")) {
            holder.tvAbono.setVisibility(View.INVISIBLE);
            holder.tvSigno.setVisibility(View.INVISIBLE);
        } else {
            holder.tvAbono.setVisibility(View.VISIBLE);
            holder.tvSigno.setVisibility(View.VISIBLE);
            holder.tvAbono.setText(formatter.format(Double.parseDouble(abonoInicial)));
        }

        // Both branches set visibility because recycled holders keep the state of the row they
        // showed before. An empty apodo hides the nickname view entirely, after it was given the
        // text "()".
        if (arrayList.get(position).getApodo().isEmpty()) {
            holder.tvApodo.setVisibility(View.GONE);
        } else {
            holder.tvApodo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Holds direct references to the row's views, found once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvNombre, tvApellido, tvApodo, tvMonto, tvTiempo, tvPorcentaje, tvAbono, tvFecha, tvSigno, tvModalidad;
        private final ImageButton ibEditar;

        ViewHolder(View itemView) {
            super(itemView);
            tvNombre = itemView.findViewById(R.id.tvRowVentaDiaNombre);
            tvApellido = itemView.findViewById(R.id.tvRowVentaDiaApellido);
            tvApodo = itemView.findViewById(R.id.tvCreditoDiaApodo);
            tvMonto = itemView.findViewById(R.id.tvRowVentaDiaMonto);
            tvTiempo = itemView.findViewById(R.id.tvRowVentaDiaTiempo);
            tvPorcentaje = itemView.findViewById(R.id.tvRowVentaDiaPorcentaje);
            ibEditar = itemView.findViewById(R.id.ibRowVentaDiaEditar);
            tvAbono = itemView.findViewById(R.id.tvRowVentaAbono);
            tvFecha = itemView.findViewById(R.id.tvRowVentaFecha);
            tvSigno = itemView.findViewById(R.id.textViewSigno);
            tvModalidad = itemView.findViewById(R.id.tvRowVendaDiaModalidad);
        }
    }

    AdapterCreditoHistorial(ArrayList<CreditDay> arrayList) {
        this.arrayList = arrayList;
    }
}
