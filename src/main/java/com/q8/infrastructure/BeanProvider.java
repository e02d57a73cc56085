/*
 * Wires the app's object graph in initBeanProvider and keeps it in static fields, so every
 * accessor returns null until that method has run once, and getResources and getLastKnownLocation
 * fail on the null context. The order of construction matters: the event bus, settings and
 * database-backed repositories come first because the services, model and controllers below take
 * them as arguments. The same repository, settings and bus instances are shared among those
 * objects. Only mapViewController builds a new object per call; every other accessor returns the
 * one stored instance, and a second initBeanProvider call replaces them all.
 */
package com.q8.infrastructure;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.q8.R;
import com.q8.application.DownloadService;
import com.q8.application.RouteService;
import com.q8.application.SearchService;
import com.q8.application.StationParser;
import com.q8.application.StationService;
import com.q8.business.IdsStationRepository;
import com.q8.business.StationRepository;
import com.q8.business.StationsValidator;
import com.q8.database.Q8Database;
import com.q8.presentation.main.StationModel;
import com.q8.presentation.main.distance.DistanceViewController;
import com.q8.presentation.main.map.IconCache;
import com.q8.presentation.main.map.MapViewController;
import com.q8.rest.DirectionsResource;
import com.q8.rest.IdsStationResource;
import com.q8.rest.PlacesResource;
import com.q8.rest.PriceResource;
import com.q8.rest.SettingsResource;
import com.q8.rest.StationResource;
import com.q8.utils.AnalyticsHelper;
import com.q8.utils.AnalyticsMonitor;
import com.q8.utils.AppSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * Static service locator: builds the app's objects once from the application context and hands
 * out the shared instances.
 */
public class BeanProvider {
	/**
	 * Lives as long as the process, so it should be the application context rather than an
	 * activity.
	 */
	private static Context context;
	private static EventBus eventBus;
	private static ExecutorService executor;
	private static AppSettings appSettings;
	private static StationParser stationParser;
	private static StationRepository stationRepository;
	private static IdsStationRepository idsStationRepository;
	private static DirectionsResource directionsResource;
	private static PlacesResource placesResource;
	private static StationService stationService;
	private static SearchService searchService;
	private static DownloadService downloadService;
	private static AnalyticsHelper analyticsHelper;
	private static AnalyticsMonitor analyticsMonitor;
	private static StationModel stationModel;
	private static DistanceViewController distanceViewController;
	private static IconCache iconCache;
	private static SensorClient sensorClient;
	private static SystemCheck systemCheck;

	public static void initBeanProvider(Context applicationContext) {
		context = applicationContext;
		// One base address read from resources; every REST resource built below gets it, so each
		// request path is appended to this same string.
		String serverUrl = context.getString(R.string.server_url);
		// A private bus rather than the default one, so only subscribers registered on this
		// instance, handed out by eventBus(), receive what the services, model and sensor client
		// post.
		eventBus = EventBus.builder().build();
		// Cached pool: threads are created on demand and reused, with no upper bound on concurrent
		// tasks.
		executor = Executors.newCachedThreadPool();
		appSettings = new AppSettings(context);
		stationParser = new StationParser();
		// One database instance shared by both repositories.
		Q8Database database = new Q8Database(context);
		stationRepository = new StationRepository(database, new StationsValidator(appSettings), context);
		idsStationRepository = new IdsStationRepository(database, context);
		directionsResource = new DirectionsResource(serverUrl);
		placesResource = new PlacesResource(serverUrl);
		// The route service is built only here and has no accessor; it shares the directions
		// resource and the bus.
		stationService = new StationService(stationRepository, idsStationRepository, new RouteService(directionsResource, eventBus), appSettings, eventBus);
		searchService = new SearchService(context);
		// Gets the same repository and settings instances that stationService uses.
		downloadService = new DownloadService(new StationResource(serverUrl), new IdsStationResource(serverUrl), new PriceResource(serverUrl),
				new SettingsResource(serverUrl), stationRepository, idsStationRepository, appSettings, context);
		analyticsHelper = new AnalyticsHelper(context);
		analyticsMonitor = new AnalyticsMonitor(context);
		// Needs stationService, so it must be built after it; the distance controller and every
		// map controller share this one model.
		stationModel = new StationModel(stationService, eventBus);
		distanceViewController = new DistanceViewController(stationModel, eventBus);
		iconCache = new IconCache(context);
		sensorClient = new SensorClient(context, eventBus);
		systemCheck = new SystemCheck(context);
	}

	/**
	 * The newest last fix among the location providers, or null when there is none or location
	 * permission is missing.
	 */
	public static Location getLastKnownLocation() {
		// Returns null only when neither fine nor coarse location is granted; either one is enough
		// to continue.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		// getProviders(true) lists only enabled providers, and their cached fixes are compared by
		// getTime: a network fix at time 2000 wins over a GPS fix at time 1000.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	/**
	 * Each map fragment gets its own controller, which it unregisters in onDestroyView.
	 */
	public static MapViewController mapViewController() {
		return new MapViewController(stationModel, eventBus);
	}

	public static EventBus eventBus() {
		return eventBus;
	}

	public static ExecutorService executor() {
		return executor;
	}

	public static AppSettings appSettings() {
		return appSettings;
	}

	public static StationParser stationParser() {
		return stationParser;
	}

	public static StationRepository stationRepository() {
		return stationRepository;
	}

	public static IdsStationRepository idsStationRepository() {
		return idsStationRepository;
	}

	public static DirectionsResource directionsResource() {
		return directionsResource;
	}

	public static PlacesResource placesResource() {
		return placesResource;
	}

	public static StationService stationService() {
		return stationService;
	}

	public static SearchService searchService() {
		return searchService;
	}

	public static DownloadService downloadService() {
		return downloadService;
	}

	public static AnalyticsHelper analyticsHelper() {
		return analyticsHelper;
	}

	public static AnalyticsMonitor analyticsMonitor() {
		return analyticsMonitor;
	}

	public static StationModel stationModel() {
		return stationModel;
	}

	public static DistanceViewController distanceViewController() {
		return distanceViewController;
	}

	public static IconCache iconCache() {
		return iconCache;
	}

	public static Resources getResources() {
		return context.getResources();
	}

	public static SensorClient sensorClient() {
		return sensorClient;
	}

	public static SystemCheck systemCheck() {
		return systemCheck;
	}
}
