// Stand-in for Firebase's network error (a Google service that could not be reached); for runs and tests.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
