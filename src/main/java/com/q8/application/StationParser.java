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

/**
 * Parsers for price XML, station XML and station JSON, reporting each item through a handler as
 * soon as it is complete. Errors are printed and parsing stops, but items already handed over stay
 * handled.
 */
public class StationParser {

	/*****************************
	 * Loads the data
	 *****************************/
	private XmlPullParser loadData(InputStream inputStream) throws IOException, XmlPullParserException {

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

		try {
			while ((line = rd.readLine()) != null) {
				// Each line gets its "\n" back so text content keeps its line breaks.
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
		xpp.setInput(new StringReader(xml));

		rd.close();
		reader.close();

		return xpp;
	}

	/*****************************************
	 * Parses the input and passes the parsed prices to the handler.
	 *****************************************/
	public void getPrices(InputStream inputStream, PriceHandler handler) {
		try {
			XmlPullParser xpp = this.loadData(inputStream);
			String tagName = "";
			int eventType = xpp.getEventType();
			Price price = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// tagName keeps the last opened element, so each TEXT event belongs to it.
					// Whitespace-only text is ignored.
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
							price.proposedPrice = ((Float.parseFloat(value)));
						else if (tagName.compareToIgnoreCase("Discount") == 0)
							price.discount = ((Float.parseFloat(value)));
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
	 * Expects an object with a "collection" array. Every key read here is required except
	 * hospitalityName, which defaults to "". The first failure ends the loop.
	 */
	public void parseIdsStations(InputStream inputStream, StationHandler handler) {
		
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

				Station st = new Station();

				// The JSON id is numeric but is stored as text, so 42 becomes "42".
				st.stationId = "" + jsonStation.getInt("id");

				st.country = jsonStation.getString("country");

				st.countryCode = jsonStation.getString("countryCode");

				st.dguide = jsonStation.getString("dguide");

				// For example, station "Gent" with dguide "12" gets the name "Gent (12)".
				st.name = jsonStation.getString("station") + " (" + st.dguide + ")";

				st.code = jsonStation.getString("code");

				JSONObject jsonCoords = jsonStation.getJSONObject("coords");

				st.latitude = jsonCoords.getDouble("lat");

				st.longitude = jsonCoords.getDouble("lon");

				JSONObject jsonAddress = jsonStation.getJSONObject("address");

				st.addressLine1 = jsonAddress.getString("line1");

				st.addressLine2 = jsonAddress.getString("line2");

				st.addressLine3 = jsonAddress.getString("line3");

				st.addressLine4 = jsonAddress.getString("line4");

				st.postalCode = jsonAddress.getString("postalCode");

				st.province = jsonAddress.getString("province");

				st.city = jsonAddress.getString("city");

				JSONObject jsonState = jsonStation.getJSONObject("state");

				st.shortStatus = jsonState.getString("shortState");

				st.longStatus = jsonState.getString("longState");

				st.directions = jsonStation.getString("directions");

				try {
					st.hospitalityName = jsonStation.getString("hospitalityName");
				} catch (Exception e) {
					st.hospitalityName = "";
				}

				JSONObject jsonContact = jsonStation.getJSONObject("contact");

				st.contact = jsonContact.getString("contact");

				st.telephone1 = jsonContact.getString("telephone1");

				st.telephone2 = jsonContact.getString("telephone2");

				st.fax = jsonContact.getString("fax");

				JSONArray facilities = jsonStation.getJSONArray("facilities");

				if (facilities != null && facilities.length() > 0) {
					st.facilities = new ArrayList<Facility>();
					for (int j = 0; j < facilities.length(); j++) {
						JSONObject f = (JSONObject) facilities.get(j);
						Facility facility = new Facility();
						facility.stationId = st.stationId;
						facility.name = f.getString("name");
						// Codes are lower-cased and stripped of spaces, so "Car Wash" becomes
						// "carwash".
						facility.code = f.getString("code").toLowerCase().replaceAll(" ", "");
						st.facilities.add(facility);
					}
				}

				JSONArray products = jsonStation.getJSONArray("products");

				if (products != null && products.length() > 0) {
					ArrayList<String> tmp = new ArrayList<String>();
					for (int j = 0; j < products.length(); j++) {
						// Products are normalized the same way and kept only if listed in
						// Station.allProducts.
						String prod = products.get(j).toString().toLowerCase().replace(" ", "");
						if (allProducts.contains(prod))
							tmp.add(prod);
					}
					// Matches are written in Station.allProducts order, not input order. When
					// nothing matches, products stays unset.
					if (tmp.size() > 0) {
						st.products = new String[tmp.size()];
						int index = 0;
						for (int j = 0 ; j < Station.allProducts.length; ++j) {
							String p = Station.allProducts[j];
							if (tmp.contains(p)) {
								st.products[index] = p;
								index++;
							}
						}
					}
				}
				
				handler.handle(st);

			}

		} catch (IOException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a single station object but fills only its id and state. All other fields keep their
	 * defaults.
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

			Station st = new Station();

			st.stationId = "" + jsonStation.getInt("id");
			
			JSONObject jsonState = jsonStation.getJSONObject("state");

			st.shortStatus = jsonState.getString("shortState");

			st.longStatus = jsonState.getString("longState");
			
			handler.handle(st);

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
		try {
			XmlPullParser xpp = this.loadData(inputStream);
			String tagName = "";
			int eventType = xpp.getEventType();

			Station st = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

				case XmlPullParser.START_TAG:

					tagName = xpp.getName();

					if (tagName.compareToIgnoreCase("Station") == 0) {
						st = new Station();
					} else if (tagName.compareToIgnoreCase("Services") == 0) {
						st.services = new ArrayList<Service>();
					} else if (tagName.compareToIgnoreCase("OpeningHours") == 0) {
						st.openingHours = new OpeningHours();
					}
					break;

				case XmlPullParser.END_TAG:
					tagName = xpp.getName();
					if (tagName.compareToIgnoreCase("Station") == 0 && !st.isEmptyStation()) {
						handler.handle(st);
					}
					break;

				case XmlPullParser.TEXT:
					String value = xpp.getText();

					if (value.trim().length() != 0) {

						if (tagName.compareToIgnoreCase("stationId") == 0)

							st.stationId = value;

						else if (tagName.compareToIgnoreCase("category") == 0)

							st.category = value;

						else if (tagName.compareToIgnoreCase("name") == 0)

							st.name = value;

						else if (tagName.compareToIgnoreCase("street") == 0)

							st.street = value;

						else if (tagName.compareToIgnoreCase("zip") == 0)

							st.zip = value;

						else if (tagName.compareToIgnoreCase("city") == 0)

							st.city = value;

						else if (tagName.compareToIgnoreCase("country") == 0)

							st.country = value;

						else if (tagName.compareToIgnoreCase("email") == 0)

							st.email = value;

						else if (tagName.compareToIgnoreCase("phone") == 0)

							st.phone = value;

						else if (tagName.compareToIgnoreCase("fax") == 0)

							st.fax = value;

						else if (tagName.compareToIgnoreCase("isActive") == 0) {

							// Only "True", in any case, marks the station active. Every other
							// value gives 0.
							if (value.compareToIgnoreCase("True") == 0) {

								st.isActive = 1;

							} else {

								st.isActive = 0;

							}

						} else if (tagName.compareToIgnoreCase("XCoordinate") == 0)

							st.latitude = ((double) Double.parseDouble(value));

						else if (tagName.compareToIgnoreCase("YCoordinate") == 0)

							st.longitude = ((double) Double.parseDouble(value));

						else if (tagName.compareToIgnoreCase("Service") == 0) {

							Service s = new Service(value);

							st.services.add(s);

						} else if (tagName.compareToIgnoreCase("Monday") == 0)

							st.openingHours.setDay(new Day(value), 0);

						else if (tagName.compareToIgnoreCase("Tuesday") == 0)

							st.openingHours.setDay(new Day(value), 1);

						else if (tagName.compareToIgnoreCase("Wednesday") == 0)

							st.openingHours.setDay(new Day(value), 2);

						else if (tagName.compareToIgnoreCase("Thursday") == 0)

							st.openingHours.setDay(new Day(value), 3);

						else if (tagName.compareToIgnoreCase("Friday") == 0)

							st.openingHours.setDay(new Day(value), 4);

						else if (tagName.compareToIgnoreCase("Saturday") == 0)

							st.openingHours.setDay(new Day(value), 5);

						else if (tagName.compareToIgnoreCase("Sunday") == 0)

							st.openingHours.setDay(new Day(value), 6);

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

}
