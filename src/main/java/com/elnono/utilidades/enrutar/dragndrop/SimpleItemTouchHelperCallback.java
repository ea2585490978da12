package com.elnono.utilidades.enrutar.dragndrop;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.utilidades.enrutar.adapter.DataAdapterEnrutar;

/**
 * Mueve las filas del adaptador hacia arriba o hacia abajo. No hay deslizar para borrar: las
 * rutas solo se reordenan.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final DataAdapterEnrutar adapter;

    public SimpleItemTouchHelperCallback(DataAdapterEnrutar adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Solo arrastre vertical; sin banderas de deslizamiento
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        adapter.onItemMove(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Deslizar esta deshabilitado
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Al soltar la fila se vuelven a pintar los numeros de posicion
        recyclerView.post(adapter::notifyDataSetChanged);
    }
}
