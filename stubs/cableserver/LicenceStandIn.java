// Stand-in for the scanning SDK's licence server (plugins/checksdk), served by the cable backend
// replacement under /app/plugins/: it always refuses, so the SDK's licensed modes stay locked.
package cableserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;

class LicenceStandIn {

    static final String PATH = "/app/plugins/";

    /** Reads and ignores the request body; the answer never carries the granting code "0". */
    static String reply(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            while (in.read(new byte[4096]) > 0) {
                // the body is not looked at
            }
        }
        return "{\"code\":\"10003\",\"msg\":\"秘钥未授权\"}";
    }
}
