/*
 * Shows one credit's summary and a grid of its installments, marking how many are paid, and lets
 * the user share or print the card. onCreate applies the theme before super.onCreate and then
 * calls loadControls. loadControls reads the CreditStatus extra, fills the text views and sets up
 * a four-column grid. It then hands off to loadData, which works out the paid count and passes it
 * to populateData. The "number.flag" entries that populateData builds are the shared state:
 * RecyclerAdapter reads them for display and print reads them for the HTML output.
 */
package com.elnono.carton;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;
import com.elnono.models.CreditStatus;
import com.elnono.system.AppUtils;
import com.elnono.theme.Theme;

import java.util.ArrayList;
import java.util.Objects;

public class CartonActivity extends AppCompatActivity {

    /**
     * Holds one "index.true" or "index.false" entry per installment. populateData fills it once,
     * and both the adapter and print read it.
     */
    private ArrayList<String> arrayList = new ArrayList<>();
    private CreditStatus credit;

    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    private TextView tvName;
    private TextView tvFechaCredito;
    private TextView tvFechaFinal;
    private TextView tvMonto;
    private TextView tvModalidad;
    private TextView tvCuota;
    private CardView cardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the layout inflated next.
        setTheme(new Theme(this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carton);
        setTitle("Cartón");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        loadControls();

    }

    private void loadControls() {
        // The starting intent must carry a CreditStatus under "credit". If it is absent, credit is
        // null and the getters below throw NullPointerException.
        credit = (CreditStatus) getIntent().getSerializableExtra("credit");

        tvName = findViewById(R.id.textViewCartonNombre);
        tvFechaCredito = findViewById(R.id.textViewCartonFechaCredito);
        tvFechaFinal = findViewById(R.id.textViewCartonFechaFinal);
        tvMonto = findViewById(R.id.textViewCartonMonto);
        tvModalidad = findViewById(R.id.textViewCartonModalidad);
        tvCuota = findViewById(R.id.textViewCartonCuota);

        String nombre = credit.getNombre() + " " + credit.getApellido();
        tvName.setText(nombre);
        tvFechaCredito.setText(credit.getFechaCredito());
        tvFechaFinal.setText(credit.getFechaFinal());
        tvMonto.setText(credit.getMonto());
        tvModalidad.setText(AppUtils.getModalidad(credit.getModalidad()));
        // Shows the installment amount and the installment count, for example "500  x  12".
        String tvStringCuota = credit.getCuota() + "  x  " + credit.getTiempo();
        tvCuota.setText(tvStringCuota);

        cardView = findViewById(R.id.cardViewCarton);
        recyclerView = findViewById(R.id.recyclerViewCarton);
        // With four columns, 12 installments lay out as three rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        loadData();

    }

    private void loadData() {
        try {
            // The paid installment count is the amount paid divided by the installment amount,
            // truncated by keeping the text before the decimal point. For example, 1500 paid with
            // a 400 installment gives 3.75, so 3.
            final String[] numAbonado = String.valueOf(Double.valueOf(credit.getAbonado()) / Double.valueOf(credit.getCuota())).split("\\.");
            int tiempo = Integer.parseInt(credit.getTiempo());
            int abonado = Integer.parseInt(numAbonado[0]);
            populateData(tiempo, abonado);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the first abonado installments as paid and the rest as unpaid, numbering from 1. For
     * example, tiempo 5 and abonado 2 give 1.true, 2.true, 3.false, 4.false, 5.false. If abonado
     * exceeds tiempo, the surplus is ignored. A tiempo of zero or less yields an empty list.
     */
    private void populateData(int tiempo, int abonado) {
        for (int i = 0; i < tiempo; i++) {
            if (abonado > 0) {
                abonado--;
                arrayList.add(i + 1 + ".true");
            } else {
                arrayList.add(i + 1 + ".false");
            }
        }
        // The adapter gets the same list reference that print later iterates.
        recyclerAdapter = new RecyclerAdapter(arrayList);
        recyclerView.setAdapter(recyclerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_print_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.itemShare) {
            // The timestamp gives each shared image a distinct name.
            String name = "IMG_" + System.currentTimeMillis();
            AppUtils.sharedView(this, cardView, name);
        } else if (item.getItemId() == R.id.itemPrint) {
            print();
        }
        return super.onOptionsItemSelected(item);
    }

    private void print() {
        // Imprime los datos del cartón y sus cuotas, marcando con ✅ las pagadas.
        StringBuilder html = new StringBuilder("<p><b>").append(tvName.getText()).append("</b><br>")
                .append("<b>Fecha crédito : </b>").append(tvFechaCredito.getText()).append("<br>")
                .append("<b>Fecha final : </b>").append(tvFechaFinal.getText()).append("<br>")
                .append("<b>Monto : </b>").append(tvMonto.getText()).append("<br>")
                .append("<b>Modalidad : </b>").append(tvModalidad.getText()).append("<br>")
                .append("<b>Cuotas : </b>").append(tvCuota.getText()).append("</p><p>");
        // Splits each entry on the dot, as the adapter does, so the printout matches the grid.
        for (String item : arrayList) {
            String[] cuota = item.split("\\.");
            html.append(cuota[0]).append(Boolean.parseBoolean(cuota[1]) ? " ✅" : " ☐").append("&nbsp;&nbsp; ");
        }
        AppUtils.doWebViewPrint(html.append("</p>"), "Cartón", this);
    }

}
