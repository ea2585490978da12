/*
 * Binds one day's expenses to card rows, showing each concept and locale-formatted amount. The
 * list, the click listener and the edit flag are fixed at construction. Row clicks and edit-button
 * clicks both report the row position to the same listener. When the edit flag is false, the edit
 * button is hidden.
 */
package com.elnono.gastos.historial;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.Expense;
import com.elnono.system.InterfaceOnClick.ItemClickListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterGastoHistorial extends RecyclerView.Adapter<AdapterGastoHistorial.ViewHolder> {

    /**
     * Same list instance the activity indexes in its click handler, so positions in both refer to
     * the same expense.
     */
    private final ArrayList<Expense> arrayList;
    private final ItemClickListener clickListener;
    private final boolean statusEdit;


    AdapterGastoHistorial(ArrayList<Expense> arrayList, ItemClickListener clickListener, boolean statusEdit) {
        this.arrayList = arrayList;
        this.clickListener = clickListener;
        this.statusEdit = statusEdit;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_gasto_historial, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Amounts are stored as strings; each is parsed as a double and formatted with the device
        // locale, so a value of "1500" may display as "1,500".
        final NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());

        holder.tvConcepto.setText(arrayList.get(position).getConcepto());
        holder.tvMonto.setText(numberFormat.format(Double.parseDouble(arrayList.get(position).getMonto())));

        // The position is captured at bind time and passed unchanged to the listener.
        holder.itemView.setOnClickListener(view -> clickListener.OnClick(view, position));

        if (statusEdit) {
            holder.itemView.setOnClickListener(view -> clickListener.OnClick(view, position));

            holder.imageButton.setOnClickListener(view -> clickListener.OnClick(view, position));
        } else {
            // Without edit rights the edit button is removed from the layout, not just hidden, so
            // it takes no space.
            holder.imageButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up the three row views once per inflated card so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvConcepto;
        private final TextView tvMonto;
        private final ImageButton imageButton;

        ViewHolder(View itemView) {
            super(itemView);
            tvConcepto = itemView.findViewById(R.id.tvGastoHistorialConcepto);
            tvMonto = itemView.findViewById(R.id.tvGastoHistorialMonto);
            imageButton = itemView.findViewById(R.id.ibHisGastosEditar);
        }
    }
}
