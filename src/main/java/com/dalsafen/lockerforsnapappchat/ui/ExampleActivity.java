/*
 * Displays the activity_example layout when created and has no other behavior of its own.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsafen.lockerforsnapappchat.R;

public class ExampleActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example);
    }
}
