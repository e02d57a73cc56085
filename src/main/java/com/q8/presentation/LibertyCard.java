/*
 * Asks whether the user has a Liberty card, stores the yes or no answer in the app settings and
 * tracks it when an analytics helper exists. It then opens the fuel type screen and finishes, so
 * the two screens run in that order.
 */
package com.q8.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.q8.R;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.views.Font;

public class LibertyCard extends FragmentActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.q8_activity_liberty_card);

		setScreenFonts();		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@SuppressWarnings("deprecation")
	public void setLibertyCard(final View view) {
        int id = view.getId();
        // Only the yes and no button ids change the setting; any other view skips saving but still
        // continues to the fuel screen.
        switch (id) {
            case R.id.button_libertyCard_yes:
            	BeanProvider.appSettings().setLibertyCard(true);
    			if (BeanProvider.analyticsHelper() != null) {
    				BeanProvider.analyticsHelper().trackLibertyCard(true);
    			}
                break;

            case R.id.button_libertyCard_no:
            	BeanProvider.appSettings().setLibertyCard(false);
    			if (BeanProvider.analyticsHelper() != null) {
    				BeanProvider.analyticsHelper().trackLibertyCard(false);
    			}
            	break;
            	
            default:
            	break;
        }

        // Gives the clicked view the pressed-button background before this screen is left.
        view.setBackgroundResource(R.drawable.ic_language_btn_down);

		startActivity(new Intent(this, FuelTypeScreen.class));
		finish();
	}
		
	protected void setScreenFonts() {
		Font.NANAMI_BOLD.applyOn((Button) (findViewById(R.id.button_libertyCard_yes)));
		Font.NANAMI_BOLD.applyOn((Button) (findViewById(R.id.button_libertyCard_no)));
		Font.NANAMI_LT.applyOn((TextView) (findViewById(R.id.text_liberty_screen_top)));
	}
}
