// Stand-in for the SecurePreferences library's settings (password for the store); for runs and tests.
package com.github.hussainderry.securepreferences.model;

public class SecurityConfig {
    private final String password;

    private SecurityConfig(String password) {
        this.password = password;
    }

    public static class Builder {
        private final String password;

        public Builder(String password) {
            if (password == null || password.isEmpty()) throw new IllegalArgumentException("password must not be empty");
            this.password = password;
        }

        public SecurityConfig build() {
            return new SecurityConfig(password);
        }
    }
}
