// Stand-in for Firebase: there is no backend here, so initializing only logs.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
            Log.d("FirebaseStandIn", "initializeApp (nothing is sent anywhere)");
        }
        return instance;
    }
}
