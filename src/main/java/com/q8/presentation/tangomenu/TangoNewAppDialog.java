package com.q8.presentation.tangomenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.q8.R;

/**
 * Dialog-themed activity with a short notice about the new app and a button that closes it.
 */
public class TangoNewAppDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tango_new_app_dialog);
        findViewById(R.id.tango_new_app_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
