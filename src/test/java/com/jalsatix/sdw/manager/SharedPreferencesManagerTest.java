/*
 * Checks that SharedPreferencesManager round-trips each stored value, that a fresh instance sees
 * the same data, and that clear brings back the defaults. Storing the password needs the
 * AndroidKeyStore provider, so each test first installs the in-memory one.
 */
package com.jalsatix.sdw.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesManagerTest {
    private final SharedPreferencesManager preferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());

    @Before
    public void installKeyStore() {
        // Removing first leaves a single provider with that name; addProvider returns -1 and adds
        // nothing when that name is already installed.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new InMemoryAndroidKeyStore());
    }

    @Test
    public void storesReadsRemovesAndClears() {
        // Defaults on an empty store: empty password, shake on, logging off, and the localhost
        // base URL.
        assertEquals("", preferences.retrievePassword());
        assertTrue(preferences.isShakeEnabled());
        assertFalse(preferences.isLogEnabled());
        assertEquals("http://localhost:8089/", preferences.getBaseURL());

        preferences.saveUserId("42");
        preferences.saveCookie("session=1");
        preferences.savePushToken("token");
        preferences.saveLogin("ann");
        preferences.savePassword("secret");
        preferences.saveBaseURL("http://stage.example.com/");
        preferences.setShakeEnabled(false);
        preferences.setLogEnabled(true);
        // The user id is removed before the second instance reads, so that instance must see it as
        // empty.
        preferences.removeUserId();
        // A new instance reads the same store
        SharedPreferencesManager again = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        assertEquals("", again.retrieveUserId());
        assertEquals("session=1", again.retrieveCookie());
        assertEquals("token", again.retrievePushToken());
        assertEquals("ann", again.retrieveLogin());
        assertEquals("secret", again.retrievePassword());
        // The password is not kept as plain text in the preferences file
        assertFalse(again.getContent("password").contains("secret"));
        assertEquals("http://stage.example.com/", again.getBaseURL());
        // Login is read both through its getter and by raw key, which shows it is stored as plain
        // text under "login".
        assertEquals("ann", again.getContent("login"));
        assertFalse(again.isShakeEnabled());
        assertTrue(again.isLogEnabled());

        // A clear through one instance is seen by the other, because both use the same store.
        again.clear();
        assertEquals("", preferences.retrieveLogin());
        assertTrue(preferences.isShakeEnabled());
        assertEquals("http://localhost:8089/", preferences.getBaseURL());
    }
}
