// Stand-in for a Firebase Auth user: an account kept on the device by the stand-in FirebaseAuth; for runs and tests.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String email;

    FirebaseUser(FirebaseAuth auth, String email) {
        this.auth = auth;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return auth.isVerified(email);
    }

    /** There is no mail service: the address counts as confirmed at once. */
    public Task<Void> sendEmailVerification() {
        if (!auth.accountExists(email)) return Tasks.forException(FirebaseAuth.userNotFound());
        auth.markVerified(email);
        return Tasks.forResult(null);
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (!auth.accountExists(email)) return Tasks.forException(FirebaseAuth.userNotFound());
        return Tasks.forResult(new GetTokenResult("firebase:" + email));
    }
}
