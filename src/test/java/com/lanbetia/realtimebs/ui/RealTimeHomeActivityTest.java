/*
 * Covers the real-time bus home screen against the stub servers. Searching lists one city's lines
 * and stations and opens a chosen station. A location fix either shows the distance to a saved
 * station or, when it falls outside the city, raises a dialog. setUp seeds two 铜仁市 stations on one
 * line plus a 贵阳市 station, which makes the city filtering visible. The static Apis coordinates are
 * saved per test and restored in tearDown. Idling the main looper and waitForItems let posted work
 * and server replies land before any view is read.
 */
package com.lanbetia.realtimebs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lanbetia.realtimebs.R;
import com.lanbetia.realtimebs.api.Apis;
import com.lanbetia.realtimebs.bean.StationBean;
import com.lanbetia.realtimebs.db.XutilsDataDao;
import com.lanbetia.realtimebs.utils.LocationClientUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class RealTimeHomeActivityTest {

    /**
     * JUnit creates a new instance for each test, so these fields hold the Apis values present
     * before each test runs.
     */
    private final double defaultLatitude = Apis.latitude;
    private final double defaultLongitude = Apis.longitude;

    @Before
    public void setUp() throws Exception {
        // the stand-in servers listen on fixed ports: wait while another test JVM holds them
        for (int i = 0; ; i++) {
            try {
                StubServers.start();
                break;
            } catch (BindException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(5000);
            }
        }
        // Rows left by earlier tests would change the lists asserted below.
        StubServers.store().clear();
        station("铜仁市", "s1", "铜仁火车站", 27.7300, 109.2000);
        station("铜仁市", "s2", "万山广场", 27.5190, 109.2130);
        // This station's city differs from the searched one, so it must never appear in the search
        // results.
        station("贵阳市", "s3", "贵阳火车站", 26.5500, 106.7000);
        StubServers.store().add("busLines", new JSONObject().put("city", "铜仁市").put("lineid", "L1")
                .put("linename", "1路").put("start", "铜仁火车站").put("end", "万山广场")
                .put("stations", new JSONArray().put("s1").put("s2")));
    }

    @After
    public void tearDown() {
        Apis.latitude = defaultLatitude;
        Apis.longitude = defaultLongitude;
    }

    private static void station(String city, String id, String name, double lat, double lng) throws Exception {
        StubServers.store().add("busStations", new JSONObject().put("city", city).put("stationid", id)
                .put("stationname", name).put("latitude", lat).put("longitude", lng));
    }

    @Test
    public void searchListsTheCitysLinesAndStationsAndFindsOne() throws Exception {
        // The city extra selects whose lines and stations the search shows.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RealTimeHomeActivity.class).putExtra("city", "铜仁市");
        RealTimeHomeActivity home = Robolectric.buildActivity(RealTimeHomeActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.searchLayout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchAcitity.class.getName(), next.getComponent().getClassName());
        SearchAcitity search = Robolectric.buildActivity(SearchAcitity.class, next).setup().get();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.searchList);

        waitForItems(list);
        // With no query, the expected order is the line first and then its two stations as they
        // were seeded.
        assertEquals(names("1路", "铜仁火车站", "万山广场"), names(list));

        ((EditText) search.findViewById(R.id.searchEdit)).setText("万山");
        search.findViewById(R.id.searchBtn).performClick();
        waitForItems(list, 1);
        assertEquals(names("万山广场"), names(list));

        // The view holder exists because names() laid the list out just before this.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(StationActivity.class.getName(), opened.getComponent().getClassName());
        // The click passes the station as a serializable extra and carries the searched city
        // along.
        assertEquals("s2", ((StationBean) opened.getSerializableExtra("station")).getStationid());
        assertEquals("铜仁市", opened.getStringExtra("city"));
    }

    @Test
    public void aFixInTongrenGivesTheDistanceToTheSavedStationAndOneElsewhereWarns() throws Exception {
        // The saved station sits exactly where the first fix lands, so the distance shown is
        // 0.0km.
        StationBean saved = new StationBean();
        saved.setStationid("s1");
        saved.setStationname("铜仁火车站");
        saved.setLatitude(27.7300);
        saved.setLongitude(109.2000);
        saved.setStationnum("1");
        saved.setLinestr("1路");
        XutilsDataDao.getInstance(RuntimeEnvironment.getApplication()).save(saved);
        // granted: no permission tips dialog, so an out-of-area fix can show its own
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);

        RealTimeHomeActivity home = Robolectric.buildActivity(RealTimeHomeActivity.class).setup().get();
        // The fix is handed straight to the shared location listener, taking the place of a real
        // location update.
        LocationClientUtils.getLocationIns().onReceiveLocation(fix("铜仁市", 27.7300, 109.2000));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("0.0km", ((TextView) home.findViewById(R.id.jl_text1)).getText().toString());
        assertEquals("铜仁火车站", ((TextView) home.findViewById(R.id.stationname)).getText().toString());
        assertEquals("1路", ((TextView) home.findViewById(R.id.lux_all)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // A second home screen is set up to receive the out-of-area fix.
        Robolectric.buildActivity(RealTimeHomeActivity.class).setup();
        LocationClientUtils.getLocationIns().onReceiveLocation(fix("贵阳市", 26.5500, 106.7000));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The 贵阳市 fix must not move Apis, which still holds the 铜仁市 fix's coordinates.
        assertEquals(27.7300, Apis.latitude, 1e-9);
        assertEquals(109.2000, Apis.longitude, 1e-9);
    }

    private static BDLocation fix(String city, double lat, double lng) {
        BDLocation location = new BDLocation();
        // Every fix is marked as a GPS location.
        location.setLocType(BDLocation.TypeGpsLocation);
        location.setCity(city);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /**
     * Returns an ArrayList, so assertEquals compares it element by element with the list from
     * names(list).
     */
    private static List<String> names(String... names) {
        List<String> list = new ArrayList<>();
        for (String n : names) {
            list.add(n);
        }
        return list;
    }

    private static List<String> names(RecyclerView list) {
        // Without a measure and layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition returns null; a 1080 by 1920 pass binds every row of
        // these short lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.itemName)).getText().toString());
        }
        return names;
    }

    private static void waitForItems(RecyclerView list) throws Exception {
        waitForItems(list, -1);
    }

    /** Runs the main looper until the list has items (or exactly count items when count >= 0). */
    private static void waitForItems(RecyclerView list, int count) throws Exception {
        // A 20-second deadline, polled every 20 ms, keeps a missing server reply from hanging the
        // test.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            int n = list.getAdapter().getItemCount();
            // Example: with count -1 it returns at the first non-empty list; with count 1 it waits
            // for exactly one item, so a list that has not shrunk yet keeps it waiting.
            if (count < 0 ? n > 0 : n == count) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the list, it has " + n);
            }
            Thread.sleep(20);
        }
    }
}
