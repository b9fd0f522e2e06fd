/*
 * Drives the Firebase plugins through their Lua modules on a running game, and checks the Firebase
 * apps set up at start. serverParameters writes remote config values into a temporary file, points
 * the firebase.remoteconfig system property at it, and the property is cleared after each test.
 * Storage calls report to Lua callbacks that keep their arguments in globals, and values reads
 * those back as lists.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.love2d.android.GameTest;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseTest extends GameTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The text is written as UTF-8 to a new file in the rule's folder, and the system property is
     * set to that file's path.
     */
    private void serverParameters(String properties) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), properties.getBytes("UTF-8"));
        System.setProperty("firebase.remoteconfig", file.getPath());
    }

    @After
    public void noServerParameters() {
        // Clearing the property keeps one test's server parameters from reaching the next test.
        System.clearProperty("firebase.remoteconfig");
    }

    @Test
    public void performanceTraces() {
        plugin.firebase_performance_monitoring.LuaLoader.setPerformanceCollectionEnabled(true);
        // setAttribute with no value removes gone, and the two increments add up, so the logged
        // report ends with items=5 and level=3 as the only attribute.
        lua("perf = require 'plugin.firebase_performance_monitoring' perf.startTrace('load')"
                + " perf.setAttribute('load', 'level', '3') perf.setAttribute('load', 'gone', 'x') perf.setAttribute('load', 'gone')"
                + " perf.incrementMetric('load', 'items', 2) perf.incrementMetric('load', 'items', 3) perf.stopTrace('load')");
        String report = ShadowLog.getLogsForTag("FirebasePerformance").get(0).msg;
        assertTrue(report, report.startsWith("Trace load:") && report.endsWith("metrics {items=5}, attributes {level=3}"));

        lua("perf.startTrace('twice')");
        // Starting a running trace and stopping a missing one both raise Lua errors, and a string
        // increment fails the number check.
        assertTrue(luaError("perf.startTrace('twice')").endsWith("A trace named twice is already running"));
        assertTrue(luaError("perf.stopTrace('unknown')").endsWith("No trace named unknown is running"));
        assertTrue(luaError("perf.incrementMetric('unknown', 'items', 'many')").contains("number expected, got string"));
        // stopTraceIfExists ignores an unknown name and stops a running one, so twice can be
        // started again afterwards.
        lua("perf.stopTraceIfExists('unknown') perf.stopTraceIfExists('twice') perf.startTrace('twice') perf.stopTrace('twice')");
    }

    @Test
    public void remoteConfigAnswersFromActivatedValues() throws IOException {
        serverParameters("flag=true\nlevel=7\ngreeting=hello\n");
        lua("rc = require 'plugin.firebase_remote_config' rc.setDeveloperMode() rc.init() rc.fetch(function(ok) fetched = ok end)");
        assertEquals(true, lua("return fetched"));
        assertEquals(true, lua("return rc.init()"));
        // Fetched values stay hidden until activateFetched is called. It returns true the first
        // time and false when nothing new is waiting.
        assertNull(lua("return rc.getString('greeting')"));

        assertEquals(true, lua("return rc.activateFetched()"));
        assertEquals(false, lua("return rc.activateFetched()"));
        assertEquals(true, lua("return rc.getBoolean('flag')"));
        assertEquals(7.0, lua("return rc.getNumber('level')"));
        assertEquals("hello", lua("return rc.getString('greeting')"));
        // An unknown key gives nil rather than a default value.
        assertNull(lua("return rc.getBoolean('unknown')"));
    }

    @Test
    public void storageSavesLoadsChecksAndDeletes() {
        lua("st = require 'plugin.firebase_storage' st.init()"
                + " function keep(name) return function(...) _G[name] = {...} end end"
                + " st.save('save1', 'hello', keep('saved'))");
        assertEquals(Arrays.asList(true), values(lua("return saved")));
        lua("st.load('save1', keep('loaded'))");
        assertEquals(Arrays.asList(true, "hello"), values(lua("return loaded")));

        lua("st.saveUsingCloudFunctions('slot1', 'abc', keep('uploaded'))");
        assertEquals(Arrays.asList(true), values(lua("return uploaded")));
        StorageMetadata[] metadata = new StorageMetadata[1];
        // The upload is looked up as slot1_temp in the default app's bucket, and its fileRealSize
        // metadata for "abc" must be "3".
        FirebaseStorage.getInstance().getReferenceFromUrl("gs://" + FirebaseApp.getInstance().getOptions().getStorageBucket())
                .child("slot1_temp").getMetadata().addOnSuccessListener(found -> metadata[0] = found);
        idle();
        assertEquals("3", metadata[0].getCustomMetadata("fileRealSize"));

        // The same three bytes pass, four bytes fail with a size message, and an object that is
        // not there reports that it does not exist.
        lua("st.check_file_size('slot1_temp', 'abc', keep('same'))"
                + " st.check_file_size('slot1_temp', 'abcd', keep('different'))"
                + " st.check_file_size('never', 'abc', keep('missing'))");
        assertEquals(Arrays.asList(true), values(lua("return same")));
        assertEquals(Arrays.asList(false, "File size is not equals."), values(lua("return different")));
        assertEquals(Arrays.asList(false, "Object does not exist at location."), values(lua("return missing")));

        // After the delete, both a load and a second delete of save1 fail with the missing object
        // message.
        lua("st.delete('save1', keep('deleted')) st.load('save1', keep('gone')) st.delete('save1', keep('again'))");
        assertEquals(Arrays.asList(true), values(lua("return deleted")));
        assertEquals(Arrays.asList(false, "Object does not exist at location."), values(lua("return gone")));
        assertEquals(Arrays.asList(false, "Object does not exist at location."), values(lua("return again")));
    }

    /**
     * A Lua array's values in order.
     */
    private static List<Object> values(Object table) {
        Map<?, ?> map = (Map<?, ?>) table;
        List<Object> list = new ArrayList<>();
        // Reads the keys 1.0, 2.0 and so on up to the map size, since Lua array indices convert to
        // double keys; this assumes the table has no gaps.
        for (int i = 1; i <= map.size(); i++) {
            list.add(map.get((double) i));
        }
        return list;
    }

    @Test
    public void firebaseIsInitializedAtStart() throws IOException {
        Map<String, String> apiKeys = new HashMap<>();
        for (FirebaseApp app : FirebaseApp.getApps(activity)) {
            apiKeys.put(app.getName(), app.getOptions().getApiKey());
        }
        assertEquals("YOUR_DEV_API_KEY", apiKeys.get("devAuthServer"));
        assertEquals("YOUR_PROD_API_KEY", apiKeys.get("prodAuthServer"));
        // There are three apps: the two named auth servers and one more.
        assertEquals(3, apiKeys.size());
        // The boot trace is already running, so starting it again from Lua fails.
        assertTrue(luaError("require('plugin.firebase_performance_monitoring').startTrace('boot_until_before_lua_loading')")
                .endsWith("already running"));
        assertTrue(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());

        serverParameters("DisableFirebasePerformanceMonitoring=true\n");
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
        // After a server value of true is activated, initialized turns performance collection off;
        // after false, it turns it back on, and the app count stays at three.
        TPFirebase.initialized(activity);
        assertFalse(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());

        serverParameters("DisableFirebasePerformanceMonitoring=false\n");
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
        TPFirebase.initialized(activity);
        assertTrue(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
        assertEquals(3, FirebaseApp.getApps(activity).size());
    }
}
