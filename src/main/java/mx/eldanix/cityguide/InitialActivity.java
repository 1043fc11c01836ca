package mx.eldanix.cityguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

import mx.eldanix.cityguide.db.DataSource;

/**
 * Shows the tutorial when no cities are stored yet; otherwise goes directly
 * to the splash activity.
 */
public class InitialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DataSource dataSource = DataSource.getInstance(this,
                Locale.getDefault().getLanguage());
		if (dataSource.isEmptyCities()) {
			startActivity(new Intent(this, HowToActivity.class));
		} else {
			startActivity(new Intent(this, SplashActivity.class));
		}
		// Finishing removes this routing screen, so back never lands on it.
		finish();
	}

}
