/*
 * Shows the day's payments as card rows, one per PaymentHistory entry. Each row shows the client's
 * full name and five money amounts formatted with the device locale's NumberFormat, plus the
 * payment mode text. Only the row's print button reacts to taps; it passes the view and position
 * to the ItemClickListener, which the activity uses to look up the payment id.
 */
package com.elnono.abono_historial.fecha;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.PaymentHistory;
import com.elnono.system.AppUtils;
import com.elnono.system.InterfaceOnClick.ItemClickListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterHisAboFecha extends RecyclerView.Adapter<AdapterHisAboFecha.ViewHolder> {

    private final ArrayList<PaymentHistory> arrayList;
    private final ItemClickListener clickListener;

    AdapterHisAboFecha(ArrayList<PaymentHistory> arrayList, ItemClickListener clickListener) {
        this.arrayList = arrayList;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_abo_his_fecha, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Full name is nombre and apellido joined by one space.
        String nombreCompleto = arrayList.get(position).getNombre() + " " + arrayList.get(position).getApellido();
        // The default-locale number format is created on each bind. It groups digits and keeps at
        // most three decimals, so 1500.5 shows as "1,500.5" in a US locale and "1.500,5" in a
        // Spanish one.
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());

        holder.tvNombre.setText(nombreCompleto);
        // Each amount must be a numeric string, or parseDouble throws during binding.
        holder.tvMontoCredito.setText(format.format(Double.parseDouble(arrayList.get(position).getPrestado())));
        holder.tvMontoPagar.setText(format.format(Double.parseDouble(arrayList.get(position).getTotalPagar())));
        holder.tvCuota.setText(format.format(Double.parseDouble(arrayList.get(position).getCuota())));
        holder.tvAbono.setText(format.format(Double.parseDouble(arrayList.get(position).getAbonado())));
        holder.tvSaldoPendiente.setText(format.format(Double.parseDouble(arrayList.get(position).getSaldoPendiente())));
        // The mode value is turned into display text through AppUtils.getModalidad, the same call
        // the credit history adapter uses.
        holder.tvModalidad.setText(AppUtils.getModalidad(arrayList.get(position).getModalidad()));

        // Only the print button is clickable, not the whole row. The position captured at bind
        // time is passed on to the listener.
        holder.ibPrint.setOnClickListener(v -> clickListener.OnClick(v, position));

    }

    @Override
    public int getItemCount() {
        // The count follows the list given to the constructor, which the adapter holds by
        // reference.
        return arrayList.size();
    }


    /**
     * Finds the six TextViews, the print button and the mode label once per inflated row, for
     * reuse on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvNombre, tvMontoCredito, tvMontoPagar, tvCuota, tvAbono, tvSaldoPendiente;
        ImageButton ibPrint;
        TextView tvModalidad;


        ViewHolder(View itemView) {
            super(itemView);
            tvNombre = itemView.findViewById(R.id.tvRowAboHisCliente);
            tvMontoCredito = itemView.findViewById(R.id.tvRowAboHisCredito);
            tvMontoPagar = itemView.findViewById(R.id.tvRowAboHisPagar);
            tvCuota = itemView.findViewById(R.id.tvRowAboHisCuota);
            tvAbono = itemView.findViewById(R.id.tvRowAboHisAbono);
            tvSaldoPendiente = itemView.findViewById(R.id.tvRowAboHisSaldoPendiente);
            ibPrint = itemView.findViewById(R.id.imageButtonPrint);
            tvModalidad=itemView.findViewById(R.id.tvRowAboHisModalidad);
        }

    }
}
