// Plain stand-in for Mob APM's communicator; only its network error type is used (by the
// project's com.mob.tools.network.HttpResponseCallback).
package com.mob.mobapm.internal;

public class APMMobCommunicator {
    public static class NetworkError extends Exception {
        public NetworkError(String message) {
            super(message);
        }
    }
}
