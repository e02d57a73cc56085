/*
 * Parses station and price feeds and pushes each parsed object to a handler instead of returning a
 * list. The XML feeds are read fully into a string by loadData and walked with a pull parser.
 * tagName remembers the latest start or end tag, and each non-blank text event is stored in the
 * field matching that tag on the object currently being built. The JSON feeds are read fully as
 * UTF-8 and mapped key by key. XML and I/O errors, and in the JSON methods any exception, are
 * printed rather than thrown, so a failure stops parsing and the handler keeps whatever it already
 * received.
 */
package com.q8.application;

import android.util.Log;

import com.google.gdata.util.io.base.UnicodeReader;
import com.q8.business.Day;
import com.q8.business.Facility;
import com.q8.business.Fuel;
import com.q8.business.OpeningHours;
import com.q8.business.Price;
import com.q8.business.Service;
import com.q8.business.Station;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StationParser {

	/*****************************
	 * Loads the data
	 *****************************/
	private XmlPullParser loadData(InputStream inputStream) throws IOException, XmlPullParserException {

		// UnicodeReader is given windows-1252 as the encoding for this feed.
		UnicodeReader reader = null;
		try {
			reader = new UnicodeReader(inputStream, "windows-1252");
		} catch (IOException e) {
			Log.e("StationParser", e.getMessage(), e);
			throw e;
		}

		BufferedReader rd = new BufferedReader(reader, 8192);

		String line;
		StringBuilder sb = new StringBuilder();

		// A read error is printed and parsing continues with the lines read so far; the input
		// stream is closed either way.
		try {
			while ((line = rd.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String xml = sb.toString();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		// The parser reads from an in-memory copy, so closing the readers afterwards does not
		// affect it.
		xpp.setInput(new StringReader(xml));

		rd.close();
		reader.close();

		return xpp;
	}

	/*****************************************
	 * Parses the input and passes the parsed prices to the handler.
	 *****************************************/
	public void getPrices(InputStream inputStream, PriceHandler handler) {
		// A Price is created at each ProposedPriceItem start tag and handed on at its end tag only
		// if a fuel was recognised. For example, an item whose ProductName Fuel.getFuel rejects is
		// logged as unknown fuel, keeps a null fuel and is dropped.
		try {
			XmlPullParser xpp = this.loadData(inputStream);
			String tagName = "";
			int eventType = xpp.getEventType();
			Price price = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();
					if (tagName.compareToIgnoreCase("ProposedPriceItem") == 0)
						price = new Price();
					break;

				case XmlPullParser.END_TAG:
					tagName = xpp.getName();
					if (tagName.compareToIgnoreCase("ProposedPriceItem") == 0 && price.fuel != null) {
						handler.handle(price);
					}
					break;

				case XmlPullParser.TEXT:
					String value = xpp.getText();
					// Whitespace between tags also arrives as text events; skipping it keeps
					// fields from being set to indentation.
					if (value.trim().length() != 0) {
						if (tagName.compareToIgnoreCase("SiteID") == 0)
							price.stationId = value;
						else if (tagName.compareToIgnoreCase("EffectiveDate") == 0)
							price.effectiveDate = value;
						else if (tagName.compareToIgnoreCase("ProductName") == 0) {
							try {
								price.setFuel(Fuel.getFuel(value));
							} catch (IllegalArgumentException e) {
								Log.i("StationParser", "Unknown fuel");
							}

						} else if (tagName.compareToIgnoreCase("ProposedPrice") == 0)
							price.proposedPrice = Float.parseFloat(value);
						else if (tagName.compareToIgnoreCase("Discount") == 0)
							price.discount = Float.parseFloat(value);
					}
					break;

				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Expects a JSON object whose collection array holds one entry per station; each entry becomes
	 * a Station passed to the handler in array order. A missing required key throws and ends the
	 * loop, so later stations are not delivered.
	 */
	public void parseIdsStations(InputStream inputStream, StationHandler handler) {
		
		// The 8-character buffer only affects read chunking; the whole body is still accumulated
		// before parsing.
		BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")), 8);
		String line;
		StringBuilder sb = new StringBuilder();
		try {
			List<String> allProducts = Arrays.asList(Station.allProducts);
			while ((line = rd.readLine()) != null) {
				sb.append(line + "\n");
			}
			String body = sb.toString();

			JSONObject jsonObject = new JSONObject(body);

			JSONArray jsonArray = jsonObject.getJSONArray("collection");

			for (int i = 0; i < jsonArray.length(); ++i) {

				JSONObject jsonStation = (JSONObject) jsonArray.get(i);

				Station station = new Station();

				// The numeric id becomes a string, e.g. 1234 becomes "1234".
				station.stationId = "" + jsonStation.getInt("id");

				station.country = jsonStation.getString("country");

				station.countryCode = jsonStation.getString("countryCode");

				station.dguide = jsonStation.getString("dguide");

				// The display name joins station and dguide, e.g. "Central" and "D12" give
				// "Central (D12)".
				station.name = jsonStation.getString("station") + " (" + station.dguide + ")";

				station.code = jsonStation.getString("code");

				JSONObject jsonCoords = jsonStation.getJSONObject("coords");

				station.latitude = jsonCoords.getDouble("lat");

				station.longitude = jsonCoords.getDouble("lon");

				JSONObject jsonAddress = jsonStation.getJSONObject("address");

				station.addressLine1 = jsonAddress.getString("line1");

				station.addressLine2 = jsonAddress.getString("line2");

				station.addressLine3 = jsonAddress.getString("line3");

				station.addressLine4 = jsonAddress.getString("line4");

				station.postalCode = jsonAddress.getString("postalCode");

				station.province = jsonAddress.getString("province");

				station.city = jsonAddress.getString("city");

				JSONObject jsonState = jsonStation.getJSONObject("state");

				station.shortStatus = jsonState.getString("shortState");

				station.longStatus = jsonState.getString("longState");

				station.directions = jsonStation.getString("directions");

				// hospitalityName is optional; any failure reading it leaves an empty string.
				try {
					station.hospitalityName = jsonStation.getString("hospitalityName");
				} catch (Exception e) {
					station.hospitalityName = "";
				}

				JSONObject jsonContact = jsonStation.getJSONObject("contact");

				station.contact = jsonContact.getString("contact");

				station.telephone1 = jsonContact.getString("telephone1");

				station.telephone2 = jsonContact.getString("telephone2");

				station.fax = jsonContact.getString("fax");

				JSONArray facilities = jsonStation.getJSONArray("facilities");

				if (facilities != null && facilities.length() > 0) {
					station.facilities = new ArrayList<Facility>();
					for (int j = 0; j < facilities.length(); j++) {
						JSONObject jsonFacility = (JSONObject) facilities.get(j);
						Facility facility = new Facility();
						facility.stationId = station.stationId;
						facility.name = jsonFacility.getString("name");
						// Codes are lowercased with spaces removed, e.g. "Car Wash" becomes
						// "carwash".
						facility.code = jsonFacility.getString("code").toLowerCase().replaceAll(" ", "");
						station.facilities.add(facility);
					}
				}

				JSONArray products = jsonStation.getJSONArray("products");

				if (products != null && products.length() > 0) {
					ArrayList<String> matchedProducts = new ArrayList<String>();
					for (int j = 0; j < products.length(); j++) {
						// Products are normalised the same way and kept only if listed in
						// Station.allProducts; unknown names are discarded silently.
						String prod = products.get(j).toString().toLowerCase().replace(" ", "");
						if (allProducts.contains(prod))
							matchedProducts.add(prod);
					}
					if (matchedProducts.size() > 0) {
						station.products = new String[matchedProducts.size()];
						int index = 0;
						// The array is filled in the order of Station.allProducts, not the feed's
						// order, so the order is the same for every station. If nothing matched,
						// products is left unset.
						for (int j = 0 ; j < Station.allProducts.length; ++j) {
							String p = Station.allProducts[j];
							if (matchedProducts.contains(p)) {
								station.products[index] = p;
								index++;
							}
						}
					}
				}
				
				handler.handle(station);

			}

		} catch (IOException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a single station object rather than a collection and fills only its id and its short
	 * and long status before handing it on.
	 */
	public void parseIdsUpdateStation(InputStream inputStream, StationHandler handler) {
		BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")), 8);
		String line;
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = rd.readLine()) != null) {
				sb.append(line + "\n");
			}
			String body = sb.toString();

			JSONObject jsonStation = new JSONObject(body);

			Station station = new Station();

			station.stationId = "" + jsonStation.getInt("id");
			
			JSONObject jsonState = jsonStation.getJSONObject("state");

			station.shortStatus = jsonState.getString("shortState");

			station.longStatus = jsonState.getString("longState");
			
			handler.handle(station);

		} catch (IOException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*****************************************
	 * Parses the input and passes the parsed stations to the handler.
	 *****************************************/
	public void parseStations(InputStream inputStream, StationHandler handler) {
		// A Station is opened at each Station start tag and handed on at its end tag unless
		// isEmptyStation reports it empty. Services and OpeningHours start tags create the
		// containers that later Service and day elements fill, so those elements must appear after
		// them. Day slots run from 0 for Monday to 6 for Sunday.
		try {
			XmlPullParser xpp = this.loadData(inputStream);
			String tagName = "";
			int eventType = xpp.getEventType();

			Station station = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

				case XmlPullParser.START_TAG:

					tagName = xpp.getName();

					if (tagName.compareToIgnoreCase("Station") == 0) {
						station = new Station();
					} else if (tagName.compareToIgnoreCase("Services") == 0) {
						station.services = new ArrayList<Service>();
					} else if (tagName.compareToIgnoreCase("OpeningHours") == 0) {
						station.openingHours = new OpeningHours();
					}
					break;

				case XmlPullParser.END_TAG:
					tagName = xpp.getName();
					if (tagName.compareToIgnoreCase("Station") == 0 && !station.isEmptyStation()) {
						handler.handle(station);
					}
					break;

				case XmlPullParser.TEXT:
					String value = xpp.getText();

					if (value.trim().length() != 0) {

						// Field names are matched case-insensitively against the most recent tag;
						// XCoordinate is stored as latitude and YCoordinate as longitude.
						if (tagName.compareToIgnoreCase("stationId") == 0)

							station.stationId = value;

						else if (tagName.compareToIgnoreCase("category") == 0)

							station.category = value;

						else if (tagName.compareToIgnoreCase("name") == 0)

							station.name = value;

						else if (tagName.compareToIgnoreCase("street") == 0)

							station.street = value;

						else if (tagName.compareToIgnoreCase("zip") == 0)

							station.zip = value;

						else if (tagName.compareToIgnoreCase("city") == 0)

							station.city = value;

						else if (tagName.compareToIgnoreCase("country") == 0)

							station.country = value;

						else if (tagName.compareToIgnoreCase("email") == 0)

							station.email = value;

						else if (tagName.compareToIgnoreCase("phone") == 0)

							station.phone = value;

						else if (tagName.compareToIgnoreCase("fax") == 0)

							station.fax = value;

						else if (tagName.compareToIgnoreCase("isActive") == 0) {

							// Any value other than a case-insensitive True, e.g. "false" or "1",
							// sets isActive to 0.
							if (value.compareToIgnoreCase("True") == 0) {

								station.isActive = 1;

							} else {

								station.isActive = 0;

							}

						} else if (tagName.compareToIgnoreCase("XCoordinate") == 0)

							station.latitude = Double.parseDouble(value);

						else if (tagName.compareToIgnoreCase("YCoordinate") == 0)

							station.longitude = Double.parseDouble(value);

						else if (tagName.compareToIgnoreCase("Service") == 0) {

							// Each Service element adds one entry to the list created at the
							// Services start tag.
							Service service = new Service(value);

							station.services.add(service);

						} else if (tagName.compareToIgnoreCase("Monday") == 0)

							station.openingHours.setDay(new Day(value), 0);

						else if (tagName.compareToIgnoreCase("Tuesday") == 0)

							station.openingHours.setDay(new Day(value), 1);

						else if (tagName.compareToIgnoreCase("Wednesday") == 0)

							station.openingHours.setDay(new Day(value), 2);

						else if (tagName.compareToIgnoreCase("Thursday") == 0)

							station.openingHours.setDay(new Day(value), 3);

						else if (tagName.compareToIgnoreCase("Friday") == 0)

							station.openingHours.setDay(new Day(value), 4);

						else if (tagName.compareToIgnoreCase("Saturday") == 0)

							station.openingHours.setDay(new Day(value), 5);

						else if (tagName.compareToIgnoreCase("Sunday") == 0)

							station.openingHours.setDay(new Day(value), 6);

					}

					break;

				default:
					break;

				}

				// Advancing after every event, including unhandled ones, is what moves the loop
				// toward END_DOCUMENT.
				eventType = xpp.next();

			}

		} catch (XmlPullParserException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}

	}

}
