/*
 * Builds the about page from three cards, each assembled with the library's builders inside the
 * configureFragment override. The first holds the app title, version and a licenses dialog. The
 * second holds author details with links for the source, e-mail and a messaging shortcut. The
 * third holds support entries for store rating, a privacy-policy dialog and issue reporting. Each
 * addCard call appends its card, so the order of the calls sets the on-screen order.
 */
package com.elnono.configuracion.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.R;
import com.elnono.system.RemoteConfig;
import com.marcoscg.easyabout.EasyAboutFragment;
import com.marcoscg.easyabout.helpers.AboutItemBuilder;
import com.marcoscg.easyabout.items.AboutCard;
import com.marcoscg.easyabout.items.NormalAboutItem;
import com.marcoscg.easyabout.items.PersonAboutItem;

import de.psdev.licensesdialog.LicensesDialog;

public class AboutFragment extends EasyAboutFragment {

    @Override
    protected void configureFragment(Context context, View root, Bundle savedInstanceState) {
        AboutCard general = new AboutCard.Builder(context)
                .addItem(AboutItemBuilder.generateAppTitleItem(context)
                        .setSubtitle("by @AcmeDev."))
                .addItem(AboutItemBuilder.generateAppVersionItem(context, true)
                        .setIcon(R.drawable.day_icon))
                .addItem(new NormalAboutItem.Builder(context)
                                .setTitle("Licenses")
                                .setIcon(R.drawable.ic_description_black)
                                .setOnClickListener(v -> new LicensesDialog.Builder(context)
                                        .setNotices(R.raw.notices)
                                        .build()
                                        .show())
                                .build())
                .build();
        addCard(general);

        AboutCard autor = new AboutCard.Builder(context)
                .setTitle("Autor")
                .addItem(new PersonAboutItem.Builder(context)
                        .setTitle("J. Doe")
                        .setSubtitle("León GTO, México.")
                        .setIcon(R.drawable.user_black)
                        .build())
                .addItem(AboutItemBuilder.generateLinkItem(context, "https://code.example/acme/app")
                        .setTitle("Fork on GitHub")
                        .setIcon(R.drawable.ic_social_github_black_24dp))
                .addItem(AboutItemBuilder.generateEmailItem(context, "support@mail.example")
                        .setTitle("Enviar un correo electrónico")
                        .setIcon(R.drawable.ic_mail_outline_black_24dp))

                .addItem(new NormalAboutItem.Builder(context)
                        .setTitle("Whatsapp")
                        .setIcon(R.drawable.ic_perm_phone_msg)
                        .setOnClickListener(view -> {
                            try {
                                // The support number is read each time the item is clicked rather
                                // than when the card is built, so the current configured value is
                                // used.
                                String number = RemoteConfig.getPhoneSupport();
                                PackageManager packageManager = context.getPackageManager();
                                // An smsto URI with an empty body opens a message composer
                                // addressed to the number; limiting the intent to one messaging
                                // app's package makes resolution fail when that app is not
                                // installed.
                                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number + "?body="));
                                i.setPackage("com.whatsapp");
                                // Checking resolveActivity first avoids the
                                // ActivityNotFoundException that startActivity would throw for an
                                // intent nothing can handle.
                                if (i.resolveActivity(packageManager) != null) {
                                    startActivity(i);
                                } else {
                                    // WhatsApp not installed: fall back to the phone dialer
                                    Uri u = Uri.parse("tel:" + number);
                                    // ACTION_DIAL only pre-fills the dialer with the number and
                                    // needs no call permission.
                                    startActivity(new Intent(Intent.ACTION_DIAL, u));
                                }
                            } catch (Exception ex) {
                                // Any failure, including a launch error from either branch, is
                                // only printed, so for the user the tap just does nothing.
                                ex.printStackTrace();
                            }
                        }
                        ))

                .build();
        addCard(autor);

        AboutCard support = new AboutCard.Builder(context)
                .setTitle("Soporte")
                .addItem(AboutItemBuilder.generatePlayStoreItem(context)
                        .setTitle("Calificar aplicación")
                        .setIcon(R.drawable.ic_star_black_24dp))

                .addItem(new NormalAboutItem.Builder(context)
                        .setTitle("Política privacidad")
                        .setIcon(R.drawable.ic_lock_outline)
                        .setOnClickListener(v -> {
                            SweetAlertDialog sweet = new SweetAlertDialog(context);
                            sweet.setTitle("POLÍTICA DE PRIVACIDAD");
                            // A fresh privacy_policy view is inflated on each click and handed to
                            // the dialog as its custom content, so every dialog gets its own view
                            // instance.
                            sweet.setCustomView(getLayoutInflater().inflate(R.layout.privacy_policy, null));
                            sweet.setConfirmText(getString(R.string.btn_aceptar));
                            sweet.show();
                        })
                )

                .addItem(AboutItemBuilder.generateLinkItem(context, "https://code.example/acme/app/issues/new")
                        .setTitle("Reporte bugs")
                        .setIcon(R.drawable.ic_bug_report_black_24dp))

                .build();

        addCard(support);
    }

}
