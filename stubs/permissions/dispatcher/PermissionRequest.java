// Stand-in for PermissionsDispatcher's permissions.dispatcher.PermissionRequest: handed to a rationale so
// it can go on with the request or drop it.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
