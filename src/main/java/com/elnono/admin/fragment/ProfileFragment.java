/*
 * Shows the admin's profile from the session's stored config JSON and email, with a menu to open
 * settings, the about screen or sign out. loadControls fills six text views and runs again when
 * ConfigurationAdminActivity returns RESULT_OK with request code 1. Signing out asks for
 * confirmation first. It then clears admin session data, signs out of Firebase and finishes the
 * host activity.
 */
package com.elnono.admin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.R;
import com.elnono.admin.activity.ConfigurationAdminActivity;
import com.elnono.configuracion.about.AboutActivity;
import com.elnono.system.SessionManager;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileFragment extends Fragment {

    private Context context;
    private SessionManager manager;

    /**
     * Checked in onActivityResult to tell the configuration screen's reply from others.
     */
    private final int requestCode = 1;

    public ProfileFragment() {
        // Required empty public constructor
    }


    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        requireActivity().setTitle( R.string.profile_user );
        setHasOptionsMenu( true );
        // Taken from the parent view, so a null container would throw NullPointerException.
        context = container.getContext();
        return inflater.inflate( R.layout.fragment_profile, container, false );
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // requireView() in loadControls needs the view from onCreateView.
        loadControls();
    }

    private void loadControls() {
        TextView textViewName, textViewLastName, textViewEmail, textViewPhone, textViewTotalRegister, textViewRouteRegister;

        textViewName = requireView().findViewById( R.id.textViewName );
        textViewLastName = requireView().findViewById( R.id.textViewLastName );
        textViewEmail = requireView().findViewById( R.id.textViewEmail );
        textViewPhone = requireView().findViewById( R.id.textViewPhone );
        textViewTotalRegister = requireView().findViewById( R.id.textViewRegister );
        textViewRouteRegister = requireView().findViewById( R.id.textViewRouteRegister );

        manager = new SessionManager( context );
        // getString throws JSONException for a missing key. The first missing key skips every
        // later line, including the email, which is set last.
        try {

            textViewName.setText( manager.getDataConfigAdmin().getString( "name_admin" ) );
            textViewLastName.setText( manager.getDataConfigAdmin().getString( "last_name_admin" ) );
            textViewPhone.setText( manager.getDataConfigAdmin().getString( "phone" ) );
            textViewTotalRegister.setText( manager.getDataConfigAdmin().getString( "register" ) );
            textViewRouteRegister.setText( manager.getDataConfigAdmin().getString( "route" ) );
            textViewEmail.setText( manager.getAdminEmail() );

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        super.onCreateOptionsMenu( menu, inflater );
        inflater.inflate( R.menu.menu_profile, menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch (item.getItemId()){
            case R.id.itemConfiguration:
                configuration();
                break;

            case R.id.itemSalir:
                exit();
                break;

            case R.id.itemAbout:
                Intent intent = new Intent().setClass( context , AboutActivity.class );
                // Tells AboutActivity it was opened from the admin side.
                intent.putExtra( "admin_mode" , true );
                startActivity( intent );
                break;
        }
        return super.onOptionsItemSelected( item );
    }

    private void configuration() {
        // Started for a result, so a RESULT_OK reply refreshes the shown profile.
        startActivityForResult( new Intent().setClass( context, ConfigurationAdminActivity.class ), requestCode );
    }

    private void exit() {
        // Sacamos el modo oscuro o claro
        SweetAlertDialog.DARK_STYLE = manager.getAdminMode();
        SweetAlertDialog dialog = new SweetAlertDialog( context );
        dialog.setContentText(getString( R.string.exit_session ));
        // Only confirming signs out. Closing the dialog any other way keeps the session.
        dialog.setConfirmButton( R.string.btn_aceptar, sweetAlertDialog -> {
            sweetAlertDialog.dismiss();
            // Local admin data is cleared before the Firebase sign-out and before the activity
            // finishes.
            manager.clearDataAdmin();
            FirebaseAuth.getInstance().signOut();
            requireActivity().finish();
        } );

        dialog.show();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, @Nullable Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // Both the request code and RESULT_OK must match before the views are reread.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            loadControls();
        }
    }
}
