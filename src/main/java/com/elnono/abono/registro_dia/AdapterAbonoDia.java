/*
 * Binds each of today's payments to a row card, formats the four amount strings in the device
 * locale and hides the nickname when it is absent. The two flags passed in by the activity are
 * final and the same for every row, so either every row gets the edit button and click listeners,
 * or every row has the button hidden.
 */
package com.elnono.abono.registro_dia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.DayPayment;
import com.elnono.system.AppUtils;
import com.elnono.system.InterfaceOnClick.ItemClickListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Muestra un abono del dia por fila. Las filas abren la edicion si statusEdit es true o si el
 * permiso de abonos no es "0".
 */
public class AdapterAbonoDia extends RecyclerView.Adapter<AdapterAbonoDia.ViewHolder> {

    /**
     * The activity's own list, read by position; the adapter keeps the reference without copying
     * it.
     */
    private final ArrayList<DayPayment> arrayList;
    private final ItemClickListener clickListener;
    private final boolean statusEdit;
    private final String permission;

    AdapterAbonoDia(ArrayList<DayPayment> arrayList, ItemClickListener clickListener, boolean statusEdit, String permission) {
        this.arrayList = arrayList;
        this.clickListener = clickListener;
        this.statusEdit = statusEdit;
        this.permission = permission;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_abono_dia, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // Formatting follows the device locale: "15000.5" shows as "15,000.5" in an English
            // locale and as "15.000,5" in a Spanish one.
            NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
            DayPayment data = arrayList.get(position);

            holder.tvNombre.setText(data.getNombre());
            holder.tvApellido.setText(data.getApellido());
            // A null or empty nickname hides the view; otherwise the view is made visible again,
            // because holders are reused between rows.
            if (data.getApodo() == null || data.getApodo().isEmpty()) {
                holder.tvApodo.setVisibility(View.GONE);
            } else {
                holder.tvApodo.setVisibility(View.VISIBLE);
                holder.tvApodo.setText(String.format("(%s)", data.getApodo()));
            }
            holder.tvModalidad.setText(AppUtils.getModalidad(data.getModalidad()));
            holder.tvFecha.setText(String.format("%s %s", data.getFechaRegistro(), data.getHoraRegistro()));
            // A value that parseDouble rejects jumps to the catch below, and the fields after it
            // are not set in this bind.
            holder.tvCredito.setText(format.format(Double.parseDouble(data.getCredito())));
            holder.tvCuota.setText(format.format(Double.parseDouble(data.getCuota())));
            holder.tvAbono.setText(format.format(Double.parseDouble(data.getAbonado())));
            holder.tvSaldo.setText(format.format(Double.parseDouble(data.getSaldoCredito())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The comparison handles null: a null permission does not equal "0", so those rows are
        // clickable. Editing is hidden only when statusEdit is false and permission is "0".
        if (statusEdit || !"0".equals(permission)) {
            holder.ibEditar.setVisibility(View.VISIBLE);
            // The position captured at bind time goes to the activity's listener, which looks it
            // up in its own list.
            holder.itemView.setOnClickListener(v -> clickListener.OnClick(v, position));
            holder.ibEditar.setOnClickListener(v -> clickListener.OnClick(v, position));
        } else {
            // No holder that reaches this branch was ever given listeners, because both flags are
            // the same for every row of this adapter.
            holder.ibEditar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Finds each row's views once, when the card is inflated, so binding needs no findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvNombre, tvApellido, tvApodo, tvModalidad, tvFecha, tvCredito, tvCuota, tvAbono, tvSaldo;
        final ImageButton ibEditar;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNombre = itemView.findViewById(R.id.tvRowAboDiaNombre);
            tvApellido = itemView.findViewById(R.id.tvRowAboDiaApellido);
            tvApodo = itemView.findViewById(R.id.tvRowAboDiaApodo);
            tvModalidad = itemView.findViewById(R.id.tvRowAboDiaModalidad);
            tvFecha = itemView.findViewById(R.id.tvRowAboDiaFecha);
            tvCredito = itemView.findViewById(R.id.tvRowAboDiaCredito);
            tvCuota = itemView.findViewById(R.id.tvRowAboDiaCuota);
            tvAbono = itemView.findViewById(R.id.tvRowAboDiaAbono);
            tvSaldo = itemView.findViewById(R.id.tvRowAboDiaSaldo);
            ibEditar = itemView.findViewById(R.id.ibAboDiaEditar);
        }
    }
}
