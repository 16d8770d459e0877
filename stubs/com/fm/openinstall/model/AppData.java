// Plain stand-in for the OpenInstall SDK's install/wake-up data. Nothing is ever attributed here,
// so the data is null.
package com.fm.openinstall.model;

public class AppData {
    private String data;

    public String getData() {
        return data;
    }
}
