/*
 * Robolectric tests of the nearby-churches screen opened from Homescreen, answered by a local
 * HTTPS server that AppHost starts for each test. visit sets or leaves out the device's last known
 * network location, opens the screen, and waits until rows appear or the status message stops
 * saying Loading. names and message then read the outcome. LocationDatabase is reset per test in
 * setUp but kept across visits within a test, and the second test uses that to see when the server
 * is asked again.
 */
package com.garneria.biblemission.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garneria.lib.core.R;
import com.garneria.lib.core.location.LocationDatabase;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 20: nearby churches from the device's last known location, through the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class NearbyChurchesTest {
    private HttpsServer server;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // Dropping the singleton makes this test open LocationDatabase anew, so state from an
        // earlier test cannot answer its visits.
        LocationDatabase.instance = null;
        home = AppHost.openReader(0);
    }

    @After
    public void tearDown() {
        AppHost.stopServer(server);
    }

    /** Opens the screen from Homescreen with this last known location (null: none); waits for its answer. */
    private Activity visit(Double latitude, double longitude) {
        // When latitude is null, no location is set and longitude is ignored. Otherwise the
        // network provider is enabled and given this fix as its last known location.
        if (latitude != null) {
            LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        }
        shadowOf(home).clickMenuItem(R.id.action_churches);
        Activity churches = AppHost.follow(home);
        RecyclerView list = churches.findViewById(R.id.church_list);
        // The wait ends once rows exist or the message has left its Loading state. That covers
        // success as well as each failure message.
        AppHost.settleUntil(() -> list.getChildCount() > 0 || !message(churches).startsWith("Loading"));
        return churches;
    }

    private static String message(Activity churches) {
        return ((TextView) churches.findViewById(android.R.id.empty)).getText().toString();
    }

    /** The church names shown, from the list's name, address and distance texts. */
    private static List<String> names(Activity churches) {
        // Each row adds three texts: name, address and distance. Names therefore sit at indexes 0,
        // 3, 6 and 9; four rows give 12 texts and four names. Only rows the RecyclerView has laid
        // out are read, which is why the screen is configured tall.
        List<String> texts = AppHost.texts(churches.findViewById(R.id.church_list)), names = new ArrayList<>();
        for (int i = 0; i < texts.size(); i += 3) {
            names.add(texts.get(i));
        }
        return names;
    }

    @Test
    public void listsNearestFirstWithMilesAndPhotosAndTapOpensDirections() {
        // From this fix, the server's four churches come back nearest first.
        Activity churches = visit(51.5, -0.12);
        assertEquals(Arrays.asList("Westminster Abbey", "St Martin-in-the-Fields", "St Paul's Cathedral",
                "Southwark Cathedral"), names(churches));
        RecyclerView list = churches.findViewById(R.id.church_list);
        // The distance is shown in miles with two decimals.
        assertEquals("0.32 miles", ((TextView) list.getChildAt(0).findViewById(R.id.church_distance)).getText().toString());
        ImageView photo = list.getChildAt(0).findViewById(R.id.church_photo);
        // The photo loads after the row does, so the test waits for it.
        assertTrue(AppHost.settleUntil(() -> photo.getDrawable() != null));

        list.getChildAt(0).performClick();
        // In the directions URL, saddr is the device's fix and daddr is the tapped church.
        assertEquals("http://maps.google.com/maps?saddr=51.5,-0.12&daddr=51.499292,-0.12731",
                shadowOf(churches).getNextStartedActivity().getDataString());
    }

    @Test
    public void savedRowsServeWithin25KmAndFartherAsksTheServerAgain() {
        // The first visit asks the server and stores its rows.
        visit(51.5, -0.12);
        ProxySelector direct = ProxySelector.getDefault();
        // a proxy that nothing listens on: every request fails to connect
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
        try {
            // 0.1 degree further north is about 11 km, inside 25 km. The saved rows answer despite
            // the dead proxy, re-sorted by distance from the new point.
            assertEquals(Arrays.asList("St Paul's Cathedral", "St Martin-in-the-Fields", "Southwark Cathedral",
                    "Westminster Abbey"), names(visit(51.6, -0.12)));
            // This point is thousands of km away, so the server is asked, and the failed
            // connection shows as this message.
            assertEquals("Request Failed ! \n Check your Internet Connection", message(visit(40.75, -73.98)));
        } finally {
            ProxySelector.setDefault(direct);
        }
        // With the direct proxy back, the same far point is answered by the server.
        assertEquals(Arrays.asList("St. Patrick's Cathedral", "Trinity Church", "Riverside Church"),
                names(visit(40.75, -73.98)));
    }

    @Test
    public void noLocationAnErrorStatusAndNoChurchesSaySo() {
        // With no last known location, the screen says so but stays open; the fix simulated at the
        // end reaches it.
        Activity churches = visit(null, 0);
        assertEquals("Request Failed ! \nMake sure Location is enabled on your device and try again after sometime!",
                message(churches));
        // Latitude 95 is out of range, so the server answers with an error status, and its text
        // goes into the message.
        assertEquals("Request Failed ! \nInvalid request. Missing or invalid 'location' or 'radius' parameter.",
                message(visit(95.0, 0)));
        // Latitude 0, longitude 0 gets an empty result.
        assertEquals("No Places Found", message(visit(0.0, 0)));

        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        shadowOf(manager).simulateLocation(fix); // the first fix comes to the screen opened with none
        RecyclerView list = churches.findViewById(R.id.church_list);
        // The screen opened without a fix loads its list once the fix arrives.
        assertTrue(AppHost.settleUntil(() -> list.getChildCount() > 0));
        assertEquals("Westminster Abbey", names(churches).get(0));
    }
}
