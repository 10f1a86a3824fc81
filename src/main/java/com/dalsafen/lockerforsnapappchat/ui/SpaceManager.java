/*
 * Relay activity: on creation it launches SpaceProtect in a fresh, cleared task that is hidden
 * from recents, then finishes itself at once. The only thing it decides is whether to add "type"
 * 0, based on whether PasscodeStore already holds a passcode.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;

import app.helper.PasscodeStore;

public class SpaceManager extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_manager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent myIntent = new Intent(this, SpaceProtect.class);
        // "type" 0 is passed only when no passcode is stored yet. Otherwise no type
        // extra is sent.
        if (!new PasscodeStore(this).hasPasscode()) {
            myIntent.putExtra("type", 0);
        }
        // "flag" false and "from_sapce_manage" true are sent whether or not a passcode is stored.
        myIntent.putExtra("flag", false);
        myIntent.putExtra("from_sapce_manage", true);
        // NEW_TASK with CLEAR_TASK empties the target task first, and EXCLUDE_FROM_RECENTS keeps
        // that task out of the recents list.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        SpaceManager.this.startActivity(myIntent);
        // Finishing right after the launch keeps this activity out of the back stack.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        UILApplication.getInstance().setActivity(this);
    }

}
