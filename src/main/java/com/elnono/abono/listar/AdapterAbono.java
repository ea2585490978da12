/*
 * Binds each ListPay record into a card_row_recaudo row, with amounts parsed from strings and
 * formatted with the default locale's NumberFormat, fee counts, dates, a status icon and a text
 * color set by the arrears value. Taps on the row, on the status image and on the multar button
 * all go to the same ItemClickListener with the position captured at bind time. filterArrayList
 * swaps the list reference and rebinds every row. setRemoveItem only sends notifications and never
 * touches the list, so the list must already reflect the removal when it is called.
 */
package com.elnono.abono.listar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.ListPay;
import com.elnono.system.AppUtils;
import com.elnono.system.InterfaceOnClick.ItemClickListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterAbono extends RecyclerView.Adapter<AdapterAbono.ViewHolder> {

    /**
     * Not final because filterArrayList replaces it. The adapter keeps the reference it is given,
     * and both getItemCount and onBindViewHolder read whatever list is current.
     */
    private ArrayList<ListPay> arrayList;
    private final ItemClickListener clickListener;


    AdapterAbono(ArrayList<ListPay> arrayList, ItemClickListener clickListener) {
        this.arrayList = arrayList;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public AdapterAbono.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself, while parent is
        // still passed so the layout params of the row are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_row_recaudo, parent, false);
        return new AdapterAbono.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        try {
            holder.itemView.setVisibility(View.VISIBLE);
            final NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

            final Context context = holder.itemView.getContext();

            // getLleva and getTiempoPactado must be plain integer strings. A value like "3.0"
            // throws NumberFormatException here, and the row ends up invisible.
            int cuotasPagadas = Integer.parseInt(arrayList.get(position).getLleva());
            int cuotasPactadas = Integer.parseInt(arrayList.get(position).getTiempoPactado());
            int modality = arrayList.get(position).getModalidad();


            holder.tvNombre.setText(arrayList.get(position).getNombre());
            holder.tvApellido.setText(arrayList.get(position).getApellido());
            holder.tvDireccion.setText(arrayList.get(position).getDireccion());
            holder.tvPrestado.setText(nf.format(Double.parseDouble(arrayList.get(position).getMontoPrestado())));
            holder.tvPagar.setText(nf.format(Double.parseDouble(arrayList.get(position).getMontoPagar())));
            holder.tvTiempoPactado.setText(String.valueOf(cuotasPactadas));
            holder.tvCuota.setText(nf.format(Double.parseDouble(arrayList.get(position).getCuota())));
            holder.tvSaldo.setText(nf.format(Double.parseDouble(arrayList.get(position).getSaldoRestante())));
            holder.tvLleva.setText(String.valueOf(cuotasPagadas));
            holder.tvCuotaActual.setText(arrayList.get(position).getTiempoTranscurrido());
            holder.tvAbonos.setText(nf.format(Double.parseDouble(arrayList.get(position).getAbonado())));
            holder.tvFechaFinal.setText(arrayList.get(position).getFechaFinal());

            // Modality 0 shows the status icon two fees early. For example, with 20 agreed fees
            // the threshold becomes 18, so 18 paid shows the icon; any other modality needs all
            // 20. The subtraction runs after tvTiempoPactado was set, so the displayed count is
            // unchanged.
            if (modality == 0) {
                cuotasPactadas = cuotasPactadas - 2;
                if (cuotasPagadas >= cuotasPactadas) {
                    holder.ivStatus.setVisibility(View.VISIBLE);
                } else {
                    holder.ivStatus.setVisibility(View.GONE);
                }
            } else {
                if (cuotasPagadas >= cuotasPactadas) {
                    holder.ivStatus.setVisibility(View.VISIBLE);
                } else {
                    holder.ivStatus.setVisibility(View.GONE);
                }
            }

            // The lambdas capture the position as it was at bind time. After removals they report
            // the right index only if the row is rebound, which is why setRemoveItem notifies a
            // range change.
            holder.ivStatus.setOnClickListener(v -> clickListener.OnClick(v, position));
            holder.btnMultar.setOnClickListener(v -> clickListener.OnClick(v, position));

            holder.tvID.setVisibility(View.GONE);

            if (arrayList.get(position).getApodo().isEmpty()) {
                holder.tvApodo.setVisibility(View.GONE);
            } else {
                holder.tvApodo.setVisibility(View.VISIBLE);
                holder.tvApodo.setText(String.format("(%s)", arrayList.get(position).getApodo()));
            }
            double con = Math.round(Double.parseDouble(arrayList.get(position).getCon()));
            double atrasos = Double.parseDouble(arrayList.get(position).getAtrasos());
            double tpactado = Double.parseDouble(arrayList.get(position).getTiempoPactado());
            double tActual = Double.parseDouble(arrayList.get(position).getTiempoTranscurrido());
            // The fees still owed are (montoPagar − abonado) / round(cuota). For example, 1200 to
            // pay, 300 paid and a fee of 100 give 9. A fee that rounds to 0 gives Infinity or NaN
            // rather than an exception, because this is double division.
            double cuotasRestantes = (Double.parseDouble(arrayList.get(position).getMontoPagar()) - Double.parseDouble(arrayList.get(position).getAbonado())) / Math.round(Double.parseDouble(arrayList.get(position).getCuota()));

            // The label is reset on every bind because a recycled row may still show "Cuotas a
            // favor" from a previous item.
            holder.tvAtrasosText.setText(context.getString(R.string.lbl_nro_cuotas));

            // The literal "-0" is shown as 0. Its parsed value −0.0 is not < 0, so it also takes
            // the 0–2 color band below.
            if (arrayList.get(position).getAtrasos().equals("-0"))
                holder.tvAtrasos.setText("0");
            else {
                // A negative atrasos value means fees paid ahead. The label changes and the minus
                // sign is removed, so "-3" is shown as 3 fees in favour.
                if (atrasos < 0) {
                    holder.tvAtrasosText.setText("Cuotas a favor");
                    holder.tvAtrasos.setText(arrayList.get(position).getAtrasos().replace("-", ""));
                } else {
                    holder.tvAtrasos.setText(arrayList.get(position).getAtrasos());
                }
            }

            if (tActual > tpactado) {
                holder.tvCuotaActual.setText("∞");
            }

            // This runs after the atrasos text was set and overrides it. For example, 12 late fees
            // against 9 remaining shows ∞.
            if (atrasos > cuotasRestantes) {
                holder.tvAtrasos.setText("∞");
            }

            // The bands are: negative uses color_alert, up to 2 uses color_alert0, above 2 up to 4
            // uses orange, and above 4 uses color_alert2. Each branch sets all five views so that
            // no recycled row keeps an earlier color.
            if (atrasos < 0) {
                holder.tvNombre.setTextColor(ContextCompat.getColor(context, R.color.color_alert));
                holder.tvApellido.setTextColor(ContextCompat.getColor(context, R.color.color_alert));
                holder.tvAtrasos.setTextColor(ContextCompat.getColor(context, R.color.color_alert));
                holder.tvCuota.setTextColor(ContextCompat.getColor(context, R.color.color_alert));
                holder.tvDolar.setTextColor(ContextCompat.getColor(context, R.color.color_alert));
            } else if (atrasos <= 2) {
                holder.tvNombre.setTextColor(ContextCompat.getColor(context, R.color.color_alert0));
                holder.tvApellido.setTextColor(ContextCompat.getColor(context, R.color.color_alert0));
                holder.tvAtrasos.setTextColor(ContextCompat.getColor(context, R.color.color_alert0));
                holder.tvCuota.setTextColor(ContextCompat.getColor(context, R.color.color_alert0));
                holder.tvDolar.setTextColor(ContextCompat.getColor(context, R.color.color_alert0));
            } else if (atrasos <= 4) {
                holder.tvNombre.setTextColor(ContextCompat.getColor(context, android.R.color.holo_orange_dark));
                holder.tvApellido.setTextColor(ContextCompat.getColor(context, android.R.color.holo_orange_dark));
                holder.tvAtrasos.setTextColor(ContextCompat.getColor(context, android.R.color.holo_orange_dark));
                holder.tvCuota.setTextColor(ContextCompat.getColor(context, android.R.color.holo_orange_dark));
                holder.tvDolar.setTextColor(ContextCompat.getColor(context, android.R.color.holo_orange_dark));
            } else {
                holder.tvNombre.setTextColor(ContextCompat.getColor(context, R.color.color_alert2));
                holder.tvApellido.setTextColor(ContextCompat.getColor(context, R.color.color_alert2));
                holder.tvAtrasos.setTextColor(ContextCompat.getColor(context, R.color.color_alert2));
                holder.tvCuota.setTextColor(ContextCompat.getColor(context, R.color.color_alert2));
                holder.tvDolar.setTextColor(ContextCompat.getColor(context, R.color.color_alert2));
            }

            // muestra el valor de con solo si es positivo
            if (con > 0) {
                holder.tvCon.setText(" +" + nf.format(Double.parseDouble(arrayList.get(position).getCon())));
            } else
                holder.tvCon.setText("");

            holder.tvFechaCredito.setText(arrayList.get(position).getFechaCredito());
            holder.tvFechaPago.setText(arrayList.get(position).getFechaUltimoPago());

            holder.tvModalidad.setText(AppUtils.getModalidad(modality));

            // The whole-row tap goes to the same listener as the icon and button taps. The
            // listener tells them apart by the View it receives.
            holder.itemView.setOnClickListener(v -> clickListener.OnClick(v, position));

        } catch (Exception e) {
            e.printStackTrace();
            // A row that can't be bound shows nothing and takes no taps, rather than the values
            // and the click of the item this recycled row showed before.
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The count follows the current list, so after filterArrayList it is the size of the filtered
     * list.
     */
    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * Reemplaza la lista mostrada por la lista filtrada
     *
     * @param filteredList array de valores
     */
    public void filterArrayList(ArrayList<ListPay> filteredList) {
        // notifyDataSetChanged rebinds every visible row, because individual changes between the
        // old list and the new one are not computed.
        this.arrayList = filteredList;
        notifyDataSetChanged();
    }


    /**
     * Notifica la eliminacion del item en la posicion dada
     *
     * @param position posicion
     */
    void setRemoveItem(int position) {
        // Rebinding from the removed position onward refreshes the positions captured by the click
        // lambdas of the rows that shifted up. A failure here is only logged.
        try {
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, arrayList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up every child view once when the holder is created, so that onBindViewHolder only
     * sets values on them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvID;
        final TextView tvNombre;
        final TextView tvApellido;
        final TextView tvApodo;
        final TextView tvDireccion;
        final TextView tvPrestado;
        final TextView tvPagar;
        final TextView tvAbonos;
        final TextView tvCuota;
        final TextView tvSaldo;
        final TextView tvLleva;
        final TextView tvCon;
        final TextView tvTiempoPactado;
        final TextView tvCuotaActual;
        final TextView tvAtrasos;
        final TextView tvFechaCredito;
        final TextView tvFechaFinal;
        final TextView tvFechaPago;
        final TextView tvDolar;
        final TextView tvModalidad;
        final ImageView ivStatus;
        final TextView btnMultar;
        final TextView tvAtrasosText;

        ViewHolder(View itemView) {
            super(itemView);
            tvID = itemView.findViewById(R.id.textViewID);
            tvNombre = itemView.findViewById(R.id.tvRecaudoNombre);
            tvApellido = itemView.findViewById(R.id.tvRecaudoApellido);
            tvApodo = itemView.findViewById(R.id.tvRecaudoApodo);
            tvDireccion = itemView.findViewById(R.id.tvRecaudoDireccion);
            tvPrestado = itemView.findViewById(R.id.tvRecaudoPrestado);
            tvPagar = itemView.findViewById(R.id.tvRecaudoMontoPagar);
            tvAbonos = itemView.findViewById(R.id.tvRecaudoAbonos);
            tvCuota = itemView.findViewById(R.id.tvRecaudoCuota);
            tvSaldo = itemView.findViewById(R.id.tvRecaudoSaldo);
            tvLleva = itemView.findViewById(R.id.tvRecaudoLleva);
            tvCon = itemView.findViewById(R.id.tvRecaudoCon);
            tvTiempoPactado = itemView.findViewById(R.id.tvRecaudoCuotasPactadas);
            tvCuotaActual = itemView.findViewById(R.id.tvRecaudoCuotaActual);
            tvAtrasos = itemView.findViewById(R.id.tvRecaudoAtrasos);
            tvFechaCredito = itemView.findViewById(R.id.tvRecaudoFechaCredito);
            tvFechaFinal = itemView.findViewById(R.id.tvRecaucoFechaFinal);
            tvFechaPago = itemView.findViewById(R.id.tvRecaudoFechaUltimoAbono);
            tvDolar = itemView.findViewById(R.id.textViewDolar);
            tvModalidad = itemView.findViewById(R.id.tvRecaudoModalidad);
            ivStatus = itemView.findViewById(R.id.imageViewStatus);
            btnMultar = itemView.findViewById(R.id.buttonMulta);
            tvAtrasosText = itemView.findViewById(R.id.textViewAtrasosText);
        }
    }


}
