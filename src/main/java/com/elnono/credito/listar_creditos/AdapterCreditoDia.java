/*
 * RecyclerView adapter that binds each CreditDay into a card row. Amounts are formatted for the
 * device locale, and the term and modality texts come from AppUtils. The nickname and initial
 * payment are optional. Click handling is decided per row: with statusEdit, or with any permission
 * other than "0", both the row and its edit button call the listener with the row's position.
 * Otherwise only the edit button is hidden. The list is swapped wholesale by filterArrayList or
 * shrunk by setRemoveItem.
 */
package com.elnono.credito.listar_creditos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.CreditDay;
import com.elnono.system.AppUtils;
import com.elnono.system.InterfaceOnClick.ItemClickListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterCreditoDia extends RecyclerView.Adapter<AdapterCreditoDia.ViewHolder>{

    private final ItemClickListener itemClickListener;
    /**
     * Not final, because filterArrayList replaces it. The list passed in is used as given, and
     * removals change it.
     */
    private ArrayList<CreditDay> arrayList;
    private final boolean statusEdit;
    private final String permission;

    AdapterCreditoDia(ArrayList<CreditDay> arrayList, ItemClickListener itemClickListener, boolean statusEdit, String permisionCredit) {
        this.arrayList = arrayList;
        this.itemClickListener = itemClickListener;
        this.statusEdit = statusEdit;
        this.permission = permisionCredit;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {
        /**
         * Each row's views are looked up once when the holder is created, then reused on every
         * bind.
         */
        private final TextView tvNombre,tvApellido,tvApodo,tvMonto,tvTiempo,tvPorcentaje,tvId,tvAbono,tvFecha,tvSigno,tvModalidad;
        private final ImageButton ibEditar;
        ViewHolder(View itemView) {
            super(itemView);
            tvId = itemView.findViewById(R.id.textViewIdCredit);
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

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.card_row_credito_dia, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Formatting uses the device locale, so an amount "1500" parses to 1500.0 and shows as
        // "1,500" in a US locale or "1.500" in a Spanish one.
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        // The term arrives as a string, and parseInt throws NumberFormatException if it is not a
        // whole number.
        int tiempo = Integer.parseInt(arrayList.get(position).getTiempo());
        int modalidad = arrayList.get(position).getModalidad();
        holder.tvNombre.setText(arrayList.get(position).getNombre());
        holder.tvApellido.setText(arrayList.get(position).getApellido());
        holder.tvMonto.setText(formatter.format(Double.parseDouble(arrayList.get(position).getMonto())));
        holder.tvPorcentaje.setText(arrayList.get(position).getPorcentaje());
        holder.tvTiempo.setText(AppUtils.getModalidades(modalidad,tiempo));
        holder.tvModalidad.setText(AppUtils.getModalidad(modalidad));
        // The id text is hidden on every row.
        holder.tvId.setVisibility(View.GONE);
        holder.tvFecha.setText(arrayList.get(position).getFechaDia());
        // The nickname is wrapped in parentheses, so "abc" shows as "(abc)".
        holder.tvApodo.setText(String.format("(%s)", arrayList.get(position).getApodo()));
        String abono = arrayList.get(position).getAbonoInicial();
        // Only the exact string "0" hides the payment. INVISIBLE keeps the space of the amount and
        // sign, so rows stay aligned. "0.00" would still be shown, as 0.
        if (abono.equals("0")){
            holder.tvAbono.setVisibility(View.INVISIBLE);
            holder.tvSigno.setVisibility(View.INVISIBLE);
        }else {
            holder.tvAbono.setVisibility(View.VISIBLE);
            holder.tvSigno.setVisibility(View.VISIBLE);
            holder.tvAbono.setText(formatter.format(Double.parseDouble(abono)));
        }

        // An empty nickname uses GONE, so its space collapses.
        if (arrayList.get(position).getApodo().isEmpty()){
            holder.tvApodo.setVisibility(View.GONE);
        }else {
            holder.tvApodo.setVisibility(View.VISIBLE);
        }
        if(statusEdit) {
            // The lambdas capture the position at bind time. Rows after a removal get fresh
            // positions only when setRemoveItem's range change rebinds them.
            holder.itemView.setOnClickListener(v -> itemClickListener.OnClick(v, position));
            holder.ibEditar.setOnClickListener(v -> itemClickListener.OnClick(v, position));
        } else {
            if(permission.equals("0")) {
                holder.ibEditar.setVisibility(View.GONE);
            } else {
                holder.itemView.setOnClickListener(v -> itemClickListener.OnClick(v, position));
                holder.ibEditar.setOnClickListener(v -> itemClickListener.OnClick(v, position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    void setRemoveItem(int index){
        // Removes the row and animates it out, then marks rows from index onward as changed, so
        // shifted rows rebind with their new positions.
        this.arrayList.remove(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index,arrayList.size());
    }

    public void filterArrayList(ArrayList<CreditDay> arrayList) {
        // Replaces the list reference and redraws every row with no diffing, so no per-item
        // animations run.
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }
}
