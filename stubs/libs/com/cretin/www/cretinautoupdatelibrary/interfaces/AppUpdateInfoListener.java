// Stand-in for cretin auto-update's AppUpdateInfoListener: whether the installed version is the latest.
package com.cretin.www.cretinautoupdatelibrary.interfaces;

public interface AppUpdateInfoListener {
    void isLatestVersion(boolean isLatest);
}
