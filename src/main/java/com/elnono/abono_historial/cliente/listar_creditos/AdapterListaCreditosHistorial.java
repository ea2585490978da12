/*
 * Shows a list of credit history records as card rows, one per list entry. Each row gets the
 * record's amounts, date, term, percentage and payment mode, plus a status label worked out from
 * the record's numeric state. A tap on any part of a row goes to the ItemClickListener with that
 * row's position. The adapter keeps the list reference it is given, so the caller owns the list.
 */
package com.elnono.abono_historial.cliente.listar_creditos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.CreditHistory;
import com.elnono.system.AppUtils;
import com.elnono.system.InterfaceOnClick.ItemClickListener;

import java.util.ArrayList;

public class AdapterListaCreditosHistorial extends RecyclerView.Adapter<AdapterListaCreditosHistorial.ViewHolder> {

    private final ArrayList<CreditHistory> arrayList;
    private final ItemClickListener itemClickListener;


    AdapterListaCreditosHistorial(ArrayList<CreditHistory> arrayList, ItemClickListener itemClickListener) {
        this.arrayList = arrayList;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_historial_abono_creditos, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int estatus;
        String message;

        // Monto, dates, percentage and the money fields are shown exactly as the model returns
        // them, with no number formatting.
        holder.tvMonto.setText(arrayList.get(position).getMonto());
        holder.tvFecha.setText(arrayList.get(position).getFechaCredito());
        holder.tvTiempo.setText(arrayList.get(position).getTiempo());
        holder.tvPorcentaje.setText(arrayList.get(position).getPorcentaje());

        holder.tvTotalPagar.setText(arrayList.get(position).getMontoNeto());
        holder.tvAbonado.setText(arrayList.get(position).getAbonado());
        holder.tvSaldoPendiente.setText(arrayList.get(position).getSaldoPendiente());
        holder.tvModalidad.setText(AppUtils.getModalidad(arrayList.get(position).getModalidad()));

        // getEstado must hold an integer string, or parseInt throws during binding. The mapping is
        // 0 to "Inactivo" and 1 to "Activo". Any other value, for example 2 or -1, becomes
        // "Terminado".
        estatus = Integer.parseInt(arrayList.get(position).getEstado());
        if (estatus == 0) {
            message = "Inactivo";
        } else if (estatus == 1) {
            message = "Activo";
        } else {
            message = "Terminado";
        }
        holder.tvEstatus.setText(message);

        // The position is captured at bind time. The listener receives the tapped row view and
        // that index into the list.
        holder.itemView.setOnClickListener(v -> itemClickListener.OnClick(v,

                position));
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor, read live on each call.
        return arrayList.size();
    }

    /**
     * Looks up the nine TextViews once per inflated row, so that binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvMonto, tvFecha, tvTiempo, tvPorcentaje;
        final TextView tvTotalPagar, tvAbonado, tvSaldoPendiente, tvEstatus;
        final TextView tvModalidad;

        ViewHolder(View itemView) {
            super(itemView);
            tvMonto = itemView.findViewById(R.id.tvRowHisCreMonto);
            tvFecha = itemView.findViewById(R.id.tvRowHisCreFechaCredito);
            tvTiempo = itemView.findViewById(R.id.tvRowHisCreTiempoCredito);
            tvPorcentaje = itemView.findViewById(R.id.tvRowHisCrePorcentaje);

            tvTotalPagar = itemView.findViewById(R.id.tvRowHisCreTotalPagar);
            tvAbonado = itemView.findViewById(R.id.tvRowHisCreTotalAbonado);
            tvSaldoPendiente = itemView.findViewById(R.id.tvRowHisCreSaldoPendiente);
            tvEstatus = itemView.findViewById(R.id.tvRowHisCreEstatus);
            tvModalidad=itemView.findViewById(R.id.tvRowHisCreModalidad);
        }

    }
}
