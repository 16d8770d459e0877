// Plain stand-in for the Baidu mobads SDK's native-ad request parameters.
package com.baidu.mobad.feeds;

public class RequestParameters {
    private RequestParameters() {
    }

    public static class Builder {
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
