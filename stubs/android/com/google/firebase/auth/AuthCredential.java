// Stands in for Firebase Auth's AuthCredential: here always a Facebook access token.
package com.google.firebase.auth;

public class AuthCredential {
    final String facebookAccessToken;

    AuthCredential(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }
}
