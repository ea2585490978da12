/*
 * Loads one route's permission flags from the API, shows each flag as a Yes/No radio pair, and
 * sends the edited set back. onCreate calls loadControls, which wires each group's listener so
 * that its String field holds "0" or "1" and then calls loadJson. A successful load goes to
 * loadData, which fills the fields and checks the buttons. The save menu item calls saved, which
 * posts the fields as they stand. The fields are the one state shared by the listeners, loadData
 * and saved, and one dialog field is reused as the progress, error and success alert for each
 * request.
 */
package com.elnono.admin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.api.ApiAdapter;
import com.elnono.models.ApiResponse;
import com.elnono.models.PermissionResponse;
import com.elnono.system.Token;
import com.elnono.theme.Theme;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RoutePermissionActivity extends AppCompatActivity {

    /**
     * Permission flags are held as the strings "0" (off) or "1" (on), next to the route id from
     * the launching Intent. The flags stay null until loadData or a radio change sets them, and
     * saved checks for that through client.
     */
    private String idRuta, client, credit, payment, expense, enterExpense, collector, localizar, state, historyExpense;
    /**
     * The buttons are kept as fields because loadData checks them and the enter-expense listener
     * checks and disables expense buttons. The RadioGroups are only needed while wiring, so they
     * stay local to loadControls.
     */
    private RadioButton rbClientNot, rbClientYes, rbCreditYes, rbCreditNot, rbPaymentYes, rbPaymentNot,
            rbExpensesYes, rbExpensesNot, rbEnterExpensesYes, rbEnterExpensesNot, rbCollectorYes, rbCollectorNot,
            rbLocalizarYes, rbLocalizarNot, rbHistoryExpensesYes, rbHistoryExpensesNot, rbStateYes, rbStateNot;
    /**
     * Holds the dialog of the latest request, so the async callbacks of loadJson and saved update
     * the dialog that method last created.
     */
    private SweetAlertDialog dialog;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout uses the admin
        // theme.
        setTheme(new Theme(this).getThemeAdmin());
        setContentView(R.layout.activity_route_permission);
        setTitle("Editar");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        loadControls();
    }




    private void loadControls(){
        // This value is null if the launcher did not put "route_id". It is passed unchanged to
        // both API calls.
        idRuta = getIntent().getStringExtra("route_id");

        rbClientNot = findViewById(R.id.radioButtonClientNot);
        rbClientYes = findViewById(R.id.radioButtonClientYes);
        RadioGroup thisClient = findViewById(R.id.radioGroupClient);

        RadioGroup thisCredit = findViewById(R.id.radioGroupCredit);
        rbCreditYes = findViewById(R.id.radioButtonCreditYes);
        rbCreditNot = findViewById(R.id.radioButtonCreditNot);

        RadioGroup thisPayment = findViewById(R.id.radioGroupPayment);
        rbPaymentYes = findViewById(R.id.radioButtonPaymentYes);
        rbPaymentNot = findViewById(R.id.radioButtonPaymentNot);

        RadioGroup thisExpenses = findViewById(R.id.radioGroupExpenses);
        rbExpensesYes = findViewById(R.id.radioButtonExpenseYes);
        rbExpensesNot = findViewById(R.id.radioButtonExpenseNot);

        RadioGroup thisEnterExpenses = findViewById(R.id.radioGroupEnterExpenses);
        rbEnterExpensesYes = findViewById(R.id.radioButtonEnterExpenseYes);
        rbEnterExpensesNot = findViewById(R.id.radioButtonEnterExpenseNot);

        RadioGroup thisHistoryExpenses = findViewById(R.id.radioGroupHistoryExpenses);
        rbHistoryExpensesYes = findViewById(R.id.radioButtonHistoryExpenseYes);
        rbHistoryExpensesNot = findViewById(R.id.radioButtonHistoryExpenseNot);

        RadioGroup thisCollector = findViewById(R.id.radioGroupCollector);
        rbCollectorYes = findViewById(R.id.radioButtonCollectorYes);
        rbCollectorNot = findViewById(R.id.radioButtonCollectorNot);

        RadioGroup thisLocalizar = findViewById(R.id.radioGroupLocalizar);
        rbLocalizarYes = findViewById(R.id.radioButtonLocalizarYes);
        rbLocalizarNot = findViewById(R.id.radioButtonLocalizarNot);

        RadioGroup thisState = findViewById(R.id.radioGroupState);
        rbStateYes = findViewById(R.id.radioButtonStateYes);
        rbStateNot = findViewById(R.id.radioButtonStateNot);



        // Eventos

        thisClient.setOnCheckedChangeListener((radioGroup, i) -> {
            // Any checked id other than the Not button maps to "1", including -1 when a group is
            // cleared. The same rule holds in every listener below.
            if(i==R.id.radioButtonClientNot){
                client = "0";
            }else {
                client = "1";
            }
        });

        thisCredit.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i==R.id.radioButtonCreditNot){
                credit = "0";
            }else {
                credit = "1";
            }
        });

        thisPayment.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i==R.id.radioButtonPaymentNot){
                payment = "0";
            }else {
                payment = "1";
            }
        });

        thisExpenses.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i==R.id.radioButtonExpenseNot){
                expense = "0";
            }else {
                expense = "1";
            }
        });

        // Without permission to enter expenses, the expenses permission is forced off and locked
        thisEnterExpenses.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i==R.id.radioButtonEnterExpenseNot){
                enterExpense = "0";
                expense = "0";
                rbExpensesNot.setChecked(true);
                rbExpensesYes.setEnabled(false);
            }else {
                // Choosing Yes only unlocks the expenses Yes button. expense stays "0" until the
                // user picks Yes there again.
                rbExpensesYes.setEnabled(true);
                enterExpense = "1";
            }
        });

        thisHistoryExpenses.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i==R.id.radioButtonHistoryExpenseNot){
                historyExpense = "0";
            }else {
                historyExpense = "1";
            }
        });

        thisCollector.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i==R.id.radioButtonCollectorNot){
                collector = "0";
            }else {
                collector = "1";
            }
        });

        thisLocalizar.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i==R.id.radioButtonLocalizarNot){
                localizar = "0";
            }else {
                localizar = "1";
            }
        });

        thisState.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i==R.id.radioButtonStateNot){
                state = "0";
            }else {
                state = "1";
            }
        });

        // The load starts only after every listener is attached, so the checks made in loadData
        // pass through the listeners and keep fields and buttons in step.
        loadJson();

    }

    private void loadJson(){
        // The progress dialog stays open until the callback either dismisses it on success or
        // turns it into a message alert.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.loading));
        dialog.show();

        try {
            // The admin token and route id are the call's arguments. enqueue runs the request in
            // the background and Retrofit delivers the callbacks on the main thread, so they can
            // touch the views directly.
            Call<PermissionResponse> call = ApiAdapter.getApiService().ROUTE_PERMISSION(Token.getTokenAdmin(this),idRuta);
            call.enqueue(new Callback<PermissionResponse>() {
                @Override
                public void onResponse(Call<PermissionResponse> call, Response<PermissionResponse> response) {
                    if(response.isSuccessful()){
                        if (response.body() != null) {
                            // A reply with status false leaves the form unfilled and shows the
                            // server's message in the same dialog.
                            if (response.body().isStatus()){
                                dialog.dismiss();
                                loadData(response.body());
                            }else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    }else if(response.code() == 401) {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            finishAffinity();
                            RoutePermissionActivity.this.startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                        });
                    }else {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                }

                @Override
                public void onFailure(Call<PermissionResponse> call, Throwable t) {
                    t.printStackTrace();
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }

    /**
     * Sends all nine flags for the route in one request. The argument order must match
     * ROUTE_UPDATE_PERMISSION, with historyExpense last after state. Until a load has filled
     * the flags nothing is sent, so a failed load can't blank the route's permissions.
     */
    private void saved(){
        if (client == null){
            Toast.makeText(this, "Por favor, vuelve a cargar los permisos.", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getString(R.string.progress_wait));
        dialog.show();

        try {
            Call<ApiResponse> call = ApiAdapter.getApiService().ROUTE_UPDATE_PERMISSION(Token.getTokenAdmin(this),idRuta,client,
                    credit,payment,expense,enterExpense,collector,localizar,state,historyExpense);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if(response.isSuccessful()){
                        if (response.body() != null) {
                            if (response.body().isStatus()){
                                // On success the dialog becomes a success alert, and confirming it
                                // finishes this screen and returns to the caller.
                                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    finish();
                                });
                            }else {
                                dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                dialog.setContentText(response.body().getMessage());
                                dialog.setConfirmText(getString(R.string.btn_aceptar));
                            }
                        }
                    }else if(response.code() == 401) {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.expired_session));
                        dialog.setConfirmButton(getString(R.string.btn_aceptar), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            finishAffinity();
                            RoutePermissionActivity.this.startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                        });
                    }else {
                        dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                        dialog.setContentText(getString(R.string.connction_error));
                        dialog.setConfirmText(getString(R.string.btn_aceptar));
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    t.printStackTrace();
                    dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    dialog.setContentText(getString(R.string.connction_error));
                    dialog.setConfirmText(getString(R.string.btn_aceptar));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
            dialog.setContentText(e.getMessage());
            dialog.setConfirmText(getString(R.string.btn_aceptar));
        }
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every item other than Up, from this menu or elsewhere, is routed to saved by
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_guardar, menu);
        return super.onCreateOptionsMenu(menu);
    }




    /**
     * Copies the response into the fields, then checks one button per pair. A check that changes a
     * group's selection fires its listener, which writes the same value back. The order matters
     * for expenses: expense is checked before enterExpense. So if enterExpense is "0" and its
     * listener fires, it forces expense to "0" and disables expenses Yes, even when the server
     * sent expense "1".
     */
    private void loadData(PermissionResponse response){
        client = response.getClient();
        credit = response.getCredit();
        payment = response.getPayment();
        expense = response.getExpenses();
        enterExpense = response.getEnterExpense();
        collector = response.getCollector();
        localizar = response.getLocation();
        state = response.getState();
        historyExpense = response.getHistoryExpense();

        // Expense history defaults to enabled when not provided
        if (historyExpense == null){
            historyExpense = "1";
        }

        // Only the exact string "0" selects Not. Any other value, such as "1", selects Yes.
        if (client.equals("0")){
            rbClientNot.setChecked(true);
        }else {
            rbClientYes.setChecked(true);
        }

        if (credit.equals("0")){
            rbCreditNot.setChecked(true);
        }else {
            rbCreditYes.setChecked(true);
        }

        if (payment.equals("0")){
            rbPaymentNot.setChecked(true);
        }else {
            rbPaymentYes.setChecked(true);
        }

        if (expense.equals("0")){
            rbExpensesNot.setChecked(true);
        }else {
            rbExpensesYes.setChecked(true);
        }

        if (enterExpense.equals("0")){
            rbEnterExpensesNot.setChecked(true);
        }else {
            rbEnterExpensesYes.setChecked(true);
        }

        if (collector.equals("0")){
            rbCollectorNot.setChecked(true);
        }else {
            rbCollectorYes.setChecked(true);
        }


        if (state.equals("0")){
            rbStateNot.setChecked(true);
        }else {
            rbStateYes.setChecked(true);
        }

        if (localizar.equals("0")){
            rbLocalizarNot.setChecked(true);
        }else {
            rbLocalizarYes.setChecked(true);
        }

        if (historyExpense.equals("0")){
            rbHistoryExpensesNot.setChecked(true);
        }else {
            rbHistoryExpensesYes.setChecked(true);
        }

    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes back, and any other item triggers saved. In both cases the result of the super
        // call is returned.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }else {
            saved();
        }
        return super.onOptionsItemSelected(item);
    }

}
