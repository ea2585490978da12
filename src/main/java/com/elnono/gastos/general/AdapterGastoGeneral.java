package com.elnono.gastos.general;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.ExpensesGeneral;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The adapter holds the caller's list as given. Rows reflect changes to it only after the adapter
 * is notified or replaced.
 */
public class AdapterGastoGeneral extends RecyclerView.Adapter<AdapterGastoGeneral.ViewHolder> {
    //CLASE ADAPTADORA DE GASTOS
    private final ArrayList<ExpensesGeneral> arrayList;

    public AdapterGastoGeneral(ArrayList<ExpensesGeneral> arrayList) {
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //Cargar diseno
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_gasto_general, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        //Formatear numeros
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());

        //Cargar arrays en controles
        holder.tvConcepto.setText(arrayList.get(position).getConcepto());
        // Monto is stored as text and parsed as a double, so text that isn't a number throws here.
        // It is shown with the device locale's grouping, so "1234.5" becomes "1,234.5" in an
        // English locale.
        holder.tvMonto.setText(String.format("%s", formatter.format(Double.parseDouble(arrayList.get(position).getMonto()))));
        holder.tvFecha.setText(arrayList.get(position).getFecha());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    //Clase que establece los controles
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvConcepto;
        private final TextView tvMonto;
        private final TextView tvFecha;

        ViewHolder(View view) {
            super(view);

            tvConcepto = view.findViewById(R.id.tvGastoGeneralConcepto);
            tvMonto = view.findViewById(R.id.tvGastoGeneralMonto);
            tvFecha = view.findViewById(R.id.tvGastoGeneralFecha);


        }
    }
}
