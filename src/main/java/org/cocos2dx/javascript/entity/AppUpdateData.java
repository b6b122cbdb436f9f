/*
 * Serializable holder for an update's version code, version name, download URL and description.
 */
package org.cocos2dx.javascript.entity;

import java.io.Serializable;

public class AppUpdateData implements Serializable {

    public int versionCode;
    public String version;
    public String url;
    public String desc;
}
