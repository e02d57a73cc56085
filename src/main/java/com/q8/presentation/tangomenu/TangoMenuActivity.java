/*
 * Shows a menu with four buttons and, half a second after creation, opens TangoNewAppDialog on top
 * of it. onCreate calls init, which sets the layout and then has loadControls bind each button to
 * one of the listener fields. The first button opens MainActivity. The other three open
 * EmbeddedWebviewActivity with different "url" extras. onStart reports a menu view to the
 * analytics helper each time the screen becomes visible.
 */
package com.q8.presentation.tangomenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.q8.R;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.main.MainActivity;
import com.q8.presentation.webview.EmbeddedWebviewActivity;

public class TangoMenuActivity extends Activity {    

    private Button tankstationsButton;
    private Button autodelenButton;
    private Button laadpuntenButton;
    private Button verzekeringButton;

    /**
     * Initialize this controller
     */
    private void init() {  
        setContentView(R.layout.tango_main_menu);

        // loadControls must run after setContentView, because findViewById only finds the buttons
        // once the tango_main_menu layout is in place.
        loadControls();

        // A Handler made with no arguments uses the calling thread's looper, here the main thread,
        // so the dialog is started on the UI thread 500 ms later. This happens on every onCreate,
        // including each time the activity is recreated.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){

            @Override
            public void run() {
            	Intent i = new Intent(TangoMenuActivity.this, TangoNewAppDialog.class);
            	startActivity(i);
            }
            
        }, 500);
        
    }

    /**
     * Acquire controls
     */
    private void loadControls(){
        // The listener fields are set by field initializers during construction, before onCreate
        // runs, so they are already non-null when assigned here.
        tankstationsButton = (Button) findViewById(R.id.buttonTankstations);
        tankstationsButton.setOnClickListener(tankstationsButtonClickListener);
        
        autodelenButton = (Button) findViewById(R.id.buttonAutodelen);
        autodelenButton.setOnClickListener(autodelenButtonClickListener);
        
        laadpuntenButton = (Button) findViewById(R.id.buttonLaadpunten);
        laadpuntenButton.setOnClickListener(laadpuntenButtonClickListener);
        
        verzekeringButton = (Button) findViewById(R.id.buttonverzekering);
        verzekeringButton.setOnClickListener(verzekeringButtonClickListener);
        
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

        // analyticsHelper() may return null, so it is checked before tracking; it is called twice
        // rather than being held in a local variable.
        if(BeanProvider.analyticsHelper()!=null){
            BeanProvider.analyticsHelper().trackMainMenuTango();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * View Listeners
     */
    
    
    View.OnClickListener tankstationsButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Passing (0, 0) to overridePendingTransition straight after startActivity turns off
			// the enter and exit animations.
			Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            TangoMenuActivity.this.startActivity(mainIntent);
            TangoMenuActivity.this.overridePendingTransition(0, 0);			
		}
	};
	
	View.OnClickListener autodelenButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The three web buttons build the same intent and differ only in the value stored
			// under the "url" extra key.
			Intent webIntent = new Intent(getApplicationContext(), EmbeddedWebviewActivity.class);
			webIntent.putExtra("url", "https://carsharing.example/");
			startActivity(webIntent);
			overridePendingTransition(0,0);
		}
	};

	View.OnClickListener laadpuntenButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent webIntent = new Intent(getApplicationContext(), EmbeddedWebviewActivity.class);
			webIntent.putExtra("url", "https://charging.example");
			startActivity(webIntent);
			overridePendingTransition(0,0);
		}
	};
	
	View.OnClickListener verzekeringButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent webIntent = new Intent(getApplicationContext(), EmbeddedWebviewActivity.class);			
			webIntent.putExtra("url", "https://www.insurance.example/");
			startActivity(webIntent);
			overridePendingTransition(0,0);
		}
	};

}
