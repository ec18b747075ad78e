package com.pelrator.wifipasswordviewergeneratorrecover;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: one button per screen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set when the user leaves the app on purpose (settings, browser), so that returning is not
     * taken for a fresh start.
     */
    public static boolean openedSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.available_wifi_btn).setOnClickListener(view -> startActivity(new Intent(this, AvailableWifiActivity.class)));
        findViewById(R.id.who_is_on_my_wifi_btn).setOnClickListener(view -> startActivity(new Intent(this, WhoIsOnMyWifiActivity.class)));
    }
}
