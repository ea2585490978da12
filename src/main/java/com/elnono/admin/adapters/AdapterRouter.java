/*
 * Shows RouteList entries in card_row_route rows and lets the caller swap the whole list through
 * filterArrayList. onBindViewHolder copies the route's text fields into the holder's views and
 * hides the admin section. It maps the status text to a Spanish label. A tap on a row sends its
 * bound position to the ItemClickListener, and that position indexes whichever list the adapter
 * holds at bind time.
 */
package com.elnono.admin.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.admin.models.RouteList;
import com.elnono.system.InterfaceOnClick.ItemClickListener;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

public class AdapterRouter extends RecyclerView.Adapter<AdapterRouter.ViewHolder> {

    private ArrayList<RouteList> arrayList;
    private final ItemClickListener itemClickListener;
    private String email;

    public AdapterRouter(String email, ArrayList<RouteList> arrayList, ItemClickListener itemClickListener) {

        this.email = email;

        this.arrayList = arrayList;
        this.itemClickListener = itemClickListener;

    }


    @Override
    public AdapterRouter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.card_row_route, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        // The admin section is hidden on every bind, so this adapter never shows it, even on
        // recycled rows.
        holder.linearLayoutAdmin.setVisibility(View.GONE);
        holder.tvClients.setText(arrayList.get(position).getClientes());
        holder.tvName.setText(arrayList.get(position).getNombre());
        holder.tvCity.setText(arrayList.get(position).getCiudad());
        holder.tvUser.setText(arrayList.get(position).getUsuario());
        holder.tvPay.setText(arrayList.get(position).getPay());
        // The route's password text is written into an input field rather than a plain label, so
        // it shows whatever the layout configures for that input.
        holder.etPass.setText(arrayList.get(position).getClave());

        holder.tvPhoneRoute.setText(arrayList.get(position).getPhone());
        holder.tvCollector.setText(arrayList.get(position).getCollector());

        // Only the exact string "1" counts as active; "0", an empty string or any other value
        // shows Inactivo. A null status throws NullPointerException, because equals is called on
        // it.
        if (arrayList.get(position).getStatus().equals("1"))
            holder.tvStatus.setText("Activo");
        else {
            holder.tvStatus.setText("Inactivo");
        }

        // After filterArrayList the captured position refers to the new list, and the rows are
        // rebound with fresh positions.
        holder.itemView.setOnClickListener(view -> {
            itemClickListener.OnClick(view, position);
        });


    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Replaces the held list by reference and calls notifyDataSetChanged, so every visible row is
     * rebound and getItemCount is read again. For example, filtering ten routes down to three
     * makes getItemCount return 3. Without the notify call, the RecyclerView would keep the old
     * rows and could bind positions past the end of the new list.
     */
    public void filterArrayList(ArrayList<RouteList> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    /**
     * Looks up every view once when the row is inflated, so binding only sets text and visibility
     * on the stored references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvEmail;
        private final TextView tvClients;
        private final TextView tvName;
        private final TextView tvCity;
        private final TextView tvUser;
        private final TextView tvPay;
        private final TextView tvStatus;
        private final TextInputEditText etPass;
        private final TextView tvRutaRegistro;
        private final TextView tvAdminRegistro;
        private final LinearLayout linearLayoutAdmin;
        private final TextView tvNameAdmin;
        private final TextView tvPhone, tvPhoneRoute;
        private final TextView tvCollector;
        private final TextView tvRouteCant;

        public ViewHolder(View itemView) {
            super(itemView);

            linearLayoutAdmin = itemView.findViewById(R.id.linearLayoutAdmin);


            LinearLayout linearLayoutClients = itemView.findViewById(R.id.linearLayoutClients);


            tvNameAdmin = itemView.findViewById(R.id.textViewRouteAdminName);

            tvPhone = itemView.findViewById(R.id.textViewRoutePhone);
            tvEmail = itemView.findViewById(R.id.textViewRouteEmail);
            tvClients = itemView.findViewById(R.id.textViewRouteClients);
            tvName = itemView.findViewById(R.id.textViewRouteName);
            tvCity = itemView.findViewById(R.id.textViewRouteCity);
            tvUser = itemView.findViewById(R.id.textViewRouteUser);
            tvPay = itemView.findViewById(R.id.textViewRoutePay);
            tvStatus = itemView.findViewById(R.id.textViewRouteStatus);
            etPass = itemView.findViewById(R.id.EditTextRutaPass);
            tvRutaRegistro = itemView.findViewById(R.id.textViewRouteFechaRegistro);
            tvAdminRegistro = itemView.findViewById(R.id.textViewRouteAdminFechaRegistro);

            tvPhoneRoute = itemView.findViewById(R.id.textViewRoutePhone2);
            tvCollector = itemView.findViewById(R.id.textViewRouteCollector);

            tvRouteCant = itemView.findViewById(R.id.textViewRouteCant);


        }
    }

}
