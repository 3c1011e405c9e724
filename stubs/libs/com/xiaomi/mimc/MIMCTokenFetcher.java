// Stand-in for Xiaomi MIMC SDK's MIMCTokenFetcher: returns the token JSON of the MIMC service.
package com.xiaomi.mimc;

public interface MIMCTokenFetcher {
    String fetchToken() throws Exception;
}
