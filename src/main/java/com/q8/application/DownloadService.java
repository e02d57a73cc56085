/*
 * Loads stations, prices and settings into local storage. Each public load method runs its work on
 * BeanProvider's executor and returns a Promise. Remote fetches go through a resource whose
 * DataHandler callback passes the response stream to a repository or to the settings parser. The
 * build type picks the path. IDS builds take stations from the IDS resource and repository, skip
 * price downloads and may refresh single stations. Other builds use the station resource, seed the
 * database from a bundled asset when it is empty, and fetch prices at most once an hour.
 */
package com.q8.application;

import android.content.Context;

import com.q8.business.IdsStationRepository;
import com.q8.business.StationRepository;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.BuildType;
import com.q8.rest.DataHandler;
import com.q8.rest.IdsStationResource;
import com.q8.rest.PriceResource;
import com.q8.rest.SettingsResource;
import com.q8.rest.StationResource;
import com.q8.utils.AppSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.Callable;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.osito.androidpromise.deferred.Function;
import org.osito.androidpromise.deferred.Promise;

public class DownloadService
{
    private AppSettings appSettings;
    private Context context;
    private IdsStationResource idsStationsResource;
    private IdsStationRepository idsStationRepository;

    private PriceResource priceResource;

    private SettingsResource settingsResource;
    private StationResource stationsResource;
    private StationRepository stationRepository;

    public DownloadService(StationResource stationsResource, IdsStationResource idsStationResource, PriceResource priceResource, SettingsResource settingsResource, StationRepository stationRepository, IdsStationRepository idsStationRepository, AppSettings appSettings, Context context)
    {
        this.appSettings = appSettings;
        this.stationsResource = stationsResource;
        this.idsStationsResource = idsStationResource;
        this.priceResource = priceResource;
        this.stationRepository = stationRepository;
        this.idsStationRepository = idsStationRepository;
        this.settingsResource = settingsResource;
        this.context = context;
    }

    /**
     * Both conditions must hold: the saved price data time falls on a day before today, and the
     * last fetch was more than an hour ago. For example, data stamped yesterday but fetched thirty
     * minutes ago is not fetched again.
     */
    private boolean hasNotBeenUpdated()
    {
        return (lastModifiedDate().isBefore(today())) && (this.appSettings.getLastPricesTime().isBefore(LocalDateTime.now().minusHours(1)));
    }

    private LocalDate lastModifiedDate()
    {
        // Reads the stored price time as a millisecond instant and keeps only its local calendar
        // date.
        return LocalDate.fromDateFields(new Date(this.appSettings.getLastPricesXMLTime()));
    }

    private boolean loadRemotePrices()
    {
        if (hasNotBeenUpdated())
        {
            try
            {
                this.priceResource.get(new DataHandler()
                {
                    public void handle(InputStream stream)
                    {
                        stationRepository.updatePrices(stream);
                    }
                });
            }
            finally
            {
                // The fetch time is saved even when the download throws, so a failing download is
                // next tried an hour later, while the exception still propagates.
                appSettings.updateLastPricesTime();
            }
            // True means a fetch was attempted, not that prices changed.
            return true;
        }
        else
        {
            return false;
        }
    }

    private void loadRemoteSettings()
    {
        this.settingsResource.get(new DataHandler()
        {
            public void handle(InputStream stream)
            {
                persistSettings(stream);
            }
        });
    }

    private void loadRemoteStations()
    {
        // The build type chooses both the resource and the repository that receives the stream.
        if (BuildType.buildingIDSApp())
        {
            this.idsStationsResource.get(new DataHandler()
            {
                public void handle(InputStream stream)
                {
                    persistIdsStations(stream);
                }
            });
        }
        else
        {
            this.stationsResource.get(new DataHandler()
            {
                public void handle(InputStream stream)
                {
                    persistStations(stream);
                }
            });
        }
    }

    private void persistIdsStationUpdate(InputStream stream)
    {
        this.idsStationRepository.updateIdsStation(stream);
    }

    private void persistIdsStations(InputStream stream)
    {
        this.idsStationRepository.updateStations(stream);
    }

    /**
     * A read or parse error is only printed, and the previous application parameters stay in
     * place.
     */
    private void persistSettings(InputStream stream)
    {
        try
        {
            ApplicationParameters params = SettingsParser.parseSettings(stream);
            this.appSettings.setApplicationParameters(params);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void persistStations(InputStream stream)
    {
        this.stationRepository.updateStations(stream);
    }

    private LocalDate today()
    {
        return LocalDate.now();
    }

    private void updateIdsStationIfNeeded(String stationId)
    {
        // Other builds skip the request.
        if (BuildType.buildingIDSApp())
        {
            this.idsStationsResource.getLightweightDetails(stationId, new DataHandler()
            {
                public void handle(InputStream stream)
                {
                    persistIdsStationUpdate(stream);
                }
            });
        }
    }

    public Promise loadLocalData()
    {
        return Function.on(BeanProvider.executor()).execute(new Callable<Void>()
        {
            public Void call() throws IOException
            {
                // The bundled asset is loaded only for non-IDS builds with an empty database, and
                // an IOException from opening it is thrown out of call.
                if (!BuildType.buildingIDSApp())
                {
                    if (DownloadService.this.stationRepository.isDatabaseEmpty())
                    {
                        DownloadService.this.stationRepository.updateStations(DownloadService.this.context.getAssets().open("stations.xml"));
                    }
                }
                return null;
            }
        });
    }

    public Promise loadPrices()
    {
        return Function.on(BeanProvider.executor()).execute(new Callable<Boolean>()
        {
            public Boolean call()
            {
                if (BuildType.buildingIDSApp())
                {
                    // IDS builds report true without fetching prices.
                    return true;
                }
                return DownloadService.this.loadRemotePrices();
            }
        });
    }

    public void loadRemoteSettingsTest(InputStream stream)
    {
        // Parses settings from a stream the caller supplies, bypassing the resource and the
        // executor and running on the calling thread.
        persistSettings(stream);
    }

    public Promise loadSettings()
    {
        return Function.on(BeanProvider.executor()).execute(new Callable<Void>()
        {
            public Void call()
            {
                // Settings are fetched on every call, with no time check like the one prices use.
                DownloadService.this.loadRemoteSettings();
                return null;
            }
        });
    }

    public Promise loadStations()
    {
        return Function.on(BeanProvider.executor()).execute(new Callable<Void>()
        {
            public Void call()
            {
                // Stations are fetched remotely on every call, separately from the asset seeding
                // in loadLocalData.
                DownloadService.this.loadRemoteStations();
                return null;
            }
        });
    }

    public Promise updateIdsRemoteStationIfNeeded(final String stationId)
    {
        return Function.on(BeanProvider.executor()).execute(new Callable<Void>()
        {
            public Void call()
            {
                DownloadService.this.updateIdsStationIfNeeded(stationId);
                return null;
            }
        });
    }
}
