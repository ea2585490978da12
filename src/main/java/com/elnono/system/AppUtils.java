/*
 * Static helpers that wrap Android services for the screens: device identity, permissions and
 * settings, the clock, credit-mode labels, and turning a view or HTML into an image to share or a
 * print job. The two mode arrays are parallel, so an index from 0 to 3 picks the same mode in
 * both. The only shared state is printWebView, which each print request replaces.
 */
package com.elnono.system;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.print.PrintManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utilidades compartidas: datos del dispositivo, permisos, modalidades de credito, impresion y
 * compartir vistas como imagen.
 */
public class AppUtils {

    /**
     * Must stay in the same order as MODALIDADES, because one index selects from both.
     */
    private static final String[] MODALIDAD = {"Diario", "Semanal", "Quincenal", "Mensual"};
    private static final String[] MODALIDADES = {"días", "semanas", "quincenas", "meses"};
    /**
     * La vista de impresion se guarda hasta que el trabajo termina, para que no se pierda antes.
     */
    private static WebView printWebView;

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Reads ANDROID_ID, which can change after a factory reset. The HardwareIds lint warning
        // is suppressed for this read.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean permissionLocationIsGranted(Context context) {
        // Returns true if either fine or coarse location is granted, so coarse access alone is
        // enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getDateDevice() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
        // pattern uses a 24-hour clock with zero-padded fields.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Nombre de la modalidad (indice de R.array.modelidad).
     */
    public static String getModalidad(int modalidad) {
        // For example, 1 gives "Semanal", while -1 or 4 give an empty string instead of throwing.
        return modalidad >= 0 && modalidad < MODALIDAD.length ? MODALIDAD[modalidad] : "";
    }

    /**
     * Plazo con su unidad, por ejemplo 30 y diario dan "30 días".
     */
    public static String getModalidades(int modalidad, int tiempo) {
        String unidad = modalidad >= 0 && modalidad < MODALIDADES.length ? MODALIDADES[modalidad] : "";
        // With modalidad 1 and tiempo 8 this returns "8 semanas". An out-of-range modalidad leaves
        // "8 " with a trailing space.
        return tiempo + " " + unidad;
    }

    public static void openPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Dibuja la vista en una imagen y la comparte.
     */
    public static void sharedView(Context context, View view, String name) {
        try {
            // A view that has not been laid out has width and height 0, and createBitmap throws on
            // zero sizes, so the bitmap is at least 1x1 and such a view yields a blank image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = new File(context.getCacheDir(), "images");
            // The result of mkdirs is ignored. If the folder already exists, the write below still
            // works.
            dir.mkdirs();
            // A file with the same name is overwritten, so sharing twice under one name keeps only
            // the last image.
            File file = new File(dir, name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // getUriForFile throws unless a FileProvider with this authority covers cache/images.
            // The catch below then shows the error toast.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "Compartir"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "No se pudo compartir la imagen", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Carga el HTML en un WebView y lo envia al servicio de impresion de Android.
     */
    public static void doWebViewPrint(StringBuilder html, String title, Context context) {
        // Printing is asynchronous: the print call runs only after the HTML has finished loading
        // in this off-screen WebView.
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                printManager.print(title, view.createPrintDocumentAdapter(title), null);
            }
        });
        // The base URL is null, so relative links or images in the HTML do not resolve.
        webView.loadDataWithBaseURL(null, html.toString(), "text/HTML", "UTF-8", null);
        // Each call replaces the previous reference, so only the latest print WebView is kept
        // alive.
        printWebView = webView;
    }
}
