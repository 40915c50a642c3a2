/*
 * Robolectric tests of the strings that MyHelper.nativeCallGetString returns for numbered queries.
 * They cover a key-value store, device and app facts, storage folders, network state, a lasting
 * device id and the seconds since the last interstitial. Each test calls query with a code and a
 * parameter, sometimes after setting state through Robolectric shadows or MyHelper fields, and
 * compares the returned string.
 */
package com.lantarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.lanlevo.frozenprincesscoloringshow.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class QueriesTest extends AppTest {
    /**
     * Thin wrapper so each assert reads as a code plus its parameter.
     */
    private static String query(int what, String param) {
        return MyHelper.nativeCallGetString(what, param);
    }

    @Test
    public void keyValueStoreKeepsDollarKeysInThePreferences() {
        // Writes take key=value. A key written with a leading $ is read back without it, and the
        // entry with an empty key leaves nothing readable, so reading "" gives "".
        query(112, "level=3");
        query(112, "$coins=50");
        query(112, "=ignored");
        assertEquals("3", query(106, "level"));
        assertEquals("50", query(106, "coins"));
        assertEquals("", query(106, ""));

        // After this call the plain key reads empty but the $-written key still reads 50, so only
        // the dollar entries survive it.
        query(113, "");
        assertEquals("", query(106, "level"));
        assertEquals("50", query(106, "coins"));

        // Removing by the bare name, without the $, also clears the $-written entry.
        query(114, "coins");
        assertEquals("", query(106, "coins"));
    }

    @Test
    public void deviceAndAppAnswers() {
        assertEquals("1.0", query(18, ""));
        assertEquals(Build.MODEL, query(26, ""));
        assertEquals("Android", query(33, ""));
        assertEquals("35", query(72, ""));
        assertEquals("com.lanlevo.frozenprincesscoloringshow", query(73, ""));
        assertEquals("" + activity.getResources().getDisplayMetrics().density, query(127, ""));
        // The answer is the full screen size written as {x,y}.
        assertEquals("{" + MyHelper.getScreenFullsize().x + "," + MyHelper.getScreenFullsize().y + "}", query(130, ""));
    }

    @Test
    public void pathsAreMadeAsFolders() {
        // The album folder is the parameter's name under the public Pictures directory.
        String album = query(5, "Princess");
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Princess", album);
        assertEquals(activity.getCacheDir() + "/tmp/", query(40, ""));
        assertEquals(activity.getCacheDir() + "/pages", query(44, "pages"));
        assertEquals(MyHelper.getWriteablePath() + "ColoringShow", query(116, "ColoringShow"));
        // Once external storage reads as mounted, the same query answers under the external
        // storage root instead of the writable path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory() + "/ColoringShow", query(116, "ColoringShow"));
        // Every path, including the writable-path folder answered before storage was mounted, must
        // exist as a directory, so these queries create the folders and do not only name them.
        for (String path : new String[] {album, query(40, ""), query(44, "pages"), query(116, "ColoringShow"), MyHelper.getWriteablePath() + "ColoringShow"}) {
            assertTrue(path, new File(path).isDirectory());
        }
    }

    @Test
    public void networkAndWifi() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network answers Y to the first network query but N to the second;
        // only the wifi network below turns the second to Y.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("Y", query(64, ""));
        assertEquals("N", query(104, ""));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("Y", query(104, ""));
        // With no active network both queries answer N.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("N", query(64, ""));
        assertEquals("N", query(104, ""));
    }

    @Test
    public void deviceIdIsOneUuidThatStays() throws Exception {
        String id = query(67, "");
        // UUID.fromString throws on a malformed string, so this line fails the test unless the id
        // is a real UUID.
        UUID.fromString(id);
        assertEquals(id, query(110, ""));
        relaunch();
        assertEquals(id, query(67, ""));

        // Overwrites the uuid file in the SD card folder with text that is not a UUID. After a
        // relaunch the id must still be the same one.
        FileOutputStream out = new FileOutputStream(new File(MyHelper.getSDCardPath("ColoringShow"), "uuid"));
        out.write("not a uuid at all".getBytes());
        out.close();
        relaunch();
        assertEquals(id, query(67, ""));
    }

    @Test
    public void secondsSinceTheLastInterstitial() {
        // With no interstitial shown yet the answer is 99999.
        assertEquals("99999", query(109, ""));
        MyHelper.setInterstitialShownTime();
        assertEquals("0", query(109, ""));
        // Moving the last-shown time back by 12500 ms gives 12, so the seconds are whole numbers
        // rounded down (12.5 becomes 12).
        MyHelper.interstitialLastShownTime -= 12500L;
        assertEquals("12", query(109, ""));
    }
}
