/*
 * Binds a list of ModelMultas to card rows, one row per element, and formats amounts with the
 * device locale. The adapter keeps the caller's list object itself, so getItemCount and each bind
 * read its current contents. The edit icon of each row calls the ItemClickListener with the icon
 * view and the row position, and the caller decides what to do by checking the view id. A row
 * whose data fails to parse is hidden rather than shown half filled.
 */
package com.elnono.multas.listar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.multas.ModelMultas;
import com.elnono.system.AppUtils;
import com.elnono.system.InterfaceOnClick.ItemClickListener;

import org.jetbrains.annotations.NotNull;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterMultas extends RecyclerView.Adapter<AdapterMultas.ViewHolder> {

    /**
     * Receives the edit icon and the bind-time position; no other view in the row calls it.
     */
    private final ItemClickListener clickListener;
    private ArrayList<ModelMultas> arrayList;

    public AdapterMultas(ArrayList<ModelMultas> arrayList, ItemClickListener clickListener) {
        this.arrayList = arrayList;
        this.clickListener = clickListener;
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so that the root's layout params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_multas, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder holder, int position) {

        // Any parse failure stops binding the rest of this row, and the row is then hidden so it
        // doesn't show the text of the row this holder showed before.
        try {
            // Holders are reused, so a row hidden by an earlier failed bind must be made visible
            // again here.
            holder.itemView.setVisibility(View.VISIBLE);

            NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
            // tiempo arrives as text; a non-numeric value throws here, before any view of the row
            // is set, and the row is then hidden.
            int tiempo = Integer.parseInt(arrayList.get(position).getTiempo());
            int modalidad = arrayList.get(position).getModalidad();

            holder.tvNombre.setText(arrayList.get(position).getNombre());
            holder.tvApellido.setText(arrayList.get(position).getApellido());
            holder.tvApodo.setText(arrayList.get(position).getApodo());
            // Amounts are parsed as double and formatted with the device locale's grouping, e.g.
            // "1500.5" shows as "1,500.5" in en-US.
            holder.tvPrestado.setText(numberFormat.format(Double.parseDouble(arrayList.get(position).getMonto_credito())));
            holder.tvModalidad.setText(AppUtils.getModalidad(arrayList.get(position).getModalidad()));
            holder.tvValorMulta.setText(numberFormat.format(Double.parseDouble(arrayList.get(position).getMonto_multa())));
            // The lambda captures position as it was at bind time, and that index points into the
            // list the caller passed.
            holder.ivEditar.setOnClickListener(view -> clickListener.OnClick(view, position));

            holder.tvFechaCredito.setText(arrayList.get(position).getFechaRegistro());
            holder.tvCuota.setText(arrayList.get(position).getCuota());
            holder.tvValorNeto.setText(numberFormat.format(Double.parseDouble(arrayList.get(position).getMonto_neto())));
            holder.tvSaldoPendiente.setText(numberFormat.format(Double.parseDouble(arrayList.get(position).getSaldoPendiente())));
            // The time label combines modalidad and the parsed tiempo through AppUtils.
            holder.tvTiempo.setText(AppUtils.getModalidades(modalidad, tiempo));

        } catch (Exception e) {
            e.printStackTrace();
            // INVISIBLE, not GONE, so the row keeps its space in the list.
            holder.itemView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up the row's views once, so binding does no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvNombre, tvApellido, tvApodo, tvPrestado, tvCuota, tvFechaCredito, tvValorMulta, tvModalidad;
        final ImageView ivEditar;
        final TextView tvTiempo, tvValorNeto, tvSaldoPendiente;

        ViewHolder(@NotNull View itemView) {
            super(itemView);
            tvNombre = itemView.findViewById(R.id.tvRowMultaNombre);
            tvApellido = itemView.findViewById(R.id.tvRowMultaApellido);
            tvApodo = itemView.findViewById(R.id.tvMultaApodo);
            tvPrestado = itemView.findViewById(R.id.tvRowMultaValorCredito);
            tvCuota = itemView.findViewById(R.id.tvRowMultaCuota);
            tvFechaCredito = itemView.findViewById(R.id.tvRowMultaFecha);
            tvValorMulta = itemView.findViewById(R.id.tvRowValorMulta);
            tvModalidad = itemView.findViewById(R.id.tvRowMultaModalidad);
            ivEditar = itemView.findViewById(R.id.ibMultaEditar);
            tvTiempo = itemView.findViewById(R.id.tvRowMultaTiempo);
            tvValorNeto = itemView.findViewById(R.id.tvRowMultaValorNeto);
            tvSaldoPendiente = itemView.findViewById(R.id.tvRowMultaSaldoPendiente);
        }
    }

}
