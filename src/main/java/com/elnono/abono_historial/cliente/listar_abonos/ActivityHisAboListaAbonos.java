/*
 * Shows the payment history of one credit as a list and lets an editing administrator delete or
 * change the first listed payment. onCreate applies the theme and layout, loadControls reads the
 * session flags and installs a placeholder adapter, loadData reads the token and the credit id,
 * and loadJson fetches the list asynchronously and swaps in the real adapter. A long press on the
 * first row opens a popup that leads either to warning and then deleteAbono, or to dialogShow and
 * then editAbono; every step reuses the single dialog field for progress and result messages. The
 * caller gets RESULT_OK after a confirmed delete, 1 after an edit, and otherwise RESULT_CANCELED.
 */
package com.elnono.abono_historial.cliente.listar_abonos;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.models.ArrayPayHistory;
import com.elnono.models.ListPayHistory;
import com.elnono.system.AdapterControl;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityHisAboListaAbonos extends AppCompatActivity {
    /**
     * Shared by every step: each request replaces it with a progress dialog, and the callbacks
     * later change that same instance into a message or success dialog through this field.
     */
    private SweetAlertDialog dialog;
    /**
     * Starts as RESULT_CANCELED and becomes RESULT_OK only after a delete is confirmed;
     * onBackPressed returns it to the caller.
     */
    private int resultCode = RESULT_CANCELED;
    /**
     * Parsed from the session's admin state; the edit/delete popup appears only when it equals 1.
     */
    private int state;
    /**
     * Session flag for admin editing; it must be true, together with state == 1, for the popup to
     * open.
     */
    private boolean status;
    private RecyclerView recyclerView;
    private AdapterListaAbonoHistorial adapter;
    private ArrayList<ListPayHistory> arrayList;
    /**
     * Read once in loadData and used only by editAbono; loadJson and deleteAbono read the token
     * again at call time.
     */
    private String token;
    /**
     * Taken from the "CREDIT_ID" intent extra and sent with the history request.
     */
    private String idCredito;
    /**
     * Trimmed amount typed in the edit dialog; it must be set before editAbono runs, because
     * editAbono reads it from here.
     */
    private String monto;
    /**
     * Set on the long press and again when the edit is confirmed; editAbono sends this value.
     */
    private String idAbono;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the layout inflates with it.
        setTheme(new Theme(ActivityHisAboListaAbonos.this).getThemeCollector());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_abo_lista_abonos);
        setTitle("Abonos realizados");
        loadControls();
    }

    private void loadControls() {
        ActionBar supportActionBar = getSupportActionBar();
        // Throws NullPointerException if the theme provides no action bar.
        Objects.requireNonNull(supportActionBar).setDisplayHomeAsUpEnabled(true);
        SessionManager sessionManager = new SessionManager(this);
        status = sessionManager.getEditAdminStatus();
        // Throws NumberFormatException if the stored admin state is not an integer, which aborts
        // onCreate.
        state = Integer.parseInt(sessionManager.getAdminState());
        recyclerView = findViewById(R.id.rvHistorialAbonos);
        recyclerView.setHasFixedSize(true);
        // A placeholder adapter keeps the list attached to an adapter until the data arrives; the
        // same placeholder is used again when the server returns an empty list.
        recyclerView.setAdapter(new AdapterControl());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Runs after recyclerView is assigned, because the response callback sets its adapter.
        loadData();
    }

    private void loadData() {
        token = Token.getTokenCollector(this);
        // Must be read before loadJson, which sends idCredito in the request.
        idCredito = getIntent().getStringExtra("CREDIT_ID");
        loadJson();
    }

    private void loadJson() {
        try {
            // Every load, including reloads after a delete, opens a new progress dialog that the
            // callback either dismisses or turns into a message.
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.msg_consulting));
            dialog.show();
            Call<ArrayPayHistory> call = ApiAdapter.getApiService().LISTA_ABONO_HISTORICO(Token.getTokenCollector(ActivityHisAboListaAbonos.this), idCredito);
            call.enqueue(new Callback<ArrayPayHistory>() {
                @Override
                public void onResponse(Call<ArrayPayHistory> call, Response<ArrayPayHistory> response) {
                    // The list is shown only when the HTTP call succeeded, a body was parsed and
                    // its status flag is true.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                dialog.dismiss();
                                // Copies the payload into a fresh list, so each reload gives the
                                // new adapter its own list that the long-press lambda indexes.
                                arrayList = new ArrayList<>(response.body().getPayHistories());
                                if (arrayList.size() > 0) {
                                    adapter = new AdapterListaAbonoHistorial(arrayList, (view, position) -> {
                                        // Only the first row reacts. For example, row 0 with
                                        // idEntrada "5", status true and state 1 opens the popup,
                                        // while idEntrada "0" or any other row does nothing.
                                        // parseInt throws if idEntrada is not numeric.
                                        if (position == 0) {
                                            idAbono = arrayList.get(position).getIdAbono();
                                            String abonado = arrayList.get(position).getAbonado();
                                            String fechaAbono = arrayList.get(position).getFechaAbono();
                                            int id_entrada = Integer.parseInt(arrayList.get(position).getIdEntrada());
                                            if (id_entrada > 0) {
                                                if (status && state == 1) {
                                                    showPopupMenu(view, idAbono, abonado, fechaAbono);
                                                }
                                            }
                                        }
                                        // Returning true consumes the long press for every row,
                                        // including rows that do nothing.
                                        return true;
                                    });
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    recyclerView.setAdapter(new AdapterControl());
                                    Toast.makeText(getApplicationContext(), getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A response with a false status turns the progress dialog into a
                                // plain message that shows the server's text.
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    } else {
                        // A 401 means the session expired. Confirming clears this task's activity
                        // stack with finishAffinity and starts MainActivity.
                        if (response.code() == 401) {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                finishAffinity();
                                startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                            });
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ArrayPayHistory> call, Throwable e) {
                    // A transport failure shows the same connection message as a non-401 HTTP
                    // error.
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopupMenu(View view, String idAbono, String abonado, String fecha) {
        // Gravity.END aligns the popup with the end edge of the row that was long-pressed.
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view, Gravity.END);
        popupMenu.getMenuInflater().inflate(R.menu.menu_delete_edit, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            // Any menu item other than delete (the edit item) falls through to dialogShow.
            if (menuItem.getItemId() == R.id.itemMenuEliminar) {
                warning(idAbono, abonado, fecha);
            } else {
                dialogShow(idAbono, abonado, fecha);
            }
            return true;
        });
        popupMenu.show();
    }

    private void warning(String idAbono, String abonado, String fecha) {
        // Replaces the shared dialog. Confirming dismisses it and starts deleteAbono, while the
        // cancel button only closes it.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setContentText("¿Desea eliminar el abono con monto de " + abonado + " registrado el " + fecha + "?");
        dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
            sweetAlertDialog.dismiss();
            deleteAbono(idAbono);
        });
        dialog.setCancelText(getString(R.string.btn_cancelar));
        dialog.show();
    }

    private void dialogShow(String idAbono, String abonado, String fecha) {
        // Asks for the new amount of the payment and sends it through editAbono.
        EditText etMonto = new EditText(this);
        // Gives a numeric keypad that accepts decimals, and fills the field with the current
        // amount so the user edits it rather than retyping it.
        etMonto.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etMonto.setText(abonado);
        dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        dialog.setContentText("Editar el abono registrado el " + fecha);
        dialog.setCustomView(etMonto);
        dialog.setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
            monto = etMonto.getText().toString().trim();
            // Input such as "  " trims to "" and only shows a field error; returning without
            // dismissing keeps the dialog open for another try.
            if (monto.isEmpty()) {
                etMonto.setError("Complete este campo");
                return;
            }
            // editAbono reads idAbono and monto from fields rather than taking parameters, so both
            // must be stored before it is called.
            this.idAbono = idAbono;
            sweetAlertDialog.dismiss();
            editAbono();
        });
        dialog.setCancelText(getString(R.string.btn_cancelar));
        dialog.show();
    }

    private void deleteAbono(String idAbono) {
        try {
            // Made non-cancelable so the user cannot dismiss the progress dialog while the delete
            // request is in flight.
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.processing));
            dialog.setCancelable(false);
            dialog.show();

            // The token is read at call time here, while editAbono uses the token field captured
            // in loadData.
            String tkn = Token.getTokenCollector(this);
            Call<ApiResponse> call = ApiAdapter.getApiService().ABONO_ELIMINAR(tkn, idAbono);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(R.string.btn_continuar, sweetAlertDialog -> {
                                    // Marks the result as OK only once the user confirms the
                                    // success message; loadJson then reloads the list without the
                                    // deleted payment.
                                    resultCode = RESULT_OK;
                                    sweetAlertDialog.dismiss();
                                    loadJson();
                                });
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    } else {
                        if (response.code() == 401) {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                finishAffinity();
                                startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                            });
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable e) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void editAbono() {
        try {
            // Same progress, success, 401 and error handling as deleteAbono, but sent with the
            // token, idAbono and monto fields.
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText(getString(R.string.processing));
            dialog.setCancelable(false);
            dialog.show();

            Call<ApiResponse> call = ApiAdapter.getApiService().ABONO_EDITAR(token, idAbono, monto);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(R.string.btn_continuar, sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    // A successful edit closes the screen with result 1, which
                                    // Android defines as RESULT_FIRST_USER and which differs from
                                    // RESULT_OK (-1), instead of reloading the list the way a
                                    // delete does.
                                    setResult(1);
                                    finish();
                                });
                            } else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    } else {
                        if (response.code() == 401) {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.expired_session));
                            dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                finishAffinity();
                                startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                            });
                        } else {
                            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                            dialog.setContentText(getString(R.string.connction_error));
                            dialog.setConfirmText(getString(R.string.btn_aceptar));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable e) {
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED unless a delete was confirmed during this visit.
        setResult(resultCode);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow goes through onBackPressed, so both exits return the same
        // result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
