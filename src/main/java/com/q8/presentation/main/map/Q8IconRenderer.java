/*
 * Sets how stations and clusters are drawn: each single station gets its own icon and its station
 * id as snippet, which MapViewController uses to find markers, and a group of several stations
 * gets a cluster icon. When the selected station's marker is rendered, the renderer hands it back
 * to the controller to reapply the selection. setController must be called before the first
 * render.
 */
package com.q8.presentation.main.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.q8.infrastructure.BeanProvider;

public class Q8IconRenderer extends DefaultClusterRenderer {

	private MapViewController controller;
	private Context context;

	public Q8IconRenderer(Context context, GoogleMap map, ClusterManager clusterManager) {
		super(context, map, clusterManager);
		this.context = context;
	}

	@Override
	protected void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions markerOptions) {
		// The cast holds because only Q8ClusterItem objects are put into the cluster manager.
		onBeforeClusterItemRendered((Q8ClusterItem) item, markerOptions);
	}

	protected void onBeforeClusterItemRendered(Q8ClusterItem item, MarkerOptions markerOptions) {
		BitmapDescriptor icon = BeanProvider.iconCache().getIconFor(item.getStation());
		// The station id snippet is the key that getMarkerFromClustering matches.
		markerOptions.icon(icon).snippet(item.getStation().stationId);
	}

	@Override
	protected void onBeforeClusterRendered(Cluster cluster, MarkerOptions markerOptions) {
		markerOptions.icon(BeanProvider.iconCache().getIconForCluster(cluster));
	}

	@Override
	protected void onClusterItemRendered(ClusterItem item, Marker marker) {
		onClusterItemRendered((Q8ClusterItem) item, marker);
	}

	/**
	 * Markers are recreated on every recluster, so the selected icon and overlay are reapplied
	 * whenever the selected station's marker comes back.
	 */
	protected void onClusterItemRendered(Q8ClusterItem item, Marker marker) {
		if (controller.getSelectedStation() != null
				&& controller.getSelectedStation().equals(item.getStation())) {
			controller.selectItem(item, marker);
		}
	}

	public void setController(MapViewController controller) {
		this.controller = controller;
	}

	@Override
	protected boolean shouldRenderAsCluster(Cluster cluster) {
		// A group of one station is drawn as its own marker, not as a cluster.
		return cluster.getSize() > 1;
	}

}
