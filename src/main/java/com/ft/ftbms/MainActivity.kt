/*
 * Hosts the Compose UI and a few top-level helpers. onCreate gathers the Bluetooth adapter, a
 * lazily created view model and two private preference files, then hands them to MainAppContent.
 * The helpers store and read a token in a preference file, and launch the policy page or the
 * system settings from the activity.
 */
package com.ft.ftbms

import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.ft.ftbms.model.BleViewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi

class MainActivity : ComponentActivity() {

    @OptIn(ExperimentalPermissionsApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val cache = getSharedPreferences("Cache", MODE_PRIVATE)


        val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        // viewModels returns a Lazy, so the view model is created on first access to value, not
        // here.
        val model = viewModels<BleViewModel>()

        // This store is separate from "Cache"; its editor is created once here and passed along,
        // while setToken opens its own editor.
        val shared = getSharedPreferences("data", MODE_PRIVATE)
        val edit = shared.edit()


        setContent {
            // The trailing () invokes whatever MainAppContent(...) produces, inside the
            // composition.
            MainAppContent(model,shared,this,bluetoothAdapter,cache,edit)()
        }
    }
}


    fun setToken(shared: SharedPreferences,token: String?) {
        val edit = shared.edit()
        edit.putString("TOKEN", token)
        edit.apply()
    }

    fun getToken(shared: SharedPreferences):String?{
        // Returns an empty string, not null, when no token has been stored under TOKEN.
        return shared.getString("TOKEN", "")
    }

    fun webLink(activity: MainActivity){
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bms-vendor.example/policy.html"))
        activity.startActivity(intent)
    }

    fun setting(activity: MainActivity){
        val intent = Intent();
        intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
        activity.startActivity(intent)
    }
