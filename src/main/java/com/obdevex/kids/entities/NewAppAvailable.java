/*
 * Record of an available app package: its file path, its version string and whether it is primary,
 * all set by the constructor.
 */
package com.obdevex.kids.entities;

public class NewAppAvailable {
    public boolean isPrimary;
    public String appFilePath;
    public String version;

    public NewAppAvailable(String appFilePath, String version, boolean isPrimary) {
        this.appFilePath = appFilePath;
        this.version = version;
        this.isPrimary = isPrimary;
    }
}
