/*
 * Drives the search screen as a user would: typing a place with suggestions and searching near it,
 * an unknown place, a from-to route, and switching tabs. The platform geocoder is replaced by the
 * PlaceGeocoder shadow, whose static answer setUp clears and a test sets before searching; station
 * data come from the server started in setUp. openSearch and selectTab are also used by
 * FilterTest. After a search the tests read the shared station model to see where the app searched
 * and what it found, or look for the dialog shown when nothing could be searched.
 */
package com.q8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;

import com.q8.business.Fuel;
import com.q8.business.Station;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.main.MainActivity;
import com.q8.presentation.search.SearchActivity;
import com.q8.presentation.search.SearchServicesFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StationServer;

/** Job 5 (search near a typed place) through SearchActivity as a user drives it, and its tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchScreenTest.PlaceGeocoder.class)
public class SearchScreenTest {

	/**
	 * The platform geocoder's answer, set by the test. Robolectric's ShadowGeocoder can't give it:
	 * it answers only the listener form of getFromLocationName, and only on an instance the test
	 * holds; on SDK 35 the blocking form the app calls times out after 15 s (IOException).
	 */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Static so the test can set it while the app's own Geocoder instance reads it; an empty
		 * list is how "no such place" is given.
		 */
		static List<Address> answer = new ArrayList<>();

		/**
		 * Ignores both the name and the limit: every query gets the same list.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			return answer;
		}

		/**
		 * Replaces the answer with a single address holding only coordinates.
		 */
		static void answer(double latitude, double longitude) {
			Address address = new Address(Locale.getDefault());
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			answer = Collections.singletonList(address);
		}
	}

	private StationServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		AppHost.grantLocation(AppHost.ANTWERPEN_LAT, AppHost.ANTWERPEN_LNG);
		BeanProvider.appSettings().setFuelType(Fuel.DIESEL);
		// Reset before each test so one test's answer never reaches the next.
		PlaceGeocoder.answer = new ArrayList<>();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the search screen directly, once its resume has stored the server's 30 stations. */
	static SearchActivity openSearch() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Fails after ten seconds if the stored station ids never reach 30.
		assertTrue(AppHost.runUntil(() -> BeanProvider.idsStationRepository().getAllStationIds().size() == 30));
		return activity;
	}

	/**
	 * Idling the looper lets the work posted by the tab selection run before the caller looks at
	 * the views.
	 */
	static void selectTab(SearchActivity activity, int index) {
		ActionBar bar = activity.getSupportActionBar();
		bar.selectTab(bar.getTabAt(index));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AutoCompleteTextView field(Activity activity, int id) {
		return activity.findViewById(id);
	}

	/**
	 * Only visible, non-empty texts of the whole window are gathered, in tree order.
	 */
	private static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		AppHost.collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	@Test
	public void typedPlaceIsSuggestedAndSearchedNearThenTheMainScreenShowsItsStations() {
		// Station data are waited for before opening the search, so the later update lands on a
		// loaded main screen.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(AppHost.runUntil(() -> !BeanProvider.stationModel().isEmpty()));
		main.findViewById(R.id.action_button_search).performClick();
		// The search screen is started by the main activity, so its own shadow holds the intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();

		AutoCompleteTextView location = field(search, R.id.edit_text_location_autocomplete);
		location.setText("br");
		// Suggestions arrive through the looper; two come back for "br".
		assertTrue(AppHost.runUntil(() -> location.getAdapter().getCount() == 2));
		// The next letters come within 250 ms of that request.
		location.setText("meche");
		// The earlier suggestions are replaced: after the new text only Mechelen is left.
		assertTrue(AppHost.runUntil(() -> "Mechelen, Belgium".equals(location.getAdapter().getItem(0))));
		assertEquals(1, location.getAdapter().getCount());
		// Picking the suggestion is simulated by putting its text into the field.
		location.setText((String) location.getAdapter().getItem(0));
		assertEquals("Mechelen, Belgium", location.getText().toString());

		PlaceGeocoder.answer(51.0259, 4.4776);
		// The IME search action runs the geocode with the answer set just above.
		location.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(AppHost.runUntil(search::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// The geocoded latitude becomes the reference point, compared within 1e-6.
		assertEquals(51.0259, BeanProvider.stationModel().getReferencePoint().getLatitude(), 1e-6);
		// Collections.min uses Station's natural order, under which 1004 comes first for this
		// search.
		assertEquals("1004", Collections.min(BeanProvider.stationModel().getSearch().getAllStations()).stationId);
		// The main activity was not rebuilt, so the new search must reach its existing views.
		assertTrue(AppHost.runUntil(() -> texts(main).toString().contains("Mechelen Zuid (14)")));
	}

	@Test
	public void unknownPlaceGivesTheNoRouteDialog() {
		SearchActivity search = openSearch();
		// The geocoder knows no such place (its answer stays empty).
		field(search, R.id.edit_text_location_autocomplete).setText("Atlantis");
		// clickMenuItem runs the options item handler as a tap on the menu's search button would.
		shadowOf(search).clickMenuItem(R.id.fragment_action_button_search);
		assertTrue(AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(search.getString(R.string.no_route_text), shadowOf(dialog).getMessage().toString());
		// The screen stays open after the dialog, so the place can be changed.
		assertFalse(search.isFinishing());
	}

	@Test
	public void fromAndToFieldsClearTheLocationAndSearchAlongTheRoute() {
		SearchActivity search = openSearch();
		field(search, R.id.edit_text_location_autocomplete).setText("Gent");
		field(search, R.id.edit_text_from_autocomplete).setText("Antwerpen");
		field(search, R.id.edit_text_to_autocomplete).setText("Mechelen");
		// Typing into from or to empties the location field, so the search goes by route instead
		// of by place.
		assertEquals("", field(search, R.id.edit_text_location_autocomplete).getText().toString());
		shadowOf(search).clickMenuItem(R.id.fragment_action_button_search);
		assertTrue(AppHost.runUntil(search::isFinishing));
		// Compared within 1e-3 only.
		assertEquals(51.0259, BeanProvider.stationModel().getRoute().getEndLocation().getLatitude(), 1e-3);
	}

	@Test
	public void tabsSwitchAndKeepWhatWasTypedAndChosen() {
		SearchActivity search = openSearch();
		AutoCompleteTextView location = field(search, R.id.edit_text_location_autocomplete);
		location.setText("Gent");
		selectTab(search, 1);
		// The location field belongs to tab 0 and is hidden while tab 1 shows.
		assertFalse(location.isShown());
		GridView products = search.findViewById(R.id.products_gridview);
		assertTrue(products.isShown());
		// Position 4 is the fifth product, Station.allProducts[4].
		products.performItemClick(products.getChildAt(4), 4, 0);

		selectTab(search, 0);
		assertTrue(location.isShown());
		assertEquals("Gent", location.getText().toString());
		// Back on tab 0, the container lists the one chosen service.
		assertEquals(1, ((GridView) search.findViewById(R.id.ids_servicesfacilities_container)).getAdapter().getCount());

		selectTab(search, 1);
		// The services fragment is found by its tag and still holds the product chosen before the
		// switches.
		SearchServicesFragment services = (SearchServicesFragment) search.getSupportFragmentManager().findFragmentByTag(SearchActivity.SERVICES_FRAGMENT_TAG);
		assertEquals(Collections.singletonList(Station.allProducts[4]), services.getIdsServices());
	}
}
