// Plain stand-in for MobSDK's server communicator; only its network error type is used (by the
// project's com.mob.tools.network.HttpResponseCallback).
package com.mob;

public class MobCommunicator {
    public static class NetworkError extends Exception {
        public NetworkError(String message) {
            super(message);
        }
    }
}
