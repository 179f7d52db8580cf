/*
 * Shows a guest's recent positions as markers on an AMap map, each labelled with a time and a
 * street address. onCreateView builds the map view once and keeps it for later view re-creations,
 * sets up the geocoder and server access, and starts loadData. The lifecycle overrides pass each
 * event on to the MapView. loadData's callback sorts the positions into now, day and night lists
 * and schedules a reverse-geocode request for the first entry of each list. Each reply reaches
 * onRegeocodeSearched, which stores the address and rebuilds every marker through setMarkers. The
 * three lists and addressMap are shared by the network callback, the worker threads and the
 * geocoder callback.
 */
package com.torvero.youke_android_client.ui.d;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.rennevan.applib.util.DateUtil;
import com.torvero.framework.base.LogOut;
import com.torvero.framework.dao.ServerDao;
import com.torvero.framework.dao.ServerDaoImpl;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.ClientDataInfo;
import com.torvero.youke_android_client.model.ClientLocationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class D1_MapViewFragment extends Fragment implements GeocodeSearch.OnGeocodeSearchListener {
	private View mapLayout;
	private MapView mapView;
	private BaseActivity baseActivity;
	private AMap aMap;
	private static MapFragment fragment = null;

	private String uid = "";
	private ServerDao serverDao;
	/**
	 * Holds the full list from the last successful load. Each load replaces it rather than adding
	 * to it.
	 */
	private List<ClientLocationInfo> mData = new ArrayList<ClientLocationInfo>();

	/**
	 * Holds every formatted address received, in arrival order. Only logging reads it.
	 */
	private List<String> addresses = new ArrayList<String>();
	/**
	 * Bound to the looper of the thread that constructs the fragment. It only delays the three
	 * geocode requests.
	 */
	private Handler mHandler=new Handler();
	private ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
	/**
	 * The last marker added for each group. setMarkers centres the camera on the first one that is
	 * set, checking now, then day, then night.
	 */
	private Marker markerNow;
	private Marker markerDay;
	private Marker markerNight;
	/**
	 * locNow takes entries of type "n", locDay takes type "h" with day "d", and locNight takes
	 * type "h" with day "n". Only the first entry of each list is drawn.
	 */
	private List<ClientLocationInfo> locNow=new ArrayList<ClientLocationInfo>();
	private List<ClientLocationInfo> locDay=new ArrayList<ClientLocationInfo>();

	private List<ClientLocationInfo> locNight=new ArrayList<ClientLocationInfo>();

	private GeocodeSearch geocoderSearch;

	/**
	 * Maps the keys "now", "day" and "noon" to addresses. onRegeocodeSearched fills it and
	 * setMarkers reads it. A missing key gives a null snippet.
	 */
	private HashMap<String, String> addressMap=new HashMap<String,String>();
	
	/**
	 * Returns one shared MapFragment, created on the first call and handed out on every later
	 * call. The null test is repeated inside the lock so that two threads passing the first test
	 * together still create only one instance.
	 */
	public static MapFragment newInstance() {
		if (fragment == null) {
			synchronized (MapFragment.class) {
				if (fragment == null) {
					fragment = new MapFragment();
				}
			}
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept across view re-creation, so the map and its state persist.
		// On later calls the layout is detached from its old parent, because a view that still has
		// a parent cannot be added to a new container.
		if (mapLayout == null) {
			Log.i("sys", "MF onCreateView() null");
			mapLayout = inflater.inflate(R.layout.fragment_d1_map, null);
			mapView = (MapView) mapLayout.findViewById(R.id.map);
			mapView.onCreate(savedInstanceState);
			if (aMap == null) {
				aMap = mapView.getMap();
			}
		} else if (mapLayout.getParent() != null) {
			((ViewGroup) mapLayout.getParent()).removeView(mapLayout);
		}
		// These steps run on every onCreateView. Each view re-creation therefore makes a new
		// geocoder and fetches the data again.
		geocoderSearch = new GeocodeSearch(getActivity());
		geocoderSearch.setOnGeocodeSearchListener(this);
		serverDao = new ServerDaoImpl(getActivity()); 
		baseActivity = (BaseActivity) getActivity();
		// The guest id comes from the "uid" extra of the hosting activity's intent and is sent by
		// loadData.
		uid = getActivity().getIntent().getStringExtra("uid"); 
		loadData();



		// The window shows the title (the time) above the snippet (the address). A marker whose
		// address has not arrived yet shows "null" on the second line, because string
		// concatenation turns null into that text.
		aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				View infoWindow = getActivity().getLayoutInflater()
						.inflate(R.layout.custom_info_window, null);
				TextView title = ((TextView) infoWindow
						.findViewById(R.id.title));
				title.setText(marker.getTitle() + "\n" + marker.getSnippet());
				return infoWindow;
			}

			@Override
			public View getInfoContents(Marker marker) {
				View infoContents = getActivity().getLayoutInflater().inflate(
						R.layout.custom_info_window, null);
				TextView title = ((TextView) infoContents
						.findViewById(R.id.title));
				title.setText(marker.getTitle());
				return infoContents;
			}
		});
		// Clicking a marker toggles its info window.
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				if (marker.isInfoWindowShown()) {
					marker.hideInfoWindow();
				} else {
					marker.showInfoWindow();
				}
				Log.e("norvotor", "snippet:" + marker.getSnippet());
				// Handled here: the default behaviour would show the window again.
				return true;
			}
		});
		return mapLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onResume() {
		Log.i("sys", "mf onResume");
		super.onResume();
		// The map is hidden while paused and made visible again before mapView.onResume.
		mapView.setVisibility(View.VISIBLE);
		mapView.onResume();
	}

	@Override
	public void onPause() {
		Log.i("sys", "mf onPause");
		super.onPause();
		mapView.setVisibility(View.INVISIBLE);
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i("sys", "mf onSaveInstanceState");
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		Log.i("sys", "mf onDestroy");
		super.onDestroy();
		mapView.onDestroy();
	}

	public static final int POSITION = 0;



	/**
	 * Places the marker at info's position. lat and lng are strings, so a non-numeric value throws
	 * NumberFormatException. The icon depends on the entry: type "n" gets now, type "h" with day
	 * "d" gets sun, and "h" with day "n" gets moon. Any other combination keeps the default icon.
	 * The method returns null only for null info.
	 */
	public MarkerOptions setMarker(ClientLocationInfo info) {
		if (info == null) {
			LogOut.d("经纬度", "ClientLocationInfo=null");
			return null;
		}
		LogOut.d("经纬度", "longitude=" + info.lng + ",latitude=" + info.lat);
		LatLng latlngStart = new LatLng(Double.parseDouble(info.lat),
				Double.parseDouble(info.lng));
		MarkerOptions optStart = new MarkerOptions();
		optStart.position(latlngStart);
		if ("n".equals(info.type)) {
			optStart.icon(BitmapDescriptorFactory.fromResource(R.drawable.now));
		} else if ("h".equals(info.type)) {
			if ("d".equals(info.day)) {
				optStart.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.sun));
			} else if ("n".equals(info.day)) {
				optStart.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.moon));
			}
		}
		return optStart;
	}

	/**
	 * Fetches the guest's positions and sorts them into three lists. Only the first entry of each
	 * list is reverse-geocoded. The requests are staggered at 500, 1000 and 1500 ms, so they go
	 * out in the order now, day, night. onRegeocodeSearched gives each address to the group whose
	 * position was asked, whatever order the results arrive in.
	 */
	private void loadData() {
		// Sends uid, the current time in milliseconds as a string, and the comid and loginname
		// from the activity's XMPP info.
		serverDao.doGuestPosition(uid, System.currentTimeMillis() + "",
				baseActivity.getXmppInfo().comid,baseActivity.getXmppInfo().loginname, new RequestCallBack<ClientDataInfo>() { 

					@Override
					public void start() {
					}

					@Override
					public void finish(NetResponse<ClientDataInfo> result) {
						// Only a successful response that carries content is processed. Anything
						// else leaves the map and the lists unchanged.
						if (result != null && result.content != null &&result.netMsg !=null && result.netMsg.success) {
							try {
								// An empty list prints as "[]", so this test passes for it too;
								// the loop then adds nothing. A null mapdata throws here and is
								// logged by the outer catch.
								if (!TextUtils.isEmpty(result.content.mapdata.toString())) {
									mData = result.content.mapdata;
									locNow.clear();
									locDay.clear();
									locNight.clear();
									// Entries that fit none of the three groups are dropped.
									for (int i = 0; i < mData.size(); i++) {
										ClientLocationInfo clientLocationInfo=mData.get(i);
										
										
										if("n".equals(clientLocationInfo.type)){
											locNow.add(clientLocationInfo);
										}else if("h".equals(clientLocationInfo.type)){
											if("d".equals(clientLocationInfo.day)){
												locDay.add(clientLocationInfo);
												
											}else if("n".equals(clientLocationInfo.day)){
												locNight.add(clientLocationInfo);
											}
										}
									}
									
									if (locNow!=null&&locNow.size()>0) {
										
										// After 500 ms the Runnable runs on the handler's thread
										// and starts a new thread to issue the request. A parse
										// failure is swallowed, so no request goes out for that
										// group. If every group fails, onRegeocodeSearched never
										// runs and no marker is drawn.
										mHandler.postDelayed(new Runnable() {
											public void run() { 
											
												new Thread(){
													public void run() {
														   try{    
											    			
													    		getAddress(new LatLonPoint(Double.parseDouble(locNow.get(0).lat), Double.parseDouble(locNow.get(0).lng)));

											    			}catch(Exception e){

											    			}
											    			count=1;
													};
												}.start();
											
												
												
											}
										}, 500);
										
									}
									if (locDay!=null&&locDay.size()>0) {
										mHandler.postDelayed(new Runnable() {
											public void run() {	
											new Thread(){
												public void run() {
										    				Log.e("norvotor", "locDay:"
										    						+ locDay.get(0).lat);
										    		   try{		

										    			getAddress(new LatLonPoint(Double.parseDouble(locDay.get(0).lat), Double.parseDouble(locDay.get(0).lng)));										    		
										    		   }catch(Exception e){

										    			}
										    			count=2;
												};
											}.start();
												
												 
											}
										}, 1000);
									}
									if (locNight!=null&&locNight.size()>0) {
										mHandler.postDelayed(new Runnable() {
											public void run() {
												
												new Thread(){
													public void run() {
										    		
											    		try{    
											    			
											    			getAddress(new LatLonPoint(Double.parseDouble(locNight.get(0).lat), Double.parseDouble(locNight.get(0).lng)));

											    		}catch(Exception e){

											    		}
												    		count=3;
												}
												}.start();
											}
										}, 1500);
									}

								}
							} catch (Exception e) {
								// Catches null and parse errors anywhere in the sorting and
								// scheduling block above.
								Log.e("norvotor", "mapdata", e);
							}
						}
					}
				});
	}
	
	/**
	 * Called after each geocode result, so it runs up to three times. Each run replaces the markers
	 * with one for every non-empty list, using whatever addresses have arrived so far.
	 */
	private synchronized void setMarkers() {
			// Clearing first means each run redraws the markers instead of stacking duplicates.
			aMap.clear();
		
			if (locNow.size() > 0) {
				MarkerOptions opt = setMarker(locNow.get(0));
				if (opt != null) {
					if (!TextUtils.isEmpty(locNow.get(0).postime)) {
						// postime is parsed as a long and passed through
						// DateUtil.timestampToMillisecond before it is formatted. A non-numeric
						// postime throws NumberFormatException.
						String timeString = DateUtil
								.millisecondTodateStr(
										DateUtil.timestampToMillisecond(Long
												.parseLong(locNow.get(0).postime)),
										"yyyy年MM月dd日 HH时mm分");
						opt.title(timeString);
					}
					if (!TextUtils.isEmpty(locNow.get(0).lat)) {
						// The snippet stays null until the "now" address has arrived.
						opt.snippet(addressMap.get("now"));
					}
					// addresses has at least one entry here, because setMarkers is only called
					// right after onRegeocodeSearched adds one.
					Log.e("norvotor", "address:" + addresses.get(0));
					markerNow = aMap.addMarker(opt);
				}
			}
			if (locDay.size() > 0) {
				MarkerOptions opt = setMarker(locDay.get(0));
				if (opt != null) {
					if (!TextUtils.isEmpty(locDay.get(0).postime)) {
						String timeString = DateUtil
								.millisecondTodateStr(
										DateUtil.timestampToMillisecond(Long
												.parseLong(locDay.get(0).postime)),
										"yyyy年MM月dd日 HH时mm分");
						opt.title(timeString);
					}
					if (!TextUtils.isEmpty(locDay.get(0).lat)) {
						opt.snippet(addressMap.get("day"));
					}
					// the second address may not have arrived yet
					Log.e("norvotor", "address:" + (addresses.size() > 1 ? addresses.get(1) : null));
					markerDay = aMap.addMarker(opt);
				}
			}
			if (locNight.size() > 0) {
				MarkerOptions opt = setMarker(locNight.get(0));
				if (opt != null) {
					// As in the other two groups, an empty postime leaves the marker without a time.
					String timeString = TextUtils.isEmpty(locNight.get(0).postime) ? null : DateUtil.millisecondTodateStr(
							DateUtil.timestampToMillisecond(Long
									.parseLong(locNight.get(0).postime)),
							"yyyy年MM月dd日 HH时mm分");
					if (!TextUtils.isEmpty(locNight.get(0).lat)) {
						opt.title(timeString);
						opt.snippet(addressMap.get("noon"));
					}
					markerNight = aMap.addMarker(opt);
				}
			}

			aMap.addMarkers(markerOptions, true);

			if (markerNow != null) {
				aMap.moveCamera(CameraUpdateFactory
						.changeLatLng(markerNow.getPosition()));
			} else if (markerDay != null) {
				aMap.moveCamera(CameraUpdateFactory
						.changeLatLng(markerDay.getPosition()));
			} else if (markerNight != null) {
				aMap.moveCamera(CameraUpdateFactory
						.changeLatLng(markerNight.getPosition()));
			}
			// Zoom level 14 is applied after centring, on every run.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
	}
	static int count=0;
	 public void getAddress(LatLonPoint latLonPoint) {
		 // Asks for the address within a radius of 200 around the point, using the "autonavi"
		 // coordinate type. The answer arrives asynchronously in onRegeocodeSearched.
		 RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
					"autonavi");
			geocoderSearch.getFromLocationAsyn(query);

	 }
	
	

	/**
	 * Only reverse geocoding is requested, so this callback has nothing to do.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}
	/**
	 * The position that was asked decides the key: the address of the first "now" position is
	 * stored as "now", the first day one as "day" and the first night one as "night" (key "noon").
	 * A failed search (no result) changes nothing.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (result == null || result.getRegeocodeAddress() == null) {
			return;
		}
		Log.e("norvotor", result.getRegeocodeAddress().getFormatAddress());
		addresses.add(result.getRegeocodeAddress().getFormatAddress());
		Log.e("norvotor", "count:"+count);
		// The result is matched by the point carried in its query, not by the order in which
		// results arrive.
		LatLonPoint point = result.getRegeocodeQuery().getPoint();
		// These tests are separate ifs rather than else-ifs. If two groups share the same first
		// position, one result fills both keys.
		if (isAt(locNow, point)) {
			addressMap.put("now", result.getRegeocodeAddress().getFormatAddress());
		}
		if (isAt(locDay, point)) {
			addressMap.put("day", result.getRegeocodeAddress().getFormatAddress());
		}
		if (isAt(locNight, point)) {
			addressMap.put("noon", result.getRegeocodeAddress().getFormatAddress());
		}
		
		setMarkers();
				

	}

	/** Whether point is the position asked for this group, its first entry. */
	private static boolean isAt(List<ClientLocationInfo> loc, LatLonPoint point) {
		// Compares exactly, using the same parsing of lat and lng that built the query point in
		// loadData.
		return loc.size() > 0 && Double.parseDouble(loc.get(0).lat) == point.getLatitude()
				&& Double.parseDouble(loc.get(0).lng) == point.getLongitude();
	}


	
}
