/*
 * Binds route credits to draggable rows. Each row shows its 1-based place, the client's name with
 * nickname, the credit date and three formatted amounts. onItemMove reorders the list in place
 * through adjacent swaps and reports a single move. Each holder's handle reports a touch-down to
 * whichever screen is found by unwrapping the parent view's context.
 */
package com.elnono.utilidades.enrutar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.Route;
import com.elnono.utilidades.enrutar.dragndrop.OnStartDragListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Muestra los creditos de la ruta en el orden de la lista recibida. La lista no se copia: los
 * movimientos se hacen sobre la misma lista que la pantalla guarda.
 */
public class DataAdapterEnrutar extends RecyclerView.Adapter<DataAdapterEnrutar.ViewHolder> {

    private final ArrayList<Route> arrayList;

    public DataAdapterEnrutar(ArrayList<Route> arrayList) {
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_enrutar, parent, false);
        return new ViewHolder(view, dragListener(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Route route = arrayList.get(position);
        // The number comes from the bound position, so after a move it stays stale until the row
        // is bound again.
        holder.tvPosicion.setText(String.valueOf(position + 1));
        holder.tvNombre.setText(String.format("%s %s (%s)", route.getNombre(), route.getApellido(), route.getApodo()));
        holder.tvFecha.setText(String.format("Fecha: %s", route.getFechaCredito()));
        holder.tvMontos.setText(String.format("Monto: %s  Saldo: %s  Cuota: %s",
                formato(route.getMonto()), formato(route.getSaldo()), formato(route.getCuota())));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Mueve un credito de una posicion a otra, paso a paso, en la lista compartida.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        // Drops NO_POSITION (-1), which a holder reports while its adapter position is not yet
        // known.
        if (fromPosition < 0 || toPosition < 0) return;
        if (fromPosition < toPosition) {
            // Adjacent swaps shift the items in between: moving 0 to 2 in [A,B,C] gives [B,A,C],
            // then [B,C,A].
            for (int i = fromPosition; i < toPosition; i++) Collections.swap(arrayList, i, i + 1);
        } else {
            // Moving 2 to 0 in [A,B,C] gives [A,C,B], then [C,A,B].
            for (int i = fromPosition; i > toPosition; i--) Collections.swap(arrayList, i, i - 1);
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    private static String formato(String monto) {
        try {
            // Amounts arrive as text. Under an English locale "1500.5" prints as "1,500.5".
            return NumberFormat.getInstance(Locale.getDefault()).format(Double.parseDouble(monto));
        } catch (Exception e) {
            // Null or non-numeric text is shown unchanged, and null prints as "null".
            return String.valueOf(monto);
        }
    }

    /**
     * La pantalla que muestra la lista (EnrutarCreditoActivity) es quien inicia el arrastre.
     */
    private static OnStartDragListener dragListener(Context context) {
        // Unwraps context wrappers until it reaches the listener or a context that is not a
        // wrapper. If none implements the listener it returns null, and handle touches then start
        // no drag.
        while (context instanceof ContextWrapper && !(context instanceof OnStartDragListener)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof OnStartDragListener ? (OnStartDragListener) context : null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvPosicion, tvNombre, tvFecha, tvMontos;
        final ImageView ivHandle;

        @SuppressLint("ClickableViewAccessibility")
        ViewHolder(@NonNull View itemView, OnStartDragListener dragListener) {
            super(itemView);
            tvPosicion = itemView.findViewById(R.id.textViewEnrutarPosicion);
            tvNombre = itemView.findViewById(R.id.textViewEnrutarNombre);
            tvFecha = itemView.findViewById(R.id.textViewEnrutarFecha);
            tvMontos = itemView.findViewById(R.id.textViewEnrutarMontos);
            ivHandle = itemView.findViewById(R.id.imageViewEnrutarHandle);
            // Tocar el asa empieza a arrastrar la fila
            ivHandle.setOnTouchListener((v, event) -> {
                // Only the touch-down starts a drag. Returning false leaves the event to the
                // view's normal handling.
                if (dragListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(this);
                }
                return false;
            });
        }
    }
}
