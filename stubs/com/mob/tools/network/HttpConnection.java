// Plain stand-in for MobTools' HTTP connection type, named by the project's
// com.mob.tools.network.HttpResponseCallback; nothing here makes connections.
package com.mob.tools.network;

public interface HttpConnection {
}
