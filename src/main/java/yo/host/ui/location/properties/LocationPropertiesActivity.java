/*
 * Hosts a LocationPropertiesFragment in a single-fragment activity wired to the app host's UI
 * controller and the fragment_container view. setupViews installs the layout and a toolbar as the
 * action bar, sending its navigation click to onBackPressed, and the activity also inflates the
 * main menu.
 */
package yo.host.ui.location.properties;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import app.ui.SingleFragmentActivity;
import yo.app.R;
import yo.host.AppHost;

public class LocationPropertiesActivity extends SingleFragmentActivity {
	public LocationPropertiesActivity() {
		super(AppHost.getInstance().uiController, R.id.fragment_container);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.location_properties_activity);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new BackClickListener(this));
		// getSupportActionBar returns the toolbar installed by setSupportActionBar above, so these
		// calls must stay in this order.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return new LocationPropertiesFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
