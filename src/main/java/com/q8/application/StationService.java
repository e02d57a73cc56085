/*
 * Runs station searches and loads per-station details in the background, returning promises from
 * Function.execute. A search call cancels any running SearchBundle, stores the new one in
 * currentSearch and posts SearchStarted. The background chain then builds SearchSettings and turns
 * them into a DefaultSearch over stations from the repository picked by the build type. When that
 * run ends, it posts SearchFinished unless the run was canceled. The update methods fill fields of
 * the Station passed in and resolve with that same instance.
 */
package com.q8.application;

import com.google.common.collect.Lists;
import com.q8.business.IdsStationRepository;
import com.q8.business.OpeningHours;
import com.q8.business.Station;
import com.q8.business.StationRepository;
import com.q8.events.SearchFinished;
import com.q8.events.SearchStarted;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.BuildType;
import com.q8.presentation.search.SearchBundle;
import com.q8.search.DefaultSearch;
import com.q8.search.Search;
import com.q8.search.SearchSettings;
import com.q8.utils.AppSettings;

import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.osito.androidpromise.deferred.Converter;
import org.osito.androidpromise.deferred.Function;
import org.osito.androidpromise.deferred.Promise;
import org.osito.androidpromise.deferred.PromiseCallable;
import org.osito.androidpromise.deferred.Task;

public class StationService {

    private StationRepository stationRepository;

    private IdsStationRepository idsStationRepository;

    private RouteService routeService;

    private AppSettings appSettings;

    private EventBus eventBus;

    /**
     * Bundle of the search now running, or null; it is cleared when a search ends, and it is what
     * cancelPreviousSearch cancels.
     */
    private SearchBundle currentSearch;

    public StationService(StationRepository stationRepository, IdsStationRepository idsStationRepository, RouteService routeService, AppSettings appSettings, EventBus eventBus) {

        this.stationRepository = stationRepository;
        this.idsStationRepository = idsStationRepository;
        this.routeService = routeService;
        this.appSettings = appSettings;
        this.eventBus = eventBus;
    }

    /**
     * Posts SearchFinished only if a search was running, so listeners that saw SearchStarted also
     * see it end when a newer search replaces it.
     */
    private void cancelPreviousSearch() {
        if (currentSearch != null) {
            currentSearch.cancel();
            currentSearch = null;
            eventBus.post(new SearchFinished());
        }
    }

    /**
     * Refuses canceled settings before any repository call, and throws again if the chosen
     * repository returns no stations, so a DefaultSearch is only built from a non-empty list.
     */
    private Search search(SearchSettings searchSettings) {
        if (searchSettings.isCanceled()) {
            throw new IllegalArgumentException("Search has been canceled");
        }

        List<Station> stations;

        if (BuildType.buildingIDSApp()) {
            stations = idsStationRepository.getStations(searchSettings);
        } else {
            stations = stationRepository.getStations(searchSettings);
        }

        if (stations.isEmpty()) {
            throw new IllegalArgumentException("no stations found!");
        }

        return new DefaultSearch(searchSettings.getReferencePoint(), stations, routeService, appSettings, eventBus, searchSettings);
    }

    public Promise getStationOpeningHours(final Station station) {
        return Function.execute(new Callable<OpeningHours>() {

            @Override
            public OpeningHours call() {
                // Reads through BeanProvider's repository rather than the injected
                // stationRepository field.
                return BeanProvider.stationRepository().getStationOpeningHours(station.stationId);
            }
        });
    }

    public Promise search(final SearchBundle searchBundle) {

        // Cancel first so the previous run gets its SearchFinished before this call posts
        // SearchStarted.
        cancelPreviousSearch();

        // The analytics helper may be absent, so tracking is skipped when BeanProvider returns
        // null.
        if (BeanProvider.analyticsHelper() != null) {
            BeanProvider.analyticsHelper().trackSearch(searchBundle);
        }

        currentSearch = searchBundle;

        eventBus.post(new SearchStarted());

        return Function.execute(new PromiseCallable() {
            @Override
            public Promise call() {
                // The search service builds settings from the bundle, which are then converted
                // into a Search; canceled settings or an empty station list make the private
                // search method throw instead.
                return BeanProvider.searchService().createSearchSettings(searchBundle).convert(new Converter<SearchSettings, Search>() {
                    @Override
                    public Search transform(SearchSettings searchSettings) {
                        return search(searchSettings);
                    }
                }).then(new Task<Search>() {
                    @Override
                    public void run(Search search) {
                        // Only a Search that was not canceled clears currentSearch and posts
                        // SearchFinished here.
                        if (!search.isCanceled()) {
                            currentSearch = null;
                            eventBus.post(new SearchFinished());
                        }
                    }
                }).onError(new Task<Throwable>() {
                    @Override
                    public void run(Throwable throwable) {
                        // Checks the bundle, not a search: if a newer call canceled this bundle,
                        // cancelPreviousSearch has already posted SearchFinished.
                        if (!searchBundle.isCanceled()) {
                            currentSearch = null;
                            eventBus.post(new SearchFinished());
                        }
                    }
                });
            }
        });
    }

    public Promise searchNearLocation() {
        // Searches with a bundle holding three nulls and an empty list; createSearchSettings
        // decides what settings that yields.
        return search(new SearchBundle(null, null, null, Lists.newArrayList()));
    }

    /**
     * Only IDS builds fetch facilities; in other builds the station resolves unchanged.
     */
    public Promise updateStationFacilities(final Station station) {
        return Function.execute(new Callable<Station>() {

            @Override
            public Station call() {

                if (BuildType.buildingIDSApp()) {
                    station.facilities = BeanProvider.idsStationRepository().getStationFacilities(station.stationId);
                }

                return station;
            }
        });
    }

    public Promise updateStationPrices(final Station station) {
        return Function.execute(new Callable<Station>() {

            @Override
            public Station call() {
                // Overwrites prices on the given station in place, and the promise resolves with
                // that same object.
                station.prices = BeanProvider.stationRepository().getStationPrices(station.stationId);
                return station;
            }
        });
    }

    public Promise updateStationServices(final Station station) {
        return Function.execute(new Callable<Station>() {

            @Override
            public Station call() {

                // IDS builds store service names as a String array in products, while other builds
                // fill services, so each build changes only one of the two fields.
                if (BuildType.buildingIDSApp()) {
                    station.products = BeanProvider.idsStationRepository().getStationServiceNames(station.stationId).toArray(new String[0]);
                } else {
                    station.services = BeanProvider.stationRepository().getStationServices(station.stationId);
                }

                return station;
            }
        });
    }
}
