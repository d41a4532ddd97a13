package br.com.telridex

import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import retrofit2.Retrofit

/**
 * The App as Robolectric starts it (Robolectric takes Test + the app's class name), doing the parts
 * of the Android host that Robolectric leaves out, then starting the real App:
 * - the manifest's FirebaseInitProvider and FacebookInitProvider initialise Firebase and the
 *   Facebook SDK before Application.onCreate;
 * - Retrofit, on Android's VM, delivers responses on the main thread: it picks that platform by
 *   the VM's name, which is set while Retrofit first looks.
 */
class TestApp : App() {

    override fun onCreate() {
        // These must run before super.onCreate, which expects Firebase and Facebook to be ready,
        // just as the providers leave them on a device.
        FirebaseApp.initializeApp(this)
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(this)
        val vmName = System.getProperty("java.vm.name")
        // Retrofit settles its platform on first use of Builder; the VM name is changed only
        // around that first use.
        System.setProperty("java.vm.name", "Dalvik")
        Retrofit.Builder()
        // Restoring the real name keeps later code from also seeing Dalvik.
        System.setProperty("java.vm.name", vmName)
        super.onCreate()
    }
}
