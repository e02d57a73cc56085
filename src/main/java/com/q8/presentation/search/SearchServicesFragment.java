/*
 * Shows and collects the service filters for a search, in one of two layouts picked by BuildType.
 * The IDS layout has two grids of product and facility icons whose selections are kept as string
 * lists and toggled by tapping. The other layout has six toggle buttons mapped to Q8Service
 * values. Both start from the shared station model's current search bundle, and callers read the
 * result back through the getters.
 */
package com.q8.presentation.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;
import com.q8.R;
import com.q8.business.Q8Service;
import com.q8.business.Station;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.BuildType;
import com.q8.presentation.main.StationModel;

import java.util.List;

public class SearchServicesFragment extends Fragment {
    private ToggleButton buttonShop;
    private ToggleButton buttonBread;
    private ToggleButton buttonCoffee;
    private ToggleButton buttonRestaurant;
    private ToggleButton buttonCarWash;
    private ToggleButton buttonWiFi;


    private GridView productsGridview;
    /**
     * Assigned only in the IDS build by loadPreviousSearchData, so getIdsServices returns null in
     * the other build; the same holds for facilities and getFacilities.
     */
    private List<String> products;

    private GridView facilitiesGridview;
    private List<String> facilities;
	
	public SearchServicesFragment() {}
	
	/**
	 * Maps each of the six handled services to its toggle button; any other value yields null.
	 */
	private ToggleButton getButtonForService(Q8Service service) {
		switch (service) {
		case SHOP:
			return buttonShop;
		case BAKE:
			return buttonBread;
		case COFFEE:
			return buttonCoffee;
		case RESTAURANT:
			return buttonRestaurant;
		case CARWASH:
			return buttonCarWash;
		case WIFI:
			return buttonWiFi;
		}
		return null;
	}
	
	private void getButtons(View currentView) {
		buttonShop = (ToggleButton) currentView.findViewById(R.id.services_button_shop);
		buttonBread = (ToggleButton) currentView.findViewById(R.id.services_button_bread);
		buttonCoffee = (ToggleButton) currentView.findViewById(R.id.services_button_coffe);
		buttonRestaurant = (ToggleButton) currentView.findViewById(R.id.services_button_food);
		buttonCarWash = (ToggleButton) currentView.findViewById(R.id.services_button_car_wash);
		buttonWiFi = (ToggleButton) currentView.findViewById(R.id.services_button_wifi);
	}

    private List<String> getPreviousFacilitites() {
        return BeanProvider.stationModel().getCurrentSearchBundle().getFacilities();
    }

    private List<String> getPreviousIdsServices() {
        return BeanProvider.stationModel().getCurrentSearchBundle().getIdsServices();
    }
	
	private List<Q8Service> getPreviousServices() {
	    return BeanProvider.stationModel().getCurrentSearchBundle().getServices();
	}
	
	/**
	 * In the IDS build the lists are taken from the bundle as returned, and the click handlers
	 * below change them in place; otherwise each saved service checks its button.
	 */
	private void loadPreviousSearchData() {
        if(BuildType.buildingIDSApp()) {
            facilities = getPreviousFacilitites();
            products = getPreviousIdsServices();
        }
        else {
            List<Q8Service> services = getPreviousServices();

            for(Q8Service service : services){
                ToggleButton button = getButtonForService(service);
                button.setChecked(true);
            }
        }
	}

	private void setupGridView(View currentView) {

        productsGridview = (GridView) currentView.findViewById(R.id.products_gridview);
        facilitiesGridview = (GridView) currentView.findViewById(R.id.facilities_gridview);
        final StationModel model = BeanProvider.stationModel();
        // The initial adapters read the bundle's lists directly, because products and facilities
        // are still unset here: onCreateView calls this before loadPreviousSearchData.
        productsGridview.setAdapter(new SearchServicesAdapter(ESearchAdaptorType.Product, model.getCurrentSearchBundle().getIdsServices()));
        facilitiesGridview.setAdapter(new SearchServicesAdapter(ESearchAdaptorType.Facility, model.getCurrentSearchBundle().getFacilities()));

        productsGridview.setVerticalScrollBarEnabled(false);

        productsGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping toggles membership by name: if allProducts at the tapped position is
                // already selected it is removed, otherwise it is appended. A new adapter is then
                // set so every icon redraws with the updated marks.
                String selected = Station.allProducts[position];
                if(products.contains(selected))
                    products.remove(selected);
                else
                    products.add(selected);

                productsGridview.setAdapter(new SearchServicesAdapter(ESearchAdaptorType.Product, products));
            }
        });

        facilitiesGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Facilities toggle the same way, indexed into AllFacilities, which is the array
                // the facility adapter draws from.
                String selected = Station.AllFacilities[position];
                if(facilities.contains(selected))
                    facilities.remove(selected);
                else
                    facilities.add(selected);

                facilitiesGridview.setAdapter(new SearchServicesAdapter(ESearchAdaptorType.Facility, facilities));
            }
        });
    }


	/**
	 * Only the toggle buttons are cleared; in the IDS build the product and facility lists are
	 * left as they are.
	 */
	public void clearUI() {
		if(!BuildType.buildingIDSApp()){
			buttonShop.setChecked(false);
			buttonBread.setChecked(false);
			buttonCoffee.setChecked(false);
			buttonRestaurant.setChecked(false);
			buttonCarWash.setChecked(false);
			buttonWiFi.setChecked(false);
		}
	}

    public List<String> getFacilities() {
        return facilities;
    }

    public List<String> getIdsServices() {
        return products;
    }

	/**
	 * Builds a new list in fixed button order, so checking coffee and wifi gives [COFFEE, WIFI]
	 * whatever order they were pressed in.
	 */
	public List<Q8Service> getSelectedServices() {
		List<Q8Service> services = Lists.newArrayList();
		
		if (buttonShop.isChecked()) 
			services.add(Q8Service.SHOP);
		if (buttonBread.isChecked()) 
			services.add(Q8Service.BAKE);
		if (buttonCoffee.isChecked()) 
			services.add(Q8Service.COFFEE);
		if (buttonRestaurant.isChecked()) 
			services.add(Q8Service.RESTAURANT);
		if (buttonCarWash.isChecked()) 
			services.add(Q8Service.CARWASH);
		if (buttonWiFi.isChecked()) 
			services.add(Q8Service.WIFI);
		
		return services;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View currentView;

        // The inflated layout decides which views exist, so only the matching setup runs and the
        // other mode's fields stay null.
        if(BuildType.buildingIDSApp()) {
            currentView = inflater.inflate(R.layout.ids_fragment_search_services, container, false);
            setupGridView(currentView);
        }
        else{
            currentView = inflater.inflate(R.layout.q8_fragment_search_services, container, false);
            getButtons(currentView);
        }

	    // Runs after the views are found, since the non-IDS branch checks buttons that getButtons
	    // must already have set.
	    loadPreviousSearchData();
	    return currentView;
	}
}
