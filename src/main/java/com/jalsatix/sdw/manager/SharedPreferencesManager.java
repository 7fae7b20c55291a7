/*
 * Wraps one private SharedPreferences file that holds the base url, feature flags, user id,
 * cookie, push token, login and password, each under its own key. Reads fall back to fixed
 * defaults when a key is absent. Every write opens a new editor and applies it asynchronously,
 * except clear, which commits. The password is the only value not stored as plain text: it is
 * sealed with AES-GCM under a key generated once in the Android keystore, and opened again on
 * read.
 */
package com.jalsatix.sdw.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.jalsatix.sdw.R;
import com.jalsatix.sdw.SDWApplication;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * it's responsible for operations with SharedPreferences
 * features such as saving/retrieving token etc.
 */
public class SharedPreferencesManager {

    private static final String SDW_PREFERENCE_NAME = "com.jalsatix.sdw.settings";
    private static final String SDW_KEY_USER_ID = "user_id";
    private static final String SDW_KEY_COOKIES = "cookies";
    private static final String SDW_KEY_PUSH_TOKEN = "push_token";
    private static final String SDW_KEY_LOGIN = "login";
    private static final String SDW_KEY_PASSWORD = "password";
    private static final String SDW_KEY_IS_SHAKE_ENABLED = "isShakeEnabled";
    private static final String SDW_KEY_IS_LOG_ENABLED = "isLogEnabled";
    private static final String SDW_KEY_BASE_URL = "SDW_KEY_BASE_URL";
    private static final String SDW_ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String SDW_PASSWORD_KEY_ALIAS = "com.jalsatix.sdw.password";
    private static final String SDW_PASSWORD_CIPHER = "AES/GCM/NoPadding";
    private SharedPreferences mSharedPreferences;
    /**
     * Reassigned by every write method, so it only holds the editor of the most recent edit;
     * nothing reads it between writes.
     */
    private SharedPreferences.Editor mEditor;

    public SharedPreferencesManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(SDW_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void saveBaseURL(String baseURL) {
        putString(SDW_KEY_BASE_URL, baseURL);
    }

    /**
     * Returns the value written by saveBaseURL, or the base_url string resource when none was saved.
     */
    public String getBaseURL() {
        return mSharedPreferences.getString(SDW_KEY_BASE_URL, SDWApplication.getAppContext().getResources().getString(R.string.base_url));
    }

    public void setShakeEnabled(boolean isShakeEnabled) {
        putBoolean(SDW_KEY_IS_SHAKE_ENABLED, isShakeEnabled);
    }

    public boolean isShakeEnabled() {
        // Shake defaults to on and logging to off until a value is stored, for example from the
        // server status in ApiClientManager.updateApplicationStatus.
        return mSharedPreferences.getBoolean(SDW_KEY_IS_SHAKE_ENABLED, true);
    }

    public void setLogEnabled(boolean isLogEnabled) {
        putBoolean(SDW_KEY_IS_LOG_ENABLED, isLogEnabled);
    }

    public boolean isLogEnabled() {
        return mSharedPreferences.getBoolean(SDW_KEY_IS_LOG_ENABLED, false);
    }

    public void saveUserId(String userId) {
        putString(SDW_KEY_USER_ID, userId);
    }

    public String retrieveUserId() {
        // The empty string stands for a missing value here and in the other string getters, so
        // callers cannot tell an unset value from a saved empty one.
        return mSharedPreferences.getString(SDW_KEY_USER_ID, "");
    }

    public void removeUserId() {
        mEditor = mSharedPreferences.edit();
        mEditor.remove(SDW_KEY_USER_ID);
        mEditor.apply();
    }

    public void saveCookie(String cookie) {
        putString(SDW_KEY_COOKIES, cookie);
    }

    public String retrieveCookie() {
        return mSharedPreferences.getString(SDW_KEY_COOKIES, "");
    }

    public void savePushToken(String pushToken) {
        putString(SDW_KEY_PUSH_TOKEN, pushToken);
    }

    public String retrievePushToken() {
        return mSharedPreferences.getString(SDW_KEY_PUSH_TOKEN, "");
    }

    public void saveLogin(String login) {
        putString(SDW_KEY_LOGIN, login);
    }

    public String retrieveLogin() {
        return mSharedPreferences.getString(SDW_KEY_LOGIN, "");
    }

    /**
     * The password is stored encrypted with an AES key that the Android keystore holds, as
     * "iv:ciphertext" in Base64.
     */
    public void savePassword(String password) {
        try {
            // GCM with no padding matches the block mode and padding that getPasswordKey generates
            // the key with; a mismatch would make init fail.
            Cipher cipher = Cipher.getInstance(SDW_PASSWORD_CIPHER);
            // No IV is passed, so the cipher picks one at init; it is read back with getIV and
            // stored, because decryption needs the same IV.
            cipher.init(Cipher.ENCRYPT_MODE, getPasswordKey());
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // The standard Base64 alphabet has no colon, so the single colon separates the IV from
            // the ciphertext, which carries the GCM tag at its end.
            putString(SDW_KEY_PASSWORD, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP)
                    + ":" + Base64.encodeToString(encrypted, Base64.NO_WRAP));
        } catch (GeneralSecurityException | IOException e) {
            // On a keystore or cipher failure nothing is written, and the caller gets an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    public String retrievePassword() {
        String stored = mSharedPreferences.getString(SDW_KEY_PASSWORD, "");
        // When nothing was saved, the empty string is returned without touching the keystore.
        if (stored.isEmpty()) {
            return stored;
        }
        String[] parts = stored.split(":");
        try {
            Cipher cipher = Cipher.getInstance(SDW_PASSWORD_CIPHER);
            // 128 is the GCM tag length in bits; it must match the tag produced at encryption or
            // doFinal fails authentication.
            cipher.init(Cipher.DECRYPT_MODE, getPasswordKey(),
                    new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException e) {
            // A lost or replaced keystore key, or an altered stored value, fails here and surfaces
            // as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the keystore key under the fixed alias and generates it on first use; the key
     * material stays inside the keystore, so the alias is the only link between a stored password
     * and its key.
     */
    private SecretKey getPasswordKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(SDW_ANDROID_KEY_STORE);
        // AndroidKeyStore must be loaded with a null parameter before any lookup.
        keyStore.load(null);
        if (keyStore.containsAlias(SDW_PASSWORD_KEY_ALIAS)) {
            return (SecretKey) keyStore.getKey(SDW_PASSWORD_KEY_ALIAS, null);
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, SDW_ANDROID_KEY_STORE);
        keyGenerator.init(new KeyGenParameterSpec.Builder(SDW_PASSWORD_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return keyGenerator.generateKey();
    }

    private void putString(String key, String data) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(key, data);
        mEditor.apply();
    }

    private void putBoolean(String key, boolean data) {
        mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(key, data);
        mEditor.apply();
    }

    public String getContent(String key) {
        return mSharedPreferences.getString(key, "");
    }

    /**
     * Removes every key at once, including the saved base url, so getBaseURL falls back to the
     * resource; commit writes synchronously. The keystore key is not removed.
     */
    public void clear() {
        mEditor = mSharedPreferences.edit();
        mEditor.clear();
        mEditor.commit();
    }

}
