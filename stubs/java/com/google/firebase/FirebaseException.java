// Stand-in for the Firebase base exception: the parent of the stand-in Firebase errors; for runs and tests.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }

    public FirebaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
