// Stand-in for Firebase Auth's ID-token result: the token is "firebase:" + the user's email, which the app's stand-in server accepts for that email; for runs and tests.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
