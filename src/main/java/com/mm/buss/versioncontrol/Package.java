package com.mm.buss.versioncontrol;

import java.util.ArrayList;
import java.util.List;

/**
 * The newest published package as the version server reports it: where to get it and which store
 * apps may open that address.
 */
public class Package {
    private String mURL;
    private List<String> mMarkets = new ArrayList<String>();

    public String getmURL() {
        return mURL;
    }

    public void setmURL(String url) {
        mURL = url;
    }

    public List<String> getmMarkets() {
        return mMarkets;
    }
}
