/*
 * Shows the admin's first and last name, read from the session's stored config JSON, in a settings
 * screen titled "Configuración". The view is inflated in onCreateView, and loadControls fills it
 * once the activity is created.
 */
package com.elnono.admin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnono.R;
import com.elnono.system.SessionManager;
import com.elnono.system.Token;

import java.util.Objects;

import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsFragment extends Fragment {

    private Context context;

    public SettingsFragment() {
        // Required empty public constructor
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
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
        // Taken from the parent view, so a null container would throw NullPointerException.
        context = container.getContext();
        Objects.requireNonNull( requireActivity() ).setTitle( "Configuración" );
        return inflater.inflate( R.layout.fragment_settings, container, false );
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // loadControls looks up views, so it must run after onCreateView has returned the layout.
        loadControls();
    }

    private void loadControls() {
        SessionManager manager = new SessionManager( context );

        // The exit button is looked up in the activity's view tree, not the fragment's own layout.
        Objects.requireNonNull( requireActivity() ).findViewById( R.id.buttonFragmentExit ).setOnClickListener( v -> {

        } );

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        TextView textViewName = getView().findViewById( R.id.textViewAdminName );
        TextView textViewLastName = getView().findViewById( R.id.textViewAdminLastName );

        // A missing "name_admin" key throws before the last name is set, leaving both views with
        // their layout text.
        try {
            textViewName.setText( manager.getDataConfigAdmin().getString( "name_admin" ) );
            textViewLastName.setText( manager.getDataConfigAdmin().getString( "last_name_admin" ) );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        textViewName.setOnClickListener( v -> Token.getTokenAdmin( context ) );

    }

}
