// Stand-in for the app's backend (not available): one API name of api.php, answering the "data"
// of {"<api_name>":{"error":0,"msg":"","data":...}} or throwing ApiError for a nonzero error.
package stubserver;

public interface Api {
    Object call(Call c) throws ApiError;

    /** A nonzero "error" with its "msg". */
    class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
