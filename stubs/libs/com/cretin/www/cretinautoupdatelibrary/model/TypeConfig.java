// Stand-in for cretin auto-update's TypeConfig: where the update data comes from.
package com.cretin.www.cretinautoupdatelibrary.model;

public class TypeConfig {
    public static final int DATA_SOURCE_TYPE_URL = 11;
}
