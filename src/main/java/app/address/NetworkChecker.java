/*
 * Answers two connectivity questions through the system ConnectivityManager, which is looked up
 * from the stored Context on each call.
 */
package app.address;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class NetworkChecker {
    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean hasActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever a default network exists, without checking its connection state.
        return cm.getActiveNetworkInfo() != null;
    }

    public boolean hasConnectedNetwork() {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true at the first network in the CONNECTED state. It returns false when none is
        // connected, including when the list is empty.
        for (Network network : cm.getAllNetworks()) {
            NetworkInfo networkInfo = cm.getNetworkInfo(network);
            // null when the network went away since getAllNetworks
            if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
                return true;
        }
        return false;
    }
}
