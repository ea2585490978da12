package com.elnono.utilidades.enrutar.dragndrop;

import androidx.recyclerview.widget.RecyclerView;

/**
 * La pantalla que ordena la lista recibe aqui la fila que el usuario empieza a arrastrar por su asa.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
