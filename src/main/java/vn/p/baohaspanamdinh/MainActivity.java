/*
 * Hosts one WebView that loads a bootstrap page built in code and bridges that page to native
 * features. The page calls Java through the ANDROID object's Do method, and Java answers by
 * calling the page's app_response function through DoJS. Do reads and writes stored key/value
 * pairs and manages push topic subscriptions. Every touch is reported to the page as a TOUCH
 * message. The back key walks WebView history first, then a two-step exit that the page can
 * cancel, and file inputs open system choosers whose results return through onActivityResult.
 */
package vn.p.baohaspanamdinh;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

    /**
     * The single WebView that carries every JS call in both directions; it is assigned in onCreate
     * before the bridge is attached.
     */
    WebView wv;
    /**
     * Bridge registered under the JS name ANDROID; it also holds the back-key flags that
     * onBackPressed and dispatchTouchEvent read and reset.
     */
    ANDROID ANDROID;

    private ValueCallback<Uri[]> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser (Lollipop and later); answered and cleared in
     * onActivityResult, or answered with null if another chooser starts first.
     */
    private ValueCallback<Uri[]> mUploadMessageArray;
    /**
     * Pending callback from the older openFileChooser variants, answered in the pre-Lollipop
     * branch of onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessageSingle;
    /**
     * Request code for the Lollipop chooser. It equals FILECHOOSER_RESULTCODE, so onActivityResult
     * separates the two cases by SDK level, not by code.
     */
    private static final int FCR = 1;

    private float m_downX;
    private float dx;
    private float dy;
    private float mPreviousX;
    private float mPreviousY;
    private final float TOUCH_SCALE_FACTOR = 180.0f / 320;


    /**
     * file: URI of the last image file made for camera capture; it becomes the result when the
     * chooser returns OK without data, and it is not cleared afterwards.
     */
    private String mCameraPath;
    private static final int STORAGE_PERMISSION_CODE = 123;
    private static final int FILECHOOSER_RESULTCODE = 1;
    private final static String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mUploadMessageArray == null)
                return;
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == FCR) {
                    if (intent == null || intent.getData() == null) {
                        // If there is not data, then we may have taken a photo
                        if (mCameraPath != null) {
                            results = new Uri[]{Uri.parse(mCameraPath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
            }
            // The WebView callback must be answered, even with null, before the page can open
            // another chooser, so it is always called and then cleared here.
            mUploadMessageArray.onReceiveValue(results);
            mUploadMessageArray = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessageSingle == null)
                return;
            // Null when the user cancelled or no intent came back; otherwise the picked content
            // URI.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessageSingle.onReceiveValue(result);
            mUploadMessageSingle = null;
        }
    }


    /**
     * Reads from the private preferences file "app", returning def when the key is absent; this
     * store backs the page's getkey command and the remembered topic list.
     */
    String getKey(String key, String def) {
        SharedPreferences prefs = getSharedPreferences(
                "app", Context.MODE_PRIVATE);
        return prefs.getString(key, def);
    }

    /**
     * Writes to the same "app" file; commit writes synchronously, so a following getKey sees the
     * value.
     */
    void setKey(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(
                "app", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * Runs a global page function with no arguments through a javascript: URL, e.g.
     * JavaScript("ANDROID_ONBACK") runs ANDROID_ONBACK();.
     */
    void JavaScript(String cmd) {
        wv.loadUrl("javascript:" + cmd + "();");
    }

    /**
     * Answers the page by calling app_response(cmd, value). The call is posted to the WebView so
     * evaluateJavascript runs on the UI thread, because bridge methods such as Do run on a WebView
     * background thread. Example: the value it's is sent as 'it\'s'.
     */
    void DoJS(String cmd, String value) {
        final WebView w = wv;
        // escape so the value stays inside the single-quoted JS string
        final String safeValue = value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // A null value is concatenated as the text null, so the page receives the string 'null'
        // rather than a JS null.
        final String fcmd = "app_response('" + cmd + "','" + safeValue + "')";
        w.post(new Runnable() {
            public void run() {
                w.evaluateJavascript(fcmd, null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // On Android 6 and later, asks for storage and camera at startup when either is missing,
        // using request code 1; onRequestPermissionsResult reacts only to STORAGE_PERMISSION_CODE,
        // so this answer starts nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 1);

            }
        }

        setContentView(R.layout.activity_main);
        wv = findViewById(R.id.wv);
        ANDROID = new ANDROID(this);
        // Exposes the bridge as window.ANDROID; the page can call only its @JavascriptInterface
        // methods: Do, NoBack, OnNoBack and toString.
        wv.addJavascriptInterface(ANDROID, "ANDROID");

        wv.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = wv.getSettings();
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);

        webSettings.setAllowFileAccessFromFileURLs(false);
        
        webSettings.setAppCacheEnabled(true);

        // These later calls override the earlier ones, so zoom controls end up hidden and built-in
        // zoom is off.
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportMultipleWindows(false);


        // Hardware layer on KitKat and later, software layer below KitKat; when reached, the last
        // test always holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        // Base URL for the bootstrap page, so its relative URLs and its origin resolve against the
        // app_domain resource.
        String URI = getString(R.string.app_domain);
        // Bootstrap page: it defines the back-message and bridge helpers, shows a loader, and then
        // loads the app script that supplies the real UI.
        String HTML = "";
        HTML += "<!DOCTYPE html>\n";
        HTML += "<html>\n";
        HTML += "<head>\n";
        HTML += "    <meta charset=\"utf-8\" />\n";
        HTML += "    <meta name=\"viewport\" content=\"width=device-width initial-scale=1.0 maximum-scale=1.0 user-scalable=yes\" />\n";
        HTML += "    <title></title>\n";
        HTML += "    <meta http-equiv=\"Content-Language\" content=\"vi\" />\n";
        HTML += "    <style type=\"text/css\">\n";
        HTML += "        *, ::after, ::before { box-sizing: border-box; }\n";
        HTML += "        body { margin: 0; font-family: -apple-system,BlinkMacSystemFont,\"Segoe UI\",Roboto,\"Helvetica Neue\",Arial,sans-serif,\"Apple Color Emoji\",\"Segoe UI Emoji\",\"Segoe UI Symbol\"; font-size: 1rem; font-weight: 400; line-height: 1.5; color: #212529; text-align: left; background-color: #fff; }\n";
        HTML += "        #DOT{ position:relative; display:inline-block}\n";
        HTML += "        #DOT:after { display: inline-block; position: absolute; content: attr(data-dot); display: inline-block;  }\n";
        HTML += "        #ANDROID_ONBACK_MESS{\n";
        HTML += "            z-index:9999;\n";
        HTML += "            position:fixed; top:auto; bottom:0; left:0; right:0; padding:30px; text-align:center;\n";
        HTML += "            background:#fff;\n";
        HTML += "            box-shadow:0 0 3px 0 rgba(0,0,0,0.5);\n";
        HTML += "            display:none\n";
        HTML += "        }\n";
        HTML += "    </style>\n";
        HTML += "    <script>\n";
        HTML += "        /**\n";
        HTML += "         * Mỗi khi Người dùng bấm nút back trên dt\n";
        HTML += "         * ANDROID_ONBACK sẽ đc thực thị\n";
        HTML += "         */\n";
        // Run by onBackPressed on the first back press; it shows the exit message unless the
        // bridge reports back as blocked.
        HTML += "        var ANDROID_ONBACK = function () {\n";
        HTML += "            if (!window.ANDROID) return;\n";
        HTML += "            if (!ANDROID.IsNoBack) {\n";
        HTML += "                document.getElementById('ANDROID_ONBACK_MESS').style.display = 'block';\n";
        HTML += "            }\n";
        HTML += "\n";
        HTML += "        }\n";
        // Hides the exit message and calls NoBack(true), which clears IsPrepend, so the next back
        // press shows the message again instead of exiting.
        HTML += "        var ANDROID_HIDE = function() {\n";
        HTML += "            window.ANDROID && ANDROID.NoBack(true);\n";
        HTML += "            document.getElementById('ANDROID_ONBACK_MESS').style.display = 'none';\n";
        HTML += "        }\n";
        HTML += "        \n";
        HTML += "    </script>\n";
        HTML += "</head>\n";
        HTML += "<body>\n";
        HTML += "    <script type=\"text/javascript\">\n";
        // Set once any load fails. After that LOAD does nothing, and ERROR leaves a loader panel
        // with no moving squares covering the page.
        HTML += "        var PREV_ERROR = false;\n";
        HTML += "        function ERROR() {\n";
        HTML += "            PREV_ERROR = true;\n";
        HTML += "            PREPARE();\n";
        HTML += "            document.getElementById('LOADER').innerHTML = '<div class=\"loader__item\"></div>';\n";
        HTML += "        }\n";
        // Creates the full-screen white loader with four animated squares, and the exit-message
        // div, only when they do not exist yet, so repeated calls add nothing.
        HTML += "        function PREPARE() {\n";
        HTML += "            var LOADER = document.getElementById('LOADER');\n";
        HTML += "            var sheet = document.createElement('style');\n";
        HTML += "            if (!LOADER) {\n";
        HTML += "                LOADER = document.createElement('div');\n";
        HTML += "                LOADER.innerHTML = '<div class=\"loader__item\"><div class=\"item item-1\"></div><div class=\"item item-2\"></div><div class=\"item item-3\"></div><div class=\"item item-4\"></div></div>';\n";
        HTML += "                sheet.innerHTML = `\n";
        HTML += "                    .loader__item{position:absolute;width:80px;height:80px;top:0;bottom:0;left:0;right:0;margin:auto}.loader__item .item{width:40px;height:40px;position:absolute}.loader__item .item-1{background-color:#FA5667;top:0;left:0;z-index:1;animation:item-1_move 1.8s cubic-bezier(.6,.01,.4,1) infinite}.loader__item .item-2{background-color:#7A45E5;top:0;right:0;animation:item-2_move 1.8s cubic-bezier(.6,.01,.4,1) infinite}.loader__item .item-3{background-color:#1B91F7;bottom:0;right:0;z-index:1;animation:item-3_move 1.8s cubic-bezier(.6,.01,.4,1) infinite}.loader__item .item-4{background-color:#FAC24C;bottom:0;left:0;animation:item-4_move 1.8s cubic-bezier(.6,.01,.4,1) infinite}@keyframes item-1_move{0%,80%{transform:translate(0,0)}25%{transform:translate(0,40px)}50%{transform:translate(40px,40px)}75%{transform:translate(40px, 0)}}@keyframes item-2_move{0%,80%{transform:translate(0,0)}25%{transform:translate(-40px,0)}50%{transform:translate(-40px,40px)}75%{transform:translate(0, 40px)}}@keyframes item-3_move{0%,40%{transform:translate(0,0)}25%{transform:translate(0,-40px)}50%{transform:translate(-40px,-40px)}75%{transform:translate(-40px, 0)}}@keyframes item-4_move{0%,80%{transform:translate(0,0)}25%{transform:translate(40px,0)}50%{transform:translate(40px,-40px)}75%{transform:translate(0, -40px)}}\n";
        HTML += "                `;\n";
        HTML += "                LOADER.id = 'LOADER';\n";
        HTML += "                LOADER.setAttribute('style', 'position: fixed; top: 0; left: 0; width: 100%; height: 100vh; background: #fff;');\n";
        HTML += "                document.body.appendChild(sheet);\n";
        HTML += "                document.body.appendChild(LOADER);\n";
        HTML += "            }\n";
        HTML += "            var ANDROID_ONBACK_MESS = document.getElementById('ANDROID_ONBACK_MESS');\n";
        HTML += "            if (!ANDROID_ONBACK_MESS) {\n";
        HTML += "                ANDROID_ONBACK_MESS = document.createElement('div');\n";
        HTML += "                ANDROID_ONBACK_MESS.id = \"ANDROID_ONBACK_MESS\";\n";
        HTML += "                ANDROID_ONBACK_MESS.innerHTML = 'Bấm thêm lần nữa để thoát';\n";
        HTML += "                document.body.appendChild(ANDROID_ONBACK_MESS);\n";
        HTML += "            }\n";
        HTML += "        }\n";
        HTML += "\n";
        // Version tag that LOAD appends as ver=1001 to every URL, so changing it makes the WebView
        // fetch fresh copies.
        HTML += "        var VER = '1001';\n";
        HTML += "\n";
        // Adds a stylesheet when the path ends in .css and a script otherwise, appending ver.
        // Example: 'a.css' gives 'a.css?ver=1001' and 'b.js?x=1' gives 'b.js?x=1&ver=1001'. Only
        // the first '?' part is kept, so 'c.js?x=1?y' loses '?y'. fn runs on load and ERROR runs
        // on failure.
        HTML += "        function LOAD(src, fn) {\n";
        HTML += "            \n";
        HTML += "            if (PREV_ERROR) return;\n";
        HTML += "            PREPARE();\n";
        HTML += "\n";
        // The extension is the text after the last dot of the part before '?'; with no dot it is
        // '', which takes the script branch.
        HTML += "            function getExt(str) {\n";
        HTML += "                var a = ((str || '').split('?')[0] || '').split('.');\n";
        HTML += "                return a.length > 1 ? a.pop() : '';\n";
        HTML += "            }\n";
        HTML += "\n";
        HTML += "            var ext = getExt(src);\n";
        HTML += "            var arr = (src || '').split('?');\n";
        HTML += "            var _src = arr[0] + (arr.length > 1 ? '?' + arr[1] : '');\n";
        HTML += "           \n";
        HTML += "            switch (ext) {\n";
        HTML += "                case 'css':\n";
        HTML += "                    var l = document.createElement('link');\n";
        HTML += "                    l.href = _src + (arr.length > 1 ? '&' : '?') + 'ver=' + VER;\n";
        HTML += "                    l.onerror = ERROR;\n";
        HTML += "                    l.rel = \"stylesheet\";\n";
        HTML += "                    l.type = \"text/css\";\n";
        HTML += "                    l.onload = fn || null;\n";
        HTML += "                    document.head.appendChild(l);\n";
        HTML += "                    break;\n";
        HTML += "                default:\n";
        HTML += "                    var s = document.createElement('script');\n";
        HTML += "                    s.src = _src + (arr.length > 1 ? '&' : '?') + 'ver=' + VER;\n";
        HTML += "                    s.type = \"text/javascript\";\n";
        HTML += "                    s.onerror = ERROR;\n";
        HTML += "                    s.onload = fn || null;\n";
        HTML += "                    document.head.appendChild(s);\n";
        HTML += "                    break;\n";
        HTML += "            }\n";
        HTML += "        };\n";
        HTML += "\n";
        HTML += "        /**\n";
        HTML += "         * gửi yêu cầu tới app IOS || app Android\n";
        HTML += "         */\n";
        // Sends cmd and value to ANDROID.Do when the bridge exists, otherwise to a WebKit message
        // handler named IOS if one is present.
        HTML += "        function app_request(cmd, value) {\n";
        HTML += "            if (window['ANDROID'])\n";
        HTML += "                ANDROID.Do(cmd, value);\n";
        HTML += "            else\n";
        HTML += "                window.webkit && window.webkit.messageHandlers && window.webkit.messageHandlers.IOS.postMessage({\n";
        HTML += "                    \"cmd\": cmd,\n";
        HTML += "                    \"value\": value\n";
        HTML += "                })\n";
        HTML += "        }\n";
        HTML += "\n";
        HTML += "        /**\n";
        HTML += "         * App trả lời\n";
        HTML += "         */\n";
        // Called by DoJS with every native answer; in this page its body is empty.
        HTML += "        function app_response(cmd, value) {\n";
        HTML += "            \n";
        HTML += "\n";
        HTML += "        }\n";
        HTML += "\n";
        HTML += "       \n";
        HTML += "\n";
        HTML += "        (function () {\n";
        HTML += "            try {\n";
        // Every 500 ms steps #DOT's data-dot from length 0,1,2,3 to '.', '..', '...', '' and stops
        // once no #DOT element exists.
        HTML += "                var DOT = setInterval(function () {\n";
        HTML += "                    var d = document.getElementById('DOT');\n";
        HTML += "                    if (!d) {\n";
        HTML += "                        clearInterval(DOT);\n";
        HTML += "                    }\n";
        HTML += "                    else {\n";
        HTML += "                        var n = (d.getAttribute('data-dot') || '');\n";
        HTML += "                        var a = {\n";
        HTML += "                            '3': '',\n";
        HTML += "                            '2': '...',\n";
        HTML += "                            '1': '..',\n";
        HTML += "                            '0': '.'\n";
        HTML += "                        };\n";
        HTML += "                        d.setAttribute('data-dot', a[n.length]);\n";
        HTML += "                    }\n";
        HTML += "                }, 500);\n";
        // The path's extension is not css, so it becomes a script tag; the t timestamp gives each
        // launch a new URL.
        HTML += "                LOAD('https://news.example/app.phone?type=js&t=' + (new Date().getTime()))\n";
        HTML += "            } catch (e) {}\n";
        HTML += "        })();\n";
        HTML += "    </script>\n";
        HTML += "</body>\n";
        HTML += "</html>";

        // The clients are set before loading, so errors and file inputs on the first page are
        // already handled.
        initWebView();
        wv.loadDataWithBaseURL(URI, HTML, "text/html", "utf-8", "");

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {


        Rect window = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(window);
        int statusBarHeight = window.top;

        final int w = wv.getWidth();
        final int h = wv.getHeight();
        final float x = event.getX();
        final float y = event.getY();

        float pcw = x / w;
        // Fractions of the WebView size, with y shifted by the status-bar height taken from the
        // visible frame. Example: x=540, w=1080 gives pcw 0.5; y=600, top=60, h=1080 gives pch
        // 0.5. A width or height of 0 yields Infinity or NaN.
        float pch = (y - statusBarHeight) / h;


        int action = event.getAction();

        String CMD = "TOUCH";
        // dx and dy change only on moves; other actions resend the deltas of the last move.
        if (action == MotionEvent.ACTION_MOVE) {
            dx = x - mPreviousX;
            dy = y - mPreviousY;

        }
        String value = "{\"dx\":" + dx + ",\"dy\":" + dy + ",\"x\":" + x + ",\"y\":" + y
                + ",\"mPreviousX\":" + mPreviousX + ",\"mPreviousY\":" + mPreviousY + ",\"action\":" + action
                + ",\"pcw\": " + pcw
                + ",\"pch\":" + pch
                + "}";
        DoJS(CMD, value);
        // Saved after sending, so the JSON's mPreviousX and mPreviousY hold the previous event's
        // coordinates.
        mPreviousX = x;
        mPreviousY = y;


        ANDROID.BackReset();
        return super.dispatchTouchEvent(event);

    }

    /**
     * Opens the image picker at once when read permission is held; otherwise it requests the
     * permission with STORAGE_PERMISSION_CODE, and the picker opens from
     * onRequestPermissionsResult on grant.
     */
    private void requestStoragePermission() {
        //first checking if permission is available
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            openFileExplorer(); //calling upload file function if permission already granted
            return;
        }
        ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        //just request the permission
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request from requestStoragePermission is handled here, and a denial does
        // nothing.
        if (requestCode == STORAGE_PERMISSION_CODE) {
//If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFileExplorer();
            }
        }
    }


    /**
     * Picks one image; the result returns to onActivityResult under FILECHOOSER_RESULTCODE.
     */
    private void openFileExplorer() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");//if both are file then use "*/*"
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Requests camera and storage with code 0 when camera is not granted; no handler here reacts
     * to code 0.
     */
    public void requestCameraPermission() {

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
    }


    private void initWebView() {
        // Callback only reports load errors with a toast; the chrome client below serves file
        // inputs.
        wv.setWebViewClient(new Callback());
        wv.setWebChromeClient(new WebChromeClient() {
            // Older WebViews call these openFileChooser variants by name rather than as overrides.
            // Each one stores the single-URI callback and opens a picker for any type, answered in
            // the pre-Lollipop branch of onActivityResult.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessageSingle = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessageSingle = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessageSingle = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A pending callback is answered with null first, which releases the earlier file
                // input before it is replaced.
                if (mUploadMessageArray != null) {
                    mUploadMessageArray.onReceiveValue(null);
                }
                mUploadMessageArray = filePathCallback;


                // capture camera

                Intent captureCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (captureCamera.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        captureCamera.putExtra("PhotoPath", mCameraPath);
                    } catch (IOException e) {
                        // Error occurred while creating the File
                        Log.e(TAG, "Image file creation failed", e);
                    }
                    // mCameraPath is set only when a real file exists; if creation failed, the
                    // camera option is dropped and only the picker is offered.
                    if (photoFile != null) {
                        mCameraPath = "file:" + photoFile.getAbsolutePath();
                        captureCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        captureCamera = null;
                    }
                }


                // capture file

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");

                Intent[] intentArray;
                if (captureCamera != null) {
                    intentArray = new Intent[]{captureCamera};
                } else {
                    intentArray = new Intent[0];
                }


                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // The picker accepts any type and yields at most one URI, whatever the page's
                // input asks for.
                startActivityForResult(chooserIntent, FCR);

                return true;
            }
        });
    }


    /**
     * Creates an empty .jpg in the public Pictures folder named img_, then yyyyMMdd_HHmmss, then _
     * and a random suffix from createTempFile, so two calls in the same second still get distinct
     * files. Throws IOException when the file cannot be created there.
     */
    private File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back walks WebView history first; only with no history left does it reach onBackPressed
        // and the two-step exit. Returning true stops the key from being handled again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (wv.canGoBack())
                wv.goBack();
            else
                onBackPressed();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The first press sets IsPrepend and asks the page to show its exit message. A second
        // press with no touch or NoBack(true) in between finishes the activity through the default
        // back handling.
        if (!ANDROID.IsPrepend) {
            ANDROID.IsPrepend = true;
            JavaScript("ANDROID_ONBACK");
            return;
        }
        ANDROID.BackReset();
        super.onBackPressed();
    }

    /**
     * Shows a short toast on a load error and leaves the page content as it is.
     */
    public class Callback extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getApplicationContext(), "Failed loading app!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * ANDROID
     */
    public class ANDROID {
        /**
         * Set from the page through NoBack and cleared by BackReset.
         */
        boolean IsNoBack = false;
        /**
         * True after the first back press; the next back press exits while it stays true.
         */
        boolean IsPrepend = false;
        Context mContext;

        ANDROID(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void OnNoBack() {

        }

        @JavascriptInterface
        public void NoBack(boolean value) {
            IsNoBack = value;
            if (IsNoBack)
                IsPrepend = false;
        }

        /**
         * Clears both flags; called on every touch and just before the activity exits.
         */
        public void BackReset() {
            IsPrepend = false;
            IsNoBack = false;
        }

        @JavascriptInterface
        public void Do(String cmd, String value) {

            // value = owner:key

            if (value == null)
                value = "";
            String[] values = value.split(":");
            String owner = (values.length > 0 ? values[0] : "");
            String key = (values.length > 1 ? values[1] : "");


            switch (cmd) {
                case "setkey":
                    setKey(owner, key);
                    break;
                case "getkey":
                    DoJS(cmd, getKey(owner, ""));
                    break;
                case "subscribe":
                    Subscribe(value);
                    break;
                case "unsubscribe":
                    UnSubscribe();
                    break;

            }

        }

        @Override
        @JavascriptInterface
        public String toString() {
            // Annotated so the page can call it too; it returns fixed marker text.
            return "This is ANDROID";
        }
    }


    /**
     * Saves the comma list under the key subscribe, replacing any earlier list, then subscribes to
     * each topic, so "news,sport" subscribes to two topics. Null or empty input does nothing.
     */
    void Subscribe(String value) {
        if (value != null && !value.isEmpty()) {
            // remember
            setKey("subscribe", value);
            // subscribe
            String[] values = value.split(",");
            for (int i = 0; i < values.length; i++) {
                FirebaseMessaging.getInstance().subscribeToTopic(values[i]);
            }
        }
    }

    /**
     * Unsubscribes from each topic in the list last saved by Subscribe. Topics from lists that
     * were replaced stay subscribed, and the saved list itself is kept.
     */
    void UnSubscribe() {

        // remembered topics
        String value = getKey("subscribe", "");

        if (value != null && !value.isEmpty()) {
            // unsubscribe
            String[] values = value.split(",");
            for (int i = 0; i < values.length; i++) {

                FirebaseMessaging.getInstance().unsubscribeFromTopic(values[i]);
            }
        }
    }

}
