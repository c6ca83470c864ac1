package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app set-up, which is not rebuilt here: it connects to nothing.
 */
public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
