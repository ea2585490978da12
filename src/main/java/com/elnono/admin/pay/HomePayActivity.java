/*
 * Offers the admin a choice of payment methods. The card and PSE buttons open
 * EpaycoPersonalActivity with the "payment" flag. The two link buttons open a remote-config URL
 * after an instructions dialog, and the two country buttons only show transfer details in a
 * dialog. Links, account numbers and the support phone are read from RemoteConfig when the screen
 * loads. A RESULT_OK from the payment form is passed to this screen's caller by finishing with
 * RESULT_OK.
 */
package com.elnono.admin.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.R;
import com.elnono.system.RemoteConfig;
import com.elnono.theme.Theme;

import java.util.Objects;

public class HomePayActivity extends AppCompatActivity {

    /**
     * Filled from RemoteConfig in loadData(). The click lambdas read them at click time, after
     * onCreate has set them.
     */
    private String epaycoLink, paypalLink, nequiNumber, daviplataNumber, adminNumber,bancomerCard,aztecaCard;

    private final int requestCode = 1;
    /**
     * Set when the payment form returns RESULT_OK; onBackPressed() turns it into this screen's
     * result.
     */
    private boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(new Theme(this).getThemeAdmin());
        setContentView(R.layout.activity_home_pay);
        setTitle("Selecciona tu medio de pago");
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        loadControls();
    }

    private void loadControls() {

        // true selects the card flow in EpaycoPersonalActivity, false the PSE flow.
        findViewById(R.id.btnAdminPayCard).setOnClickListener(v -> epaycoPay(true));
        findViewById(R.id.btnAdminPayPse).setOnClickListener(v -> epaycoPay(false));
        findViewById(R.id.btnAdminPayLinkEpayco).setOnClickListener(v -> onBrowseClick(epaycoLink));
        findViewById(R.id.btnAdminPayLinkPaypal).setOnClickListener(v -> onBrowseClick(paypalLink));
        findViewById(R.id.btnAdminPayMexico).setOnClickListener(v -> onDialogBank());
        findViewById(R.id.btnAdminPayColombia).setOnClickListener(v -> onDialoNumber());

        loadData();
    }

    private void loadData() {
        daviplataNumber = RemoteConfig.daviplataNumber();
        nequiNumber = RemoteConfig.nequiNumber();
        aztecaCard = RemoteConfig.aztecaCard();
        bancomerCard = RemoteConfig.bancomeerCard();
        paypalLink = RemoteConfig.paypalLink();
        epaycoLink = RemoteConfig.epaycoLink();
        adminNumber = RemoteConfig.getPhoneSupport();
    }


    /**
     * Registered in a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. A RESULT_OK sets refresh and closes this screen to pass the
     * result on.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
        if (result.getResultCode() == RESULT_OK) {
            refresh = true;
            onBackPressed();
        }
    });

    /**
     * Shows instructions first and opens the link only on confirm, so cancelling opens nothing.
     * The link is parsed as given, so its scheme decides which apps the chooser lists.
     */
    private void onBrowseClick(String link) {
        SweetAlertDialog dialog = new SweetAlertDialog(this,SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitle("Gracias por confiar en nosotros, serás redirigido para que continues con la transacción, si realizas el pago nos debes enviar " +
                " captura de la transacción y número de                 usuario que deseas activar al correo electrónico pagos@soporte.example o                 al Whatsapp " + adminNumber + " para realizar la activación.");
        dialog.setCancelText(getString(R.string.btn_cancelar));
        dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
            sweetAlertDialog.dismiss();
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(Intent.createChooser(browse, "Browse with"));
        });
        dialog.show();
    }

    private void onDialogBank() {
        SweetAlertDialog alertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        // The text is built on each click from the values loaded in loadData(), including the
        // support number.
        alertDialog.setTitle("Gracias por confiar en nosotros, puedes pagar en México usando la cuenta BANCOMER : "
                + bancomerCard + "                o AZTECA : " + aztecaCard + ", si realizas el pago nos debes enviar " +
                " captura de la transacción y número de                 usuario que deseas activar al correo electrónico pagos@soporte.example o                 al Whatsapp " + adminNumber + " para realizar la activación.");
        alertDialog.setConfirmText(getString(R.string.btn_aceptar));
        alertDialog.show();
    }

    private void onDialoNumber() {
        SweetAlertDialog alertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        alertDialog.setTitle("Gracias por confiar en nosotros, puedes pagar en Colombia usando la cuenta NEQUI : "
                + nequiNumber + " o DAVIPLATA : " + daviplataNumber + ", si realizas el pago nos debes enviar " +
                " captura de la transacción y número de usuario que deseas activar al correo electrónico pagos@soporte.example o al Whatsapp "
                + adminNumber + " para realizar la activación.");
        alertDialog.setConfirmText(getString(R.string.btn_aceptar));
        alertDialog.show();
    }

    private void epaycoPay(boolean payCard){
        Intent intentEpayco = new Intent().setClass(this, EpaycoPersonalActivity.class);
        intentEpayco.putExtra("payment", payCard);
        // This launcher's callback, not onActivityResult, receives the form's result.
        someActivityResultLauncher.launch(intentEpayco);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed() finishes the activity, so the caller sees RESULT_OK
        // only after the payment form returned it.
        setResult(refresh ? RESULT_OK : RESULT_CANCELED);
        super.onBackPressed();
    }
}
