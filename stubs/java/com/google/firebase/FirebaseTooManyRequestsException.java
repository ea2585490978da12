// Stand-in for Firebase's rate-limit error (too many requests from this device); for runs and tests.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
