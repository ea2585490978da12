/*
 * Loads the admin's routes from the server into a pull-to-refresh list, and lets the admin search
 * them, open one, or add a new one within a configured limit. onActivityCreated calls
 * loadControls, which calls callRoute. callRoute shows a progress dialog and sends the list
 * request with the admin token. A successful reply fills arrayList, builds an AdapterRouter over
 * it and copies it into arrayListFull. Search rebuilds arrayList from arrayListFull through
 * filter. Opening a route or adding one starts an activity with request code 1, and a RESULT_OK
 * reply reloads the list.
 */
package com.elnono.admin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.MainActivity;
import com.elnono.R;
import com.elnono.admin.activity.MenuRouteActivity;
import com.elnono.admin.adapters.AdapterRouter;
import com.elnono.admin.models.ArrayRouteList;
import com.elnono.admin.models.RouteList;
import com.elnono.admin.route.NuevaRutaActivity;
import com.elnono.api.ApiAdapter;
import com.elnono.system.AdapterControl;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment {

    /**
     * Taken from the container in onCreateView and used for the session manager, dialogs, toasts
     * and intents.
     */
    private Context context;
    private SessionManager manager;
    /**
     * Read once in loadControls and handed to every AdapterRouter built in callRoute.
     */
    private String email;

    private RecyclerView recyclerView;
    private AdapterRouter adapter;
    private SwipeRefreshLayout refreshLayout;
    private SweetAlertDialog dialog;
    /**
     * Rows currently shown. It stays null until a reply with a true status arrives, and filter
     * replaces it with the matching rows. Because of that, the position in the row callback always
     * indexes the list the adapter is displaying.
     */
    private ArrayList<RouteList> arrayList;
    /**
     * Copy of all loaded rows, which filter searches. It is null after a load that returned no
     * rows.
     */
    private ArrayList<RouteList> arrayListFull;

    /**
     * Its value is 1, matching the literal 1 used by newRoute and checked in onActivityResult, so
     * both child activities trigger the same reload.
     */
    private final int requestCode = 1;
    private Handler handler;

    public HomeFragment() {
        handler = new Handler();
    }

    /**
     * The arguments Bundle is empty, and nothing in this fragment reads it.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Reads the context from the parent view, so a null container would throw
        // NullPointerException here.
        context = container.getContext();
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu( true );
        requireActivity().setTitle( "Lista de rutas" );
        return inflater.inflate( R.layout.fragment_home, container, false );
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // loadControls uses requireView(), which only works after onCreateView has returned its
        // view.
        loadControls();
    }

    private void loadControls() {
        manager = new SessionManager( context );
        email = manager.getAdminEmail();

        recyclerView = requireView().findViewById( R.id.rvListaRutas );
        recyclerView.setHasFixedSize( true );
        // An AdapterControl fills the list until a reply builds the real AdapterRouter.
        recyclerView.setAdapter( new AdapterControl() );
        recyclerView.setLayoutManager( new LinearLayoutManager( context ) );

        refreshLayout = requireView().findViewById( R.id.swipeRefreshAdminHome );

        // Pulling down reruns the whole load, including the progress dialog.
        refreshLayout.setOnRefreshListener( this::callRoute );

        callRoute();

    }

    private void callRoute() {
        try {
            // Stops the swipe spinner at once, because the progress dialog shows the loading state
            // instead.
            refreshLayout.setRefreshing( false );
            dialog = new SweetAlertDialog( context, SweetAlertDialog.PROGRESS_TYPE );
            dialog.setContentText(getString( R.string.loading ));
            dialog.show();

            String mBearer = Token.getTokenAdmin( context );
            // Retrofit runs the call off the main thread and, on Android, delivers both callbacks
            // on the main thread, so they can touch views directly.
            Call<ArrayRouteList> call = ApiAdapter.getApiService().LISTA_RUTAS( mBearer );
            call.enqueue( new Callback<ArrayRouteList>() {
                @Override
                public void onResponse( @NonNull Call<ArrayRouteList> call, @NonNull Response<ArrayRouteList> response ) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // A false status turns the progress dialog into a message with the
                            // server's text. The dialog stays open until it is confirmed.
                            if (response.body().getStatus()) {
                                dialog.dismiss();
                                arrayList = new ArrayList<>( response.body().getRouteLists() );
                                if (arrayList.size() > 0) {
                                    // The callback reads the field arrayList at call time, so
                                    // after a search pos refers to the filtered rows.
                                    adapter = new AdapterRouter( email , arrayList, (v, pos) -> {
                                        try {
                                            String id_ruta = arrayList.get(pos).getId_ruta();
                                            String nombre = arrayList.get( pos ).getNombre();
                                            String ciudad = arrayList.get(pos).getCiudad();
                                            String state = arrayList.get(pos).getState();
                                            String usuario = arrayList.get(pos).getUsuario();
                                            String clave = arrayList.get(pos).getClave();
                                            String phone = arrayList.get(pos).getPhone();
                                            String collector = arrayList.get(pos).getCollector();
                                            String rutas = arrayList.get(pos).getRutas();
                                            String admin = arrayList.get(pos).getAdmin();
                                            // This local shadows the email field. It holds the
                                            // route's email, which managerSaved passes on as the
                                            // admin_email extra.
                                            String email = arrayList.get(pos).getEmail();

                                            // Guardamos en el manejador de sesion todos los datos de la ruta

                                            managerSaved( id_ruta, nombre, ciudad, state, usuario, clave, phone, collector, rutas, admin, email );

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } );

                                    recyclerView.setAdapter( adapter );
                                    // The snapshot is taken only when rows exist, and dropped
                                    // when none come. filter() does nothing while it is null.
                                    arrayListFull = new ArrayList<>( arrayList );
                                } else {
                                    // With the copy set to null, filter does nothing and the add
                                    // limit counts the empty arrayList.
                                    arrayListFull = null;
                                    recyclerView.setAdapter( new AdapterControl() );
                                    Toast.makeText( context, getString( R.string.data_null ), Toast.LENGTH_SHORT ).show();
                                }
                            } else {
                                dialog.changeAlertType( SweetAlertDialog.NORMAL_TYPE );
                                dialog.setContentText( response.body().getMessage() );
                                dialog.setConfirmText( getString(R.string.btn_aceptar) );
                            }

                        }
                    } else {
                        // HTTP 401 is treated as an expired session. finishAffinity closes this
                        // activity and the ones below it in the task that share its affinity, then
                        // MainActivity is started.
                        if (response.code() == 401) {
                            dialog.dismiss();
                            Toast.makeText( context , R.string.expired_session , Toast.LENGTH_SHORT ).show();
                            requireActivity().finishAffinity();
                            startActivity( new Intent().setClass( context , MainActivity.class ) );
                        } else {
                            // Any other HTTP error shows a generic connection message in the same
                            // dialog.
                            dialog.changeAlertType( SweetAlertDialog.NORMAL_TYPE );
                            dialog.setContentText( getString( R.string.connction_error ) );
                            dialog.setConfirmText( getString(R.string.btn_aceptar) );
                        }
                    }
                }

                @Override
                public void onFailure( @NonNull Call<ArrayRouteList> call, @NonNull Throwable t ) {
                    // Network or conversion failures land here, and the confirm button dismisses
                    // the dialog.
                    t.printStackTrace();
                    dialog.changeAlertType( SweetAlertDialog.NORMAL_TYPE );
                    dialog.setContentText( getString( R.string.connction_error ) );
                    dialog.setConfirmButton( getString( R.string.btn_aceptar ), SweetAlertDialog::dismiss );
                }
            } );


        } catch (Exception e) {
            // Catches failures thrown while the dialog or the request is being set up, before
            // enqueue returns, and shows the exception message in the dialog.
            e.printStackTrace();
            dialog.changeAlertType( SweetAlertDialog.NORMAL_TYPE );
            dialog.setContentText( e.getMessage() );
            dialog.setConfirmText( getString( R.string.btn_aceptar ) );
        }
    }


    // Guardamos los datos de la ruta seleccionada y abrimos su menú
    private void managerSaved(String id_ruta , String nombre , String ciudad , String state , String usuario , String clave , String phone , String collector , String rutas , String admin, String email){
        // Eight of the fields go into the session store. The route, admin id and email travel as
        // intent extras instead.
        manager.setDataRoute( id_ruta , nombre , ciudad , state , usuario , clave, phone , collector );
        Intent intent = new Intent().setClass( context , MenuRouteActivity.class );
        intent.putExtra( "route" , rutas );
        intent.putExtra( "id_admin" , admin );
        intent.putExtra( "admin_email", email );
        // A RESULT_OK reply from MenuRouteActivity reloads the list through onActivityResult.
        startActivityForResult( intent , requestCode );
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        // The menu supplies the item_search and item_add entries that onOptionsItemSelected
        // handles.
        inflater.inflate( R.menu.menu_search_add , menu );
        super.onCreateOptionsMenu( menu, inflater );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch (item.getItemId()){
            case R.id.item_search:
                // The text listener is attached again each time the search item is selected.
                SearchView searchView = (SearchView) item.getActionView();
                searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit( String query ) {
                        // Returning false leaves submit handling to SearchView's default
                        // behaviour.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange( String newText ) {
                        // The query is lowercased. User, name and city are lowercased before
                        // matching.
                        filter( newText.toLowerCase() );
                        return false;
                    }
                } );
                break;
            case R.id.item_add:

                // A null list means no successful load has happened yet, so there is nothing to
                // count.
                if (arrayList != null) {
                    JSONObject object;
                    int number = 0;
                    try {
                        // The limit is the "route" key of the admin config. If the key is missing,
                        // empty or raises JSONException, number stays 0. Then size 0 >= 0 holds,
                        // and adding is refused.
                        object = manager.getDataConfigAdmin();
                        String limit = object.getString( "route" );
                        if (limit != null && !limit.isEmpty()) {
                            number = Integer.parseInt( limit );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With a limit of "5": 5 routes are refused and 4 open NuevaRutaActivity.
                    // After a search, arrayList holds only the matching rows, so all the routes
                    // are counted from arrayListFull.
                    if ((arrayListFull != null ? arrayListFull : arrayList).size() >= number) {
                        Toast.makeText( context , "Llegaste al límite de rutas que puedes registrar. Por favor comunícate con soporte." , Toast.LENGTH_LONG ).show();

                    } else {
                        newRoute();
                    }

                } else {
                    // Asks for a reload, which sets arrayList on success.
                    Toast.makeText( context, "Por favor, vuelve a cargar la lista.", Toast.LENGTH_SHORT ).show();
                }

                break;
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * Narrows the list from arrayListFull. "0000" keeps routes whose status contains "0", and
     * "1111" keeps those containing "1". Any other text matches user, name or city. Empty text
     * matches every route, so clearing the search shows the whole list again.
     */
    private void filter(String text ) {

        // The exact texts "0000" and "1111" switch every row to a status test. Any other text is
        // matched as a substring against user, name and city.
        ArrayList<RouteList> routeLists = new ArrayList<>();
        if (arrayListFull != null) {
            for (RouteList lista : arrayListFull) {
                if (text.equals( "0000" )) {
                    if (lista.getStatus().toLowerCase().contains( "0" )) {
                        routeLists.add( lista );
                    }

                } else if (text.equals( "1111" )) {
                    if (lista.getStatus().toLowerCase().contains( "1" )) {
                        routeLists.add( lista );
                    }

                } else if (lista.getUsuario().toLowerCase().contains( text ) || lista.getNombre().toLowerCase().contains( text ) || lista.getCiudad().toLowerCase().contains( text )) {
                    routeLists.add( lista );
                }
            }

            Handler handler = new Handler();
            handler.postDelayed( () -> {

            }, 2000 );
            // adapter is never null here, because callRoute sets arrayListFull to a non-null list
            // only right after building the adapter.
            adapter.filterArrayList( routeLists );
            // Replaced so the row callback and the add-limit fallback see the same rows the
            // adapter shows.
            arrayList = new ArrayList<>( routeLists );
        }
    }

    private void newRoute() {
        Intent intent = new Intent().setClass( context , NuevaRutaActivity.class );
        // Uses request code 1, so saving a new route with RESULT_OK reloads the list.
        startActivityForResult( intent, 1 );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, @Nullable Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Both child activities use code 1. Any other result code, or a result other than
        // RESULT_OK, leaves the list unchanged.
        if (requestCode == 1){
            if (resultCode == Activity.RESULT_OK){
                callRoute();
            }
        }
    }

}
