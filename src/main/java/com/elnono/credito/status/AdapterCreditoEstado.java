/*
 * Binds each CreditStatus to a card row showing the client, the amounts formatted for the device
 * locale, the dates, the mode and an on/off state. User actions are not handled here. A switch tap
 * goes to SwitchSetOnChecked, and taps on the card image or the more icon go to one
 * ItemClickListener with the row position, so the activity decides what happens. Session
 * permissions and the status flag passed in by the activity decide whether the switch and the more
 * icon appear. filterArrayList swaps in a new list and rebinds every row.
 */
package com.elnono.credito.status;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.CreditStatus;
import com.elnono.system.AppUtils;
import com.elnono.system.InterfaceOnClick.ItemClickListener;
import com.elnono.system.SessionManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterCreditoEstado extends RecyclerView.Adapter<AdapterCreditoEstado.ViewHolder> {


    /**
     * Held by reference, not copied, and replaced whole by filterArrayList.
     */
    private ArrayList<CreditStatus> arrayList;
    private final SwitchSetOnChecked switchSetOnChecked;
    private final ItemClickListener itemClickListener;
    /**
     * When false, the more icon is hidden and gets no click listener.
     */
    private Boolean status; //Si tiene el permiso o no

    AdapterCreditoEstado(ArrayList<CreditStatus> arrayList, SwitchSetOnChecked switchSetOnChecked, ItemClickListener itemClickListener, Boolean status) {
        this.arrayList = arrayList;
        this.switchSetOnChecked = switchSetOnChecked;
        this.itemClickListener = itemClickListener;
        this.status = status;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_row_credito_estado, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Grouping follows the device locale, so 1500 shows as "1,500" in en-US and "1.500" in
        // es-ES. Amounts arrive as strings. A non-numeric value makes Double.parseDouble throw
        // NumberFormatException, and a null one throws NullPointerException.
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());

        // The switch is hidden only when the user lacks the edit-admin flag and the credit-state
        // permission is the string "0". An edit admin keeps it.
        SessionManager sessionManager = new SessionManager(holder.itemView.getContext());
        String creditStatus = sessionManager.getPermissionCreditState();
        if (!sessionManager.getEditAdminStatus()) {
            if (creditStatus.equals("0"))
                holder.swEstado.setVisibility(View.GONE);
        }


        holder.tvNombre.setText(arrayList.get(position).getNombre());
        holder.tvApellido.setText(arrayList.get(position).getApellido());
        holder.tvDireccion.setText(arrayList.get(position).getDireccion());
        holder.tvTelefono.setText(arrayList.get(position).getTelefono());
        holder.tvMonto.setText(String.format("%s", numberFormat.format(Double.parseDouble(arrayList.get(position).getMonto()))));
        holder.tvTiempo.setText(arrayList.get(position).getTiempo());
        holder.tvPorcentaje.setText(arrayList.get(position).getPorcentaje());
        holder.tvCuota.setText(numberFormat.format(Double.parseDouble(arrayList.get(position).getCuota())));
        holder.tvMontoNeto.setText(numberFormat.format(Double.parseDouble(arrayList.get(position).getMontoNeto())));
        holder.tvTotalAbonado.setText(numberFormat.format(Double.parseDouble(arrayList.get(position).getAbonado())));
        holder.tvSaldo.setText(numberFormat.format(Double.parseDouble(arrayList.get(position).getSaldo())));
        holder.tvFecCredito.setText(arrayList.get(position).getFechaCredito());
        holder.tvFecFinal.setText(arrayList.get(position).getFechaFinal());
        // The nickname is wrapped in parentheses, and the view is hidden below when the nickname
        // is empty, so an empty "()" never shows.
        holder.tvApodo.setText(String.format("(%s)", arrayList.get(position).getApodo()));
        holder.tvId.setVisibility(View.GONE);

        if (arrayList.get(position).getApodo().isEmpty()) {
            holder.tvApodo.setVisibility(View.GONE);
        } else {
            holder.tvApodo.setVisibility(View.VISIBLE);
        }

        //setear estado
        if (arrayList.get(position).getEstado() == 0) {
            holder.tvEstado.setText(holder.swEstado.getTextOff());
            holder.tvEstado.setTextColor(Color.RED);
            // On a recycled holder, setChecked can fire the listener left from the row it showed
            // before. The isPressed check below turns that call into a no-op.
            holder.swEstado.setChecked(false);
        } else {
            holder.tvEstado.setText(holder.swEstado.getTextOn());
            holder.tvEstado.setTextColor(Color.GREEN);
            holder.swEstado.setChecked(true);
        }


        holder.swEstado.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Only a real touch counts. A programmatic setChecked during binding leaves isPressed
            // false, so rebinding never sends a state change.
            if (buttonView.isPressed()) {

                // The label changes right after the change is handed on, without waiting for the
                // server. The activity's reload after confirmation rebuilds it from server data.
                switchSetOnChecked.OnClick(buttonView, position, isChecked);
                if (isChecked) {
                    holder.tvEstado.setText(holder.swEstado.getTextOn());
                    holder.tvEstado.setTextColor(Color.GREEN);
                } else {
                    holder.tvEstado.setText(holder.swEstado.getTextOff());
                    holder.tvEstado.setTextColor(Color.RED);
                }
            }
        });

        // The card image and the more icon share one listener, and the activity tells them apart
        // by view id.
        holder.ivCarton.setOnClickListener(v -> itemClickListener.OnClick(v, position));

        // status must not be null, since it is unboxed here.
        if (status) {
            holder.ivMore.setOnClickListener(v -> itemClickListener.OnClick(v, position));
        } else holder.ivMore.setVisibility(View.GONE);

        holder.tvModalidad.setText(AppUtils.getModalidad(arrayList.get(position).getModalidad()));

    }

    @Override
    public int getItemCount() {
        // Counts the current list, which after a search is the filtered one.
        return arrayList.size();
    }


    /**
     * Looks up every row view once per inflated card, so binding only has to set values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvNombre;
        private final TextView tvApellido;
        private final TextView tvDireccion;
        private final TextView tvTelefono;
        private final TextView tvMonto;
        private final TextView tvTiempo;
        private final TextView tvPorcentaje;
        private final TextView tvCuota;
        private final TextView tvMontoNeto;
        private final TextView tvTotalAbonado;
        private final TextView tvSaldo;
        private final TextView tvFecCredito;
        private final TextView tvFecFinal;
        private final TextView tvEstado;
        private final Switch swEstado;
        private final TextView tvApodo;
        private final TextView tvId;
        private final ImageView ivMore;
        private final TextView tvCreditState;
        private final TextView tvModalidad;
        private final ImageView ivCarton;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvId = itemView.findViewById(R.id.textViewCreditoId);
            tvNombre = itemView.findViewById(R.id.tvCreditoEstadoNombre);
            tvApellido = itemView.findViewById(R.id.tvCreditoEstadoApellido);
            tvDireccion = itemView.findViewById(R.id.tvCreditoEstadoDireccion);
            tvApodo = itemView.findViewById(R.id.tvCreditoEstadoApodo);
            tvTelefono = itemView.findViewById(R.id.tvCreditoEstadoTelefono);
            tvMonto = itemView.findViewById(R.id.tvCreditoEstadoMonto);
            tvTiempo = itemView.findViewById(R.id.tvCreditoEstadoTiempo);
            tvPorcentaje = itemView.findViewById(R.id.tvCreditoEstadoPorcentaje);
            tvCuota = itemView.findViewById(R.id.tvCreditoEstadoCuota);
            tvSaldo = itemView.findViewById(R.id.tvCreditoEstadoSaldo);
            tvMontoNeto = itemView.findViewById(R.id.tvCreditoEstadoTotalPagar);
            tvTotalAbonado = itemView.findViewById(R.id.tvCreditoEstadoTotalAbonado);
            tvFecCredito = itemView.findViewById(R.id.tvCreditoEstadoFecha);
            tvEstado = itemView.findViewById(R.id.tvCreditoEstado);
            swEstado = itemView.findViewById(R.id.swCreditoEstado);
            tvFecFinal = itemView.findViewById(R.id.tvCreditoFechaFinal);
            ivMore = itemView.findViewById(R.id.imageViewMore);
            tvCreditState = itemView.findViewById(R.id.textViewStateCredit);
            tvModalidad = itemView.findViewById(R.id.tvCreditoEstadoModalidad);
            ivCarton = itemView.findViewById(R.id.imageViewCarton);
        }
    }

    /**
     * Replaces the list reference and rebinds every row, since the filtered list can differ
     * anywhere from the old one.
     */
    public void filterArrayList(ArrayList<CreditStatus> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }
}
