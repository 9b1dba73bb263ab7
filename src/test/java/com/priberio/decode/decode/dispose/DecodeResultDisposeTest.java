/*
 * Feeds decoded texts straight into DecodeResultDispose.dispose and records what reaches the
 * listener as 'kind state result' strings joined by '|'. A local HttpServer serves the upload
 * path: it records each request body and answers with the mutable reply, so tests can count
 * uploads and read their JSON fields. Because ScanDecoder is a singleton, setUp stops it and sets
 * its private scanListener by reflection. decoding() reads its private canDecode flag to see
 * whether a rejected code restarted scanning. MAX_SIZE 150 and PIC_QUALITY 50 are the thresholds
 * every rule below is measured against.
 */
package com.priberio.decode.decode.dispose;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ScanDecoder;
import com.priberio.decode.decode.info.DecodeInfo;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.lib.net.ApiClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.priberio.decode.code.model.ScanType.authenticIdentification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The decode rules behind the licence: results are handed on as ScanDecoder hands them, and the
 * upload (plugins/scan) goes to a small local server that grants ("0") unless told otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class DecodeResultDisposeTest {

    /**
     * 108 'E' characters, the length of encryption code that CodeParser splits off.
     */
    private static final String ENC = new String(new char[108]).replace('\0', 'E');
    /**
     * Expected text when a scan is granted: the first listener callback, with state 0 and the
     * erpip URL from the reply.
     */
    private static final String PAGE = "page 0 http://goods.example/1";
    /**
     * Expected error for a code judged a copy: state 10007 with its fixed message.
     */
    private static final String COPY = "error 10007 复制码";

    private final DecodeResultDispose dispose = new DecodeResultDispose();
    private final ScanDecoder decoder = ScanDecoder.getInstance();
    private final List<String> results = new ArrayList<>();
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    /**
     * volatile because the test thread writes it and the server's handler thread reads it.
     */
    private volatile String reply = "{\"code\":\"0\",\"erpip\":\"http://goods.example/1\"}";
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; it is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/plugins/scan", ex -> {
            // The \A delimiter makes next() return the whole body as one token; upload() parses it
            // as JSON later.
            uploads.add(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The content length must be sent before the body is written.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        ApiClient.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
        Constants.Test.isTest = false;
        // With these values, spacing above 150 counts as a copy, and quality up to 50 still passes
        // for a failed decode.
        Constants.ScanInfo.MAX_SIZE = 150;
        Constants.ScanInfo.PIC_QUALITY = 50;
        // the decoder's next result handler takes this listener (as startDecoding would give it)
        decoder.stopDecode();
        Field listener = ScanDecoder.class.getDeclaredField("scanListener");
        listener.setAccessible(true);
        listener.set(decoder, new OnScanListener() {
            public void onScanPriberio(ScanResult r) {
                results.add("page " + r.state + " " + r.result);
            }

            public void onScanQr(ScanResult r) {
                results.add("qr " + r.state + " " + r.result);
            }

            public void onError(ScanResult r) {
                results.add("error " + r.state + " " + r.result);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
        decoder.stopDecode();
    }

    /** A decoded code: encryption code, then antiFakeType.decodeState.spacing.quality.vid.cid.dotSize */
    private static String code(String fw, String state, int spacing, int quality, String vid, String cid) {
        // For example code("1","0",120,30,"2","5") gives ENC + "1.0.120.0030.2.5.5": spacing is
        // padded to 3 digits, quality to 4, and the dot size is always 5.
        return ENC + String.format("%s.%s.%03d.%04d.%s.%s.5", fw, state, spacing, quality, vid, cid);
    }

    /** Hands a decoded text on as ScanDecoder does; gives what reached the listener ("" if nothing). */
    private String scan(ScanType type, String text) {
        // Cleared on every call, so the return value covers only this scan.
        results.clear();
        DecodeInfo info = new DecodeInfo();
        info.setText(text);
        info.setType(type);
        dispose.dispose(decoder, info);
        // Runs what was posted to the main looper before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        return String.join("|", results);
    }

    private boolean decoding() throws Exception {
        Field canDecode = ScanDecoder.class.getDeclaredField("canDecode");
        canDecode.setAccessible(true);
        // The tests expect false after a result is handed on, and true once a rejected code
        // restarts scanning.
        return canDecode.getBoolean(decoder);
    }

    private String upload(int i, String key) {
        // One key of the i-th recorded upload body, counted in arrival order.
        return JSON.parseObject(uploads.get(i)).getString(key);
    }

    @Test
    public void authenticScanOfAGoodCodeIsUploadedAndOpensItsPage() throws Exception {
        // Starts from a reset decoder, so the false below comes from this scan.
        decoder.resetDecode();
        assertEquals(PAGE, scan(authenticIdentification, code("1", "0", 120, 30, "2", "5")));
        assertFalse(decoding());
        JSONObject sent = JSON.parseObject(uploads.get(0));
        // The upload carries the encryption code alone, without the marking string.
        assertEquals(ENC, sent.getString("code"));
        assertEquals("1", sent.getString("scantype"));
        assertEquals("0", sent.getString("counterfeit"));
    }

    @Test
    public void tracingModeUploadsEveryCodeAndFlagsAuthenticOnes() {
        // spacing and quality are not looked at in tracing
        assertEquals(PAGE, scan(ScanType.tracing, code("0", "0", 500, 99, "2", "5")));
        // Tracing uploads as scantype 0 and leaves counterfeit empty for anti-fake type 0.
        assertEquals("0", upload(0, "scantype"));
        assertEquals("", upload(0, "counterfeit"));
        assertEquals(PAGE, scan(ScanType.tracing, code("", "1", 500, 99, "2", "5")));
        // an authentic code in query mode: 10001 with the page
        assertEquals("error 10001 http://goods.example/1", scan(ScanType.tracing, code("1", "0", 100, 30, "2", "5")));
        // A plain QR goes to the QR callback with state 1 and is not uploaded, so the 3 uploads
        // are the 3 tracing codes.
        assertEquals("qr 1 hello", scan(ScanType.qr, "hello"));
        assertEquals(3, uploads.size());
    }

    @Test
    public void authenticModeDecodeStateSpacingAndQualityRules() throws Exception {
        // Decode state 6 passes at spacing 150, which is not above MAX_SIZE, and at quality 99.
        assertEquals(PAGE, scan(authenticIdentification, code("1", "6", 150, 99, "2", "5")));
        // a failed decode with quality up to PIC_QUALITY counts
        assertEquals(PAGE, scan(authenticIdentification, code("1", "1", 100, 50, "2", "5")));
        // spacing above MAX_SIZE: a copy, reported each time, uploaded once, its reply not called back
        String copied = code("1", "0", 151, 30, "2", "5");
        assertEquals(COPY, scan(authenticIdentification, copied));
        assertEquals(COPY, scan(authenticIdentification, copied));
        // Two good scans plus one upload for the copy; scanning the same text again adds no
        // upload.
        assertEquals(3, uploads.size());
        assertEquals("0", upload(2, "counterfeit"));
        // Spacing 151 is still a copy when the decode failed with quality 51.
        assertEquals(COPY, scan(authenticIdentification, code("1", "1", 151, 51, "2", "5")));
        // poor quality within spacing, too big, copy, model errors, unknown: scanning starts again
        for (String state : new String[]{"1", "2", "9", "10", "11", "7"}) {
            // Pausing first means the true below shows that this rejected code restarted scanning.
            decoder.pauseDecode();
            // Quality 51 is above PIC_QUALITY, so unlike the earlier state-1 scan these codes
            // reach no listener at all.
            assertEquals(state, "", scan(authenticIdentification, code("1", state, 100, 51, "2", "5")));
            assertTrue(state, decoding());
        }
        // A tracing code (anti-fake type 0) in authentic mode is refused with 10001 and a fixed
        // message instead of the page.
        assertEquals("error 10001 鉴伪模式扫到溯源码", scan(authenticIdentification, code("0", "0", 100, 30, "2", "5")));
        assertEquals(4, uploads.size());
    }

    @Test
    public void supportedVidCidPairsSkipTheGenericChecks() throws Exception {
        CodeTypeDispatcher dispatcher = new CodeTypeDispatcher(dispose);
        for (String[] pair : new String[][]{{"3", "107"}, {"1", "75"}, {"10", "1"}, {"1", "73"}}) {
            Code code = new Code();
            code.setVid(pair[0]);
            code.setCid(pair[1]);
            assertTrue(dispatcher.isSupportedCode(code));
            // Changing only the vid breaks each pair: vid 1 becomes 3, and any other vid becomes
            // 1.
            code.setVid(pair[0].equals("1") ? "3" : "1");
            assertFalse(dispatcher.isSupportedCode(code));
        }
        // too big and too wide, still uploaded as normal
        for (String[] pair : new String[][]{{"3", "107"}, {"1", "75"}, {"10", "1"}}) {
            // State 2 with spacing 999 would fail the generic rules, yet these pairs open the
            // page.
            assertEquals(PAGE, scan(authenticIdentification, code("1", "2", 999, 99, pair[0], pair[1])));
        }
        // 1/73: no copy check, a tracing code is uploaded and reported 10001, a failed decode resets
        assertEquals(PAGE, scan(authenticIdentification, code("1", "0", 999, 99, "1", "73")));
        // With the 1/73 pair a tracing code still gets 10001, but the reply's URL comes with it.
        assertEquals("error 10001 http://goods.example/1", scan(authenticIdentification, code("0", "0", 100, 30, "1", "73")));
        // The three supported pairs plus the two 1/73 scans.
        assertEquals(5, uploads.size());
        for (String state : new String[]{"1", "2", "9"}) {
            decoder.pauseDecode();
            // Quality 10 is within PIC_QUALITY, yet for 1/73 a failed decode still yields nothing
            // and restarts scanning.
            assertEquals(state, "", scan(authenticIdentification, code("1", state, 100, 10, "1", "73")));
            assertTrue(state, decoding());
        }
        // a crossed pair takes the generic rules
        assertEquals(COPY, scan(authenticIdentification, code("1", "0", 151, 30, "3", "73")));
    }

    @Test
    public void uploadRefusedOrUnansweredReportsFailure() {
        // A non-zero code in the reply reaches onError with state -1 and the reply's msg.
        reply = "{\"code\":\"10003\",\"msg\":\"秘钥未授权\"}";
        assertEquals("error -1 秘钥未授权", scan(authenticIdentification, code("1", "0", 100, 30, "2", "5")));
        // Nothing answers this address, so the upload fails and the error carries a network
        // message instead.
        ApiClient.baseUrl = "http://127.0.0.1:9/app/";
        assertEquals("error -1 网络异常", scan(ScanType.tracing, code("0", "0", 100, 30, "2", "5")));
    }
}
