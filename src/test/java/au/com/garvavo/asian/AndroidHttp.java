package au.com.garvavo.asian;

import java.net.URL;

/**
 * The host's part: on a phone, java.net.URL opens http through the platform's own OkHttp, which
 * the JVM under Robolectric lacks; this hands http to that same platform code.
 */
public final class AndroidHttp {

    public static void install() {
        if (System.getProperty("androidHttpInstalled") == null) {
            System.setProperty("androidHttpInstalled", "true");
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new com.android.okhttp.HttpHandler() : null);
        }
    }
}
