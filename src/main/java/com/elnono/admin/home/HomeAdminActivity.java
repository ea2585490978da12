/*
 * Hosts the admin home screen. It applies the admin theme, shows a home fragment in a frame, and
 * swaps between home and profile fragments from the bottom navigation bar. On creation it also
 * asks the Play review API for a review flow and launches it if the request succeeds. Pressing
 * back does not navigate; it opens a confirmation dialog, and confirming clears the stored admin
 * session, signs out of Firebase and finishes the activity.
 */
package com.elnono.admin.home;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elnono.R;
import com.elnono.admin.fragment.HomeFragment;
import com.elnono.admin.fragment.ProfileFragment;
import com.elnono.system.SessionManager;
import com.elnono.theme.Theme;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.orhanobut.logger.Logger;

public class HomeAdminActivity extends AppCompatActivity {
    ReviewManager reviewManager;
    private SessionManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with the admin styling.
        setTheme(new Theme(this).getThemeAdmin());
        setTitle("Lista de rutas");
        setContentView(R.layout.activity_home_admin);
        loadControls();
    }

    /**
     * Both fields are set here before loadReview or exit use them, and a home fragment is shown
     * first so the frame has content before any item is picked.
     */
    private void loadControls() {
        this.reviewManager = ReviewManagerFactory.create(this);
        this.manager = new SessionManager(this);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);

        openFragment(HomeFragment.newInstance());

        bottomNavigationView.setOnItemSelectedListener(item -> {
            Logger.d(item.getItemId());
            if(item.getItemId() == R.id.itemHome){
                openFragment(HomeFragment.newInstance());
            }else{
                // Any item other than itemHome opens the profile, and each tap builds a new
                // fragment instance.
                openFragment(ProfileFragment.newInstance());
            }
            // Returning true marks the tapped item as selected.
            return true;
        });
        loadReview();
    }

    private void loadReview(){
        // The request is asynchronous, so the review dialog is launched only from its completion
        // callback, and a failed request is only logged.
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
           if(task.isSuccessful()){
               ReviewInfo reviewInfo = task.getResult();
               Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
               flow.addOnCompleteListener(task1 -> {});
           }else{
               Logger.d(task.getException());
           }
        });
    }

    private void exit(){
        new SweetAlertDialog(this)
                .setContentText(getString(R.string.exit_session))
                .setConfirmButton(R.string.btn_aceptar, sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                    manager.clearDataAdmin();
                    FirebaseAuth.getInstance().signOut();
                    finish();
                })
                .show();
    }
    @Override
    public void onBackPressed() {
        exit();
    }

    private void openFragment(Fragment fragment){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        // Each replacement is recorded on the back stack without a name.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
