/*
 * Lifts the repository's network block when the default network becomes available. Only when the
 * repository is marked offline does onAvailable zero blockedUntil and call primaryCallback.get();
 * offline itself stays set until a remote call succeeds.
 */
package app.ime;

import android.net.ConnectivityManager;
import android.net.Network;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {
    public final DictionaryRepository service;

    public NetworkAvailabilityCallback(DictionaryRepository repository) {
        this.service = repository;
    }

    @Override
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        DictionaryRepository repository = this.service;
        if (!repository.offline) {
            return;
        }
        repository.blockedUntil = 0L;
        repository.primaryCallback.get();
    }
}
