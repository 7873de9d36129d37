/*
 * Shows the activity_select_from_help layout and nothing else; it has no state, input or result of
 * its own.
 */
package com.renrerel.quranalarm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class selectFromHelp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_from_help);
    }
}
