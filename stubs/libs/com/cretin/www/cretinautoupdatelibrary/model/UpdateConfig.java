// Stand-in for cretin auto-update's UpdateConfig: the data source type and the URL that answers
// {"versionCode":..,"versionName":..}.
package com.cretin.www.cretinautoupdatelibrary.model;

public class UpdateConfig {
    private int dataSourceType;
    private String baseUrl;

    public UpdateConfig setDataSourceType(int dataSourceType) {
        this.dataSourceType = dataSourceType;
        return this;
    }

    public int getDataSourceType() {
        return dataSourceType;
    }

    public UpdateConfig setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
