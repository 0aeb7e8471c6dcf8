package com.project.dlcat.base;

import com.project.dlcat.login.LoginInfoBean;

/**
 * App-wide state and the server setting.
 */
public class Constant {

    /**
     * The member logged in, null while nobody is; HttpUtil sends its login_token with every request.
     */
    public static LoginInfoBean mLoginInfo;

    /**
     * Base of the H5 pages that H5Utils opens.
     */
    public static final String H5_HOST = "https://m.dlcat.example";

    /**
     * When the system property "dlcat.server" is set (e.g. http://127.0.0.1:8080), scheme, host and
     * port of url are replaced with it; otherwise url is returned as written.
     */
    public static String getServerUrl(String url) {
        String server = System.getProperty("dlcat.server");
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = url.indexOf('/', start + 3);
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return end < 0 ? server : server + url.substring(end);
    }
}
