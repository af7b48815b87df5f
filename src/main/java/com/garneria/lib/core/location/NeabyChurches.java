/*
 * Shows churches near the device, nearest first, and opens directions to a tapped one. onCreate
 * wires the list and calls setUpList, which takes the most accurate last-known fix, registers
 * network location updates and calls loadChurches. loadChurches either reuses rows saved in
 * LocationDatabase, when the saved search point in preferences lies within 25 km, or runs a Places
 * nearby search on a background thread and replaces the saved rows and search point. Both paths
 * call refreshSortedChurches, which hands a sorted list to the UI thread, and then send a result
 * code to resultHandler. resultHandler sets the empty-view text or publishes LOCATION_UPDATE on
 * EventBus, which update receives to refresh the adapter.
 */
package com.garneria.lib.core.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.garneria.lib.core.R;
import com.garneria.lib.core.common.activities.BaseActivity;
import com.garneria.lib.core.common.controller.EventBus;
import com.garneria.lib.core.customviews.EmptyRecyclerView;
import com.garneria.lib.core.globals.AppGlobals;
import com.garneria.lib.core.model.Church;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeabyChurches extends BaseActivity implements LocationListener, Observer {
    /**
     * Assigned in setUpList; onDestroy checks it for null before removing updates.
     */
    LocationManager locationManager;
    /**
     * The first location update after registering is skipped when setUpList already loads
     * results for the best last-known location.
     */
    private boolean firstFix = true;
    EmptyRecyclerView churchList;
    /**
     * Read by the background thread, the row comparator and the click listener; onLocationChanged
     * replaces it.
     */
    Location lastLocation;
    TextView emptyView;
    SharedPreferences preferences;
    /**
     * Preference key holding the last search point as "lat,lng", or null when there is none.
     */
    static String locationKey = "location";
    /**
     * The same list object is given to PlaceAdapter. It is changed only inside the runOnUiThread
     * block, where the adapter reads it.
     */
    private ArrayList<Church> churches = new ArrayList<Church>();


    private void setUpList() {
        locationManager  = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        lastLocation = findBestLastLocation();
        // Set to true only when a last-known fix exists, because loadChurches below already
        // searches from it; with no fix, the first update must start a load.
        firstFix = lastLocation != null;
        // Updates come at most every 10000 ms and only after a move of 20000 m.
        locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 10000, 20000, this);

        churches.clear();
        churchList.setAdapter(new PlaceAdapter(this,churches));
        churchList.setEmptyView(emptyView);
        // The text shown while the list has no rows; resultHandler replaces it later.
        churchList.setEmptyViewText("Loading Churches..");
        ((PlaceAdapter)churchList.getAdapter()).setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // saddr is the start point (the device) and daddr the destination (the tapped
                    // church).
                    String format = "http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s";
                    int position = churchList.getChildAdapterPosition(v);
                    // Locale.ENGLISH keeps a dot as the decimal mark, so 52.5 is not written as
                    // 52,5, which would break the coordinates in the URL.
                    String uri = String.format(Locale.ENGLISH, format, lastLocation.getLatitude(), lastLocation.getLongitude(), churches.get(position).latitude, churches.get(position).longitude);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                } catch(Exception e){
                    Toast.makeText(NeabyChurches.this,"No Supported application to open Location. Please install Google Maps to continue.",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Registered before loading starts, so the LOCATION_UPDATE sent after results arrive is
        // received.
        EventBus.getInstance().addObserver(this);
        loadChurches();

    }

    /**
     * Needs lastLocation and preferences. Work runs on loadThread, and results reach the UI
     * through resultHandler.
     */
    private void loadChurches() {
        // With no location, an error is shown and the saved search point is removed, so the next
        // load that does have a location goes to the network.
        if(lastLocation != null) {
            ((PlaceAdapter)churchList.getAdapter()).setLocation(lastLocation);
            // Saved results near the current location are reused instead of querying again
            if (!isLocationStale() && useCache) {
                // The snackbar is only a notice; the saved rows load whether or not a network is
                // present.
                if (!isNetworkAvailable(this)) {
                    Snackbar.make(findViewById(R.id.root_layout),
                            Html.fromHtml("<FONT color='#00FFFF'><b>No Internet Connection! </b></FONT>Loading Recently Saved Locations."),
                            Snackbar.LENGTH_SHORT).show();
                }
                // Runs on its own thread because loadCachedChurches reads SQLite.
                loadThread = new Thread() {
                    @Override
                    public void run() {
                        loadCachedChurches();
                    }
                };
            } else {
                loadThread = new Thread() {
                    public void run() {
                        BufferedReader in = null;
                        StringBuilder readBuilder;
                        try {
                            // radius is in metres (50 km); the coordinates are appended with
                            // Double's default text form.
                            URL url = new URL(getString(R.string.places_url) + "nearbysearch/json?location="+lastLocation.getLatitude()+","+ lastLocation.getLongitude() +"&radius=50000&types=church&key=YOUR_API_KEY");
                            URLConnection con = url.openConnection();
                            in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                            readBuilder = new StringBuilder();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Code 1 means the connection or stream could not be opened.
                            sendResultMessage(1, e.toString());
                            return;
                        }
                        try {
                            int read;
                            // The reader returns one UTF-16 char per call, and -1 at the end of
                            // the stream.
                            while ((read = in.read()) != -1)
                                readBuilder.append((char) read);
                            String result = readBuilder.toString();
                            // The list is refreshed before the success message, so resultHandler sees
                            // the new entries.
                            parseAndSaveResults(result);
                            sendResultMessage(0, result);
                        } catch (Exception e){
                            // Bad JSON, a non-OK status and any other failure all become code 2
                            // with the exception's message.
                            sendResultMessage(2, e.getMessage());
                        } finally {
                            // in is not null here, because the first try block returns if opening
                            // fails.
                            try { in.close(); } catch (IOException ignored) { }
                        }
                    }
                };
            }
            // Each call replaces loadThread with a new thread; a thread started earlier keeps
            // running.
            loadThread.start();
        } else {
            sendResultMessage(2,"Make sure Location is enabled on your device and try again after sometime!");
            // commit writes to disk synchronously before returning.
            preferences.edit().putString(locationKey,null).commit();
            }
    }

    /**
     * Among the enabled providers, picks the last-known fix with the smallest accuracy radius; for
     * example, a 12 m GPS fix beats a 40 m network fix. Returns null if no provider has a fix.
     */
    private Location findBestLastLocation() {
        Location bestLocation = null;
        List<String> matchingProviders = locationManager.getProviders(true);
        for(String provider: matchingProviders){
            Location loc = locationManager.getLastKnownLocation(provider);
            if(loc != null) {
                if (bestLocation == null || loc.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = loc;
                }
            }
        }
        return bestLocation;
    }

    private boolean isLocationStale() {
        // No saved point counts as stale, which forces a network search.
        if(preferences.getString(locationKey,null)==null){
            return true;
        }
        Location savedLocation = new Location("");
        // The saved value has the form "lat,lng", for example "40.1,-3.2"; part 0 is the latitude
        // and part 1 the longitude.
        savedLocation.setLatitude(Double.valueOf(preferences.getString(locationKey,null).split(",")[0]));
        savedLocation.setLongitude(Double.valueOf(preferences.getString(locationKey,null).split(",")[1]));
        float distance = lastLocation.distanceTo(savedLocation);
        // distanceTo gives metres, so a move of 30 km (30000) counts as stale and 10 km does not.
        return distance > 25000; // 25 km
    }

    /**
     * Runs on loadThread. Any failure reaches the caller as a plain Exception carrying a message.
     */
    private void parseAndSaveResults(String result) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A response without a "results" array throws here, before the table is cleared.
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            // The table is emptied before the status check, so a non-OK response leaves no saved
            // rows. ZERO_RESULTS is a search that found nothing, not an error.
            LocationDatabase.getInstance(this).clearChurches();
            if(!jsonObject.getString("status").equals("OK") && !jsonObject.getString("status").equals("ZERO_RESULTS")){
               // A response with no error_message makes getString throw a JSONException, which the
               // catch below also turns into an Exception.
               throw new Exception(jsonObject.getString("error_message"));
            }
            for(int i = 0; i< jsonArray.length(); i++ ){
                Church church = new Church();
                JSONObject place = jsonArray.getJSONObject(i);
                church.placeId = place.getString("place_id")+"";
                // Coordinates are stored as the text of a double, and refreshSortedChurches and
                // PlaceAdapter parse them back.
                church.latitude = place.getJSONObject("geometry").getJSONObject("location").getDouble("lat")+"";
                church.longitude = place.getJSONObject("geometry").getJSONObject("location").getDouble("lng")+"";
                church.name = place.getString("name");
                // Only the first photo is used; without photos the photo fields keep the values of
                // a new Church.
                if(place.has("photos")) {
                    church.photoHeight= place.getJSONArray("photos").getJSONObject(0).getInt("height");
                    church.photoWidth = place.getJSONArray("photos").getJSONObject(0).getInt("width");
                    church.photoReference = place.getJSONArray("photos").getJSONObject(0).getString("photo_reference");
                }
                if(place.has("rating")) {
                    church.rating = place.getDouble("rating") + "";
                } else {
                    // An empty string marks a place with no rating.
                    church.rating ="";
                }
                church.address = place.getString("vicinity");
                // Each insert opens and closes the database on its own.
                LocationDatabase.getInstance(this).insertChurch(church);
            }
            // Once results are saved, the next load may reuse them.
            useCache = true;
            // The saved point is the location this search was made from, which isLocationStale
            // later measures against.
            preferences.edit().putString(locationKey,lastLocation.getLatitude() + ","+lastLocation.getLongitude()).commit();
            // The sorted list is posted to the UI thread before the caller sends code 0.
            refreshSortedChurches();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
    }
    /**
     * Reloads all rows and sorts them nearest first; the shown list takes them on the UI thread,
     * before a result message sent after this. Returns the row count.
     */
    private int refreshSortedChurches(){
        // Rows come in table order; the sort below puts them nearest first.
        final List<Church> sorted = LocationDatabase.getInstance(this).getAllChurches();
        Collections.sort(sorted, new Comparator<Church>() {
            @Override
            public int compare(Church o1, Church o2) {
                Location loc1 = new Location("point A");
                loc1.setLatitude(Double.valueOf(o1.latitude));
                loc1.setLongitude(Double.valueOf(o1.longitude));
                Location loc2 = new Location("point B");
                loc2.setLatitude(Double.valueOf(o2.latitude));
                loc2.setLongitude(Double.valueOf(o2.longitude));
                // The metre difference is truncated to int, so distances less than 1 m apart
                // compare equal; for example, 1500.7 minus 1500.2 gives 0.
                return (int) (lastLocation.distanceTo(loc1) - lastLocation.distanceTo(loc2));
            }
        });
        // The shown list changes only here, on the UI thread, followed by notifyDataSetChanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                churches.clear();
                churches.addAll(sorted);
                churchList.getAdapter().notifyDataSetChanged();
            }
        });
        // The count of rows read, which is available before the UI thread has applied them.
        return sorted.size();
    }


    /**
     * Runs on loadThread. An empty table turns off the cache and calls loadChurches again, which
     * starts a network search on a new thread; otherwise it reports success with no response text.
     */
    public void loadCachedChurches() {
        int loadedCount = refreshSortedChurches();
        if (loadedCount == 0) {
            useCache = false;
            loadChurches();
        } else {
            sendResultMessage(0, "");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_churches);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        churchList = (EmptyRecyclerView) findViewById(R.id.church_list);
        emptyView = (TextView) findViewById(android.R.id.empty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        churchList.setLayoutManager(layoutManager);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // setUpList needs churchList, emptyView and preferences, so it must run after they are
        // assigned.
        setUpList();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(locationManager != null) {
            // Stops location callbacks to this activity once it is destroyed.
            locationManager.removeUpdates(this);
        }
        EventBus.getInstance().deleteObserver(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The new fix is stored even when the load is skipped, so taps and sorting use it.
        lastLocation = location;
        if(firstFix) {
            firstFix = false;
            return;
        }

        // Each later update reloads; saved rows are reused while the fix stays within 25 km of the
        // saved point.
        loadChurches();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private Thread loadThread;
    /**
     * Starts as true. loadCachedChurches sets it to false when the table is empty, and
     * parseAndSaveResults sets it back to true.
     */
    private boolean useCache = true;
    public boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // getActiveNetworkInfo returns null when there is no active network.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Posts to resultHandler, so the result is handled on the thread that created the activity.
     */
    public void sendResultMessage(int code,String resultString){
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message resultMsg = Message.obtain();
        resultMsg.what = code;
        Bundle bundle = new Bundle();
        // The "output" key is what case 2 of resultHandler reads.
        bundle.putString("output",resultString);
        resultMsg.setData(bundle);
        resultHandler.sendMessage(resultMsg);
    }

    // 0: success, 1: connection failed, 2: error with message
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The list update was posted before this message, so by now churches holds the
                    // new rows.
                    if(churches.isEmpty()){
                        churchList.setEmptyViewText("No Places Found");
                    }
                    // Observers, this activity included, refresh their views in update.
                    EventBus.getInstance().publish(AppGlobals.EventType.LOCATION_UPDATE);
                    break;
                case 1:
                    churchList.setEmptyViewText("Request Failed ! \n Check your Internet Connection");
                    break;
                case 2:
                    churchList.setEmptyViewText("Request Failed ! \n" +msg.getData().getString("output"));
                    break;
            }
        }
    };
    @Override
    public void update(Observable o, Object arg) {
        // The cast assumes every EventBus argument is an EventType; any other type throws a
        // ClassCastException here.
        AppGlobals.EventType eventType = (AppGlobals.EventType) arg;
        switch (eventType){
            case LOCATION_UPDATE:
                churchList.getAdapter().notifyDataSetChanged();
                break;
        }
    }
}
