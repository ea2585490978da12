package com.elnono.web_view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elnono.R;
import com.elnono.theme.Theme;

import java.util.Objects;

/**
 * Muestra la pagina de pago PSE recibida en el extra "url_driver". Al volver o cerrar devuelve
 * RESULT_OK para que quien la abrio consulte el estado de la transaccion.
 */
public class WebEpaycoActivity extends AppCompatActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(new Theme(this).getThemeAdmin());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_epayco);
        setTitle("Pago PSE");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webViewEpayco);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // La navegacion del banco se queda dentro de esta pantalla.
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url_driver");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
