/*
 * Binds a list of Client objects to rows inflated from card_row_listar_cliente. ViewHolder looks
 * up the row's views once, and onBindViewHolder fills them for each position and forwards clicks
 * to the ItemClickListener with that position. filterArrayList swaps the backing list while the
 * activity searches and redraws every row.
 */
package com.elnono.abono_historial.cliente.listar_clientes;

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

public class AdapterHisAboCliente extends RecyclerView.Adapter<AdapterHisAboCliente.ViewHolder>{
	
	private ArrayList<Client> arrayList;
	private final ItemClickListener itemClickListener;
	
	/**
	 * Keeps the caller's list reference as given; the activity later replaces it through
	 * filterArrayList.
	 */
	AdapterHisAboCliente(ArrayList<Client> arrayList, ItemClickListener itemClickListener){
		this.arrayList = arrayList;
		this.itemClickListener = itemClickListener;
	}
	
	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_listar_cliente, parent, false);
		return new ViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position){
		holder.tvNombre.setText(arrayList.get(position).getNombre());
		holder.tvApellido.setText(arrayList.get(position).getApellido());
		holder.tvDireccion.setText(arrayList.get(position).getDireccion());
		holder.tvTelefono.setText(arrayList.get(position).getTelefono());
		// The nickname is wrapped in parentheses, and an empty nickname hides its whole section
		// instead of showing "()".
		holder.tvApodo.setText("(" + arrayList.get(position).getApodo() + ")");
		if(arrayList.get(position).getApodo().isEmpty()){
			holder.linearLayoutApodo.setVisibility(View.GONE);
		} else {
			holder.linearLayoutApodo.setVisibility(View.VISIBLE);
		}
		// The click passes the bound position, so the listener looks up the item in whichever list
		// the activity currently holds.
		holder.itemView.setOnClickListener(view -> itemClickListener.OnClick(view, position));
	}
	
	@Override
	public int getItemCount(){
		return arrayList.size();
	}
	
	public void filterArrayList(ArrayList<Client> arrayListFilter){
		arrayList = arrayListFilter;
		// The whole data set is redrawn because the new list can differ at any position.
		notifyDataSetChanged();
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder{
		private final TextView tvNombre, tvApellido, tvDireccion, tvTelefono, tvApodo;
		private final LinearLayout linearLayoutApodo;
		
		ViewHolder(View view){
			super(view);
			tvNombre = view.findViewById(R.id.tvRowHisAboNombreCliente);
			tvApellido = view.findViewById(R.id.tvRowHisAboApellido);
			tvApodo = view.findViewById(R.id.tvRowHisAboApodo);
			tvDireccion = view.findViewById(R.id.tvRowHisAboDireccion);
			tvTelefono = view.findViewById(R.id.tvRowHisAboTelefono);
			linearLayoutApodo = view.findViewById(R.id.LinearLayoutRowHisAboApodo);
		}
	}
}
