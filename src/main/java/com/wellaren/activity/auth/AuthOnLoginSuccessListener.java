package com.wellaren.activity.auth;

/** Implemented by the host of the auth screens, as the login and sign-up screens require. */
public interface AuthOnLoginSuccessListener {
}
