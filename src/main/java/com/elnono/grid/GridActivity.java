/*
 * Shows a demo grid of thirty numbered cells in an AutoFitGridRecyclerView. loadControls builds
 * the labels "1" to "30" and binds them through AdapterRecyclerViewGrid. No layout manager is set
 * here because the view installs its own grid manager.
 */
package com.elnono.grid;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.elnono.R;

import java.util.ArrayList;

public class GridActivity extends AppCompatActivity {

    AutoFitGridRecyclerView recyclerView;
    AdapterRecyclerViewGrid adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        setTitle("Tarjeta");
        loadControls();
    }

    private void loadControls() {
        recyclerView = findViewById(R.id.recyclerViewGrid);
        ArrayList<String> items = new ArrayList<>();
        for (int index = 0; index < 30; index++) {
            // The label is one-based, so index 0 shows "1".
            int row = index + 1;
            items.add(row + "");
        }
        adapter = new AdapterRecyclerViewGrid(items);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
}
