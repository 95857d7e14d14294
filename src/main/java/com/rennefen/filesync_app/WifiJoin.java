/*
 * Connects the app to a given Wi-Fi network and routes the process's traffic over it. join checks
 * the Android version and that Wi-Fi is on, then calls leave to drop any earlier request. It then
 * files a network request whose callback binds the process on success. The outcome reaches done
 * exactly once, on the main thread, through finishJoin. leave unbinds and unregisters; the
 * callback field is the state that join and leave share.
 */
package com.rennefen.filesync_app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.functions.Function1;

/**
 * Joins a Wi-Fi network with WifiNetworkSpecifier (Android 10+) and binds
 * this process to it once it is available.
 */
public final class WifiJoin {

    private final Context context;

    /**
     * Results are posted through this handler, so done always runs on the main thread, whatever
     * thread the system callback uses.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Callback of the current request, or null when none is active; leave unregisters it.
     */
    private ConnectivityManager.NetworkCallback callback;

    public WifiJoin(Context context) {
        this.context = context;
    }

    /** Request the hotspot; `done` runs once with null on success, or a user-facing message. */
    public void join(final String ssid, String password, final Function1<String, Unit> done) {
        // WifiNetworkSpecifier exists only from API 29 (Android 10), so older versions get a
        // message instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            done.invoke("Joining a Wi-Fi network from the app needs Android 10 or newer. "
                    + "Join it in the phone's Wi-Fi settings, then open DRL-FileSync.");
            return;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            // Open the system Wi-Fi panel so the user can switch Wi-Fi on.
            try {
                context.startActivity(new Intent(Settings.Panel.ACTION_WIFI)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception ignored) {
                // No panel on this device: the message below is what the user can still act on.
            }
            done.invoke("Wi-Fi is switched off on this phone. Switch it on (the panel that just "
                    + "opened), then scan the code again.");
            return;
        }
        // A request still pending is answered before it is dropped.
        if (callback != null) callback.onUnavailable();
        // Clears any previous request and binding first, so at most one callback is registered at
        // a time.
        leave();
        // Shared by the callback and the catch branch below; only the first of them to report
        // reaches done.
        final Ref.BooleanRef finished = new Ref.BooleanRef();
        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder()
                .setSsid(ssid);
        // An empty password requests an open network; any other value requests WPA2 with that
        // passphrase.
        if (password.length() > 0) {
            builder.setWpa2Passphrase(password);
        }
        WifiNetworkSpecifier spec = builder.build();
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(spec)
                .build();
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Binding makes the process's sockets use this network instead of the default one.
                manager().bindProcessToNetwork(network);
                finishJoin(finished, WifiJoin.this, done, null);
            }
            @Override
            public void onUnavailable() {
                finishJoin(finished, WifiJoin.this, done,
                        "Could not join \"" + ssid + "\". Is the hotspot on, and is the phone close to the PC?");
            }
            @Override
            public void onLost(Network network) {
                // When the joined network is lost, the process goes back to the default network.
                manager().bindProcessToNetwork(null);
            }
        };
        try {
            // The timeout is in milliseconds; if nothing matches within 60 seconds, the system
            // calls onUnavailable.
            manager().requestNetwork(request, callback, 60_000);
        } catch (Exception e) {
            // Registration failed, so leave has no callback to unregister.
            callback = null;
            finishJoin(finished, this, done, "Android would not join the network (" + e.getMessage() + ").");
        }
    }

    /** Hands `done` its result on the main thread, only the first time it is called. */
    private static void finishJoin(Ref.BooleanRef finished, WifiJoin self, Function1<String, Unit> done, String message) {
        // Any report after the first, from either the callback or the catch branch, is dropped.
        if (finished.element) return;
        finished.element = true;
        self.main.post(() -> deliverResult(done, message));
    }

    private static void deliverResult(Function1<String, Unit> done, String message) {
        done.invoke(message);
    }

    /** Let the system drop us off the network. */
    public void leave() {
        try {
            manager().bindProcessToNetwork(null);
        } catch (Exception e) {
            // Nothing to unbind.
        }
        // A local copy keeps the null check and the unregister on the same reference.
        ConnectivityManager.NetworkCallback c = callback;
        if (c != null) {
            try {
                manager().unregisterNetworkCallback(c);
            } catch (Exception e) {
                // Already gone.
            }
        }
        callback = null;
    }

    private ConnectivityManager manager() {
        // The service is looked up on every call rather than cached.
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
