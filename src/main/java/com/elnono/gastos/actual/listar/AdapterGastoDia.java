/*
 * Binds each expense's concept and formatted amount into a card row for the daily expense list.
 * Whether a row reacts to taps depends on statusEdit and permission, which are fixed when the
 * adapter is built. Taps on the row or on its edit button both go to the ItemClickListener with
 * the bound position, which ActivityGastoListar uses to index its own list.
 */
package com.elnono.gastos.actual.listar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.Expense;
import com.elnono.system.InterfaceOnClick.ItemClickListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterGastoDia extends RecyclerView.Adapter<AdapterGastoDia.ViewHolder> {

    private final ArrayList<Expense> arrayList;
    private final ItemClickListener clickListener;
    private final boolean statusEdit;
    private final String permission;

    AdapterGastoDia(ArrayList<Expense> arrayList, ItemClickListener clickListener, boolean statusEdit, String permission){
        this.arrayList = arrayList;
        this.clickListener = clickListener;
        this.statusEdit = statusEdit;
        this.permission = permission;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_gasto_dia,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // A new formatter is made on every bind; it uses the device's default locale for grouping
        // and the decimal separator.
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        holder.tvConcepto.setText(arrayList.get(position).getConcepto());
        // The amount string is parsed as a double. A null value throws NullPointerException and
        // non-numeric text throws NumberFormatException. Example: "1500.5" shows as "1,500.5" in
        // an en-US locale.
        holder.tvMonto.setText(format.format(Double.parseDouble(arrayList.get(position).getMonto())));

        // When statusEdit is true, both the row and the button become clickable and permission is
        // never checked.
        if (statusEdit){
            holder.itemView.setOnClickListener(v ->
                    clickListener.OnClick(v, position));
            holder.imageButton.setOnClickListener(v ->
                    clickListener.OnClick(v, position));
        }
        else {
            // When statusEdit is false, a permission of "0" hides the edit button and sets no
            // listeners. Because the flags are the same for every row, recycled holders never keep
            // listeners from a different setting. A null permission throws NullPointerException
            // here.
            if (permission.equals("0")){
                holder.imageButton.setVisibility(View.GONE);
            } else {
                holder.itemView.setOnClickListener(v ->
                        clickListener.OnClick(v, position));
                holder.imageButton.setOnClickListener(v ->
                        clickListener.OnClick(v, position));
            }
        }

        // The id view is always hidden and never gets any text.
        holder.tvId.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        final TextView tvId, tvConcepto, tvMonto;
        final ImageButton imageButton;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvId = itemView.findViewById(R.id.textViewIdGasto);
            tvConcepto = itemView.findViewById(R.id.tvGastoDiaConcepto);
            tvMonto = itemView.findViewById(R.id.tvGastoDiaMonto);
            imageButton = itemView.findViewById(R.id.ibGastosEditar);
        }
    }
}
