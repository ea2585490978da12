/*
 * RecyclerView adapter that draws one card per client, showing name, surname, nickname, address
 * and phone. A tap on a card is passed on as a (view, position) pair to the ItemClickListener
 * supplied by the creating activity. filterArrayList swaps in a whole new list and redraws every
 * row.
 */
package com.elnono.credito.Listar_clientes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.Client;
import com.elnono.system.InterfaceOnClick.ItemClickListener;

import java.util.ArrayList;

public class AdapterListaClientes extends RecyclerView.Adapter<AdapterListaClientes.ViewHolder>
{
    /**
     * Not final because filterArrayList replaces it. The constructor keeps the caller's list
     * reference as given.
     */
    private ArrayList<Client> arrayList;

    private final ItemClickListener ItemClickListener;

    AdapterListaClientes(ArrayList<Client> arrayList, ItemClickListener itemClickListener)
    {
        this.arrayList = arrayList;
        ItemClickListener = itemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The row views are looked up once per holder and reused each time the holder is rebound.
         */
        final TextView tvNombre,tvApellido,tvApodo,tvDireccion,tvTelefono;
        final LinearLayout linearLayout;

        ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            tvNombre = itemView.findViewById(R.id.tvRowVentaNombre);
            tvApellido = itemView.findViewById(R.id.tvRowVentaApellido);
            tvApodo = itemView.findViewById(R.id.tvRowVentaApodo);
            tvDireccion = itemView.findViewById(R.id.tvRowCreditoDireccion);
            tvTelefono = itemView.findViewById(R.id.tvRowCreditoTelefono);
            linearLayout = itemView.findViewById(R.id.LinearLayoutRowVenta);
        }
    }

    @NonNull
    @Override
    public AdapterListaClientes.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_credito_cliente,parent,false);
        return new AdapterListaClientes.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterListaClientes.ViewHolder holder, int position)
    {
        holder.tvNombre.setText(arrayList.get(position).getNombre());
        holder.tvApellido.setText(arrayList.get(position).getApellido());
        holder.tvDireccion.setText(arrayList.get(position).getDireccion());
        holder.tvTelefono.setText(arrayList.get(position).getTelefono());

        // The nickname is shown in parentheses, so Flaco appears as (Flaco). When the nickname is
        // empty the whole row is hidden, so an empty pair of parentheses never shows.
        holder.tvApodo.setText("("+arrayList.get(position).getApodo()+")");
        if(arrayList.get(position).getApodo().isEmpty())
            holder.linearLayout.setVisibility(View.GONE);
        else
            holder.linearLayout.setVisibility(View.VISIBLE);

        // The position is captured at bind time, and the listener is set again on every bind
        // because holders are recycled.
        holder.itemView.setOnClickListener(v -> ItemClickListener.OnClick(v,position));
    }

    @Override
    public int getItemCount()
    {
        return arrayList.size();
    }

    public void filterArrayList(ArrayList<Client> arrayList)
    {
        this.arrayList = arrayList;
        // The whole list may differ, so every row is redrawn.
        notifyDataSetChanged();
    }
}
