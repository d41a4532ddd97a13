package br.com.telridex

import com.google.firebase.FirebaseApp

/**
 * The App as Robolectric starts it (Robolectric takes Test + the app's class name). On Android the
 * manifest's FirebaseInitProvider initialises Firebase before Application.onCreate; Robolectric
 * does not run it first, so this does that part of the host and then starts the real App.
 */
class TestApp : App() {

    override fun onCreate() {
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
