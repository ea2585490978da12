/*
 * Shows each Client as a card with name, nickname, address, phone and, when present, an ID number.
 * Taps are reported through an ItemClickListener along with the row position. The card, the call
 * button and the locate button all share one callback, so the listener must tell them apart by the
 * clicked view. filterArrayList swaps in another list and redraws every row, which is how a
 * filtered subset replaces the full set.
 */
package com.elnono.cliente.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.Client;
import com.elnono.system.InterfaceOnClick.ItemClickListener;

import java.util.ArrayList;

public class AdapterCliente extends RecyclerView.Adapter<AdapterCliente.ViewHolder> {

    private ArrayList<Client> arrayList;
    /**
     * Receives every tap from every row. It is final, so it is fixed for the adapter's lifetime.
     */
    private final ItemClickListener itemClickListener;


    public AdapterCliente(ArrayList<Client> arrayList, ItemClickListener itemClickListener) {
        this.arrayList = arrayList;
        this.itemClickListener = itemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvId;
        private final TextView tvNombre;
        private final TextView tvApellido;
        private final TextView tvApodo;
        private final TextView tvDni;
        private final TextView tvDireccion;
        private final TextView tvTelefono;
        private final ImageButton ibUbicar;
        private final ImageButton ibLlamar;
        private final LinearLayout linearLayout;

        ViewHolder(View v) {
            super(v);
            tvId = v.findViewById(R.id.textViewIdClient);
            tvDni = v.findViewById(R.id.tvRowClienteDni);
            tvNombre = v.findViewById(R.id.tvRowClienteNombre);
            tvApellido = v.findViewById(R.id.tvRowClienteApellido);
            tvApodo = v.findViewById(R.id.tvRowClienteApodo);
            tvDireccion = v.findViewById(R.id.tvRowClienteDireccion);
            tvTelefono = v.findViewById(R.id.tvRowClienteTelefono);
            ibUbicar = v.findViewById(R.id.ibRowClienteUbicar);
            ibLlamar = v.findViewById(R.id.ibRowClienteLlamar);
            linearLayout = v.findViewById(R.id.linearLayoutIdClient);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View v = layoutInflater.inflate(R.layout.card_row_cliente, viewGroup, false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The linearLayout section is hidden on every bind, so even a recycled holder starts with
        // it collapsed.
        holder.linearLayout.setVisibility(View.GONE);
        holder.tvNombre.setText(arrayList.get(position).getNombre());
        holder.tvApellido.setText(arrayList.get(position).getApellido());
        holder.tvApodo.setText("(" + arrayList.get(position).getApodo() + ")");
        holder.tvDireccion.setText(arrayList.get(position).getDireccion());
        holder.tvTelefono.setText("Tel. " + arrayList.get(position).getTelefono());
        holder.tvId.setText(arrayList.get(position).getIdCliente());

        String dni = arrayList.get(position).getDni();
        // An ID of "0" or an empty one counts as absent and its view is hidden. dni must not be
        // null, since equals is called on it.
        if (dni.equals("0") || dni.isEmpty()) {
            holder.tvDni.setVisibility(View.GONE);
        } else {
            holder.tvDni.setText("Ced. " + dni);
            holder.tvDni.setVisibility(View.VISIBLE);
        }
        // Visibility is set in both branches because holders are reused. An empty nickname hides
        // the "()" text set above.
        if (arrayList.get(position).getApodo().isEmpty()) {
            holder.tvApodo.setVisibility(View.GONE);
        } else {
            holder.tvApodo.setVisibility(View.VISIBLE);
        }
        // Each listener captures the position at bind time, and it passes the clicked view so the
        // callback can tell the buttons from the card.
        holder.ibLlamar.setOnClickListener(v -> itemClickListener.OnClick(v, position));
        holder.itemView.setOnClickListener(v -> itemClickListener.OnClick(v, position));
        holder.ibUbicar.setOnClickListener(v -> itemClickListener.OnClick(v, position));
    }

    @Override
    public int getItemCount() {
        // arrayList must be non-null; there is no null guard here.
        return arrayList.size();
    }

    /**
     * Replaces the reference instead of copying it. notifyDataSetChanged rebinds every row, which
     * also refreshes the positions captured by the click listeners.
     */
    public void filterArrayList(ArrayList<Client> filteredList) {
        arrayList = filteredList;
        notifyDataSetChanged();
    }

}
