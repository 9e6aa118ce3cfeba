/*
 * Robolectric tests that start MainActivity before each test and drive its WebView page, its
 * JavaScript bridge object ANDROID, and its key, touch and activity-result handling. They check
 * what reached the page through the ShadowWebView captured at setup. Bridge commands are sent by
 * calling Do directly with a command name and an argument. Their effects are read back from the
 * "app" preferences, from JavaScript the activity evaluated, or from the Firebase topic queue the
 * SDK stores. Replies the activity posts to the main looper appear only after that looper is
 * idled, so several tests idle it before asserting.
 */
package vn.p.baohaspanamdinh;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.ValueCallback;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ShadowWebView page;

    @Before
    public void launch() {
        // setup() takes the activity through create, start, resume and visible, so the page load
        // and the permission request have already happened when each test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The WebView's shadow records loads, evaluated JavaScript, registered interfaces and
        // clients for the assertions below.
        page = shadowOf(activity.wv);
    }

    @Test
    public void startLoadsThePageWithTheBridge() {
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // The whole array is compared, so both permissions must come in one request and in this
        // order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        ShadowWebView.LoadDataWithBaseURL load = page.getLastLoadDataWithBaseURL();
        assertEquals("https://news.example/", load.baseUrl);
        // The loader call is matched as literal text; the timestamp is computed by the page's own
        // script at run time, not fixed in the data.
        assertTrue(load.data.contains("LOAD('https://news.example/app.phone?type=js&t=' + (new Date().getTime()))"));
        assertTrue(load.data.contains("var VER = '1001';"));
        // assertSame requires the exact object held in activity.ANDROID to be registered under the
        // name ANDROID.
        assertSame(activity.ANDROID, page.getJavascriptInterface("ANDROID"));
        assertTrue(activity.wv.getSettings().getJavaScriptEnabled());
        assertTrue(page.getWebViewClient() instanceof MainActivity.Callback);
    }

    @Test
    public void loadFailureShowsAToast() {
        // Error code -2 with a name-resolution message imitates an unreachable host, which the
        // client must answer with a toast.
        page.getWebViewClient().onReceivedError(activity.wv, -2, "net::ERR_NAME_NOT_RESOLVED", "https://news.example/");
        assertEquals("Failed loading app!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setkeyStoresTheKeyUnderItsOwner() {
        // The argument is split at the colon: "owner" becomes the preference key and "key" its
        // value.
        activity.ANDROID.Do("setkey", "owner:key");
        assertEquals("key", prefs("app").getString("owner", null));
    }

    @Test
    public void getkeyAnswersThePageEscapedOnItsOwnThread() throws InterruptedException {
        // The stored value contains a quote and a newline, so the test can check that both are
        // escaped before going into a JavaScript string literal.
        prefs("app").edit().putString("owner", "it's\nkey").commit();
        Thread bridge = new Thread(new Runnable() {
            public void run() {
                activity.ANDROID.Do("getkey", "owner");
            }
        });
        bridge.start();
        bridge.join();
        // Nothing has been evaluated right after the bridge thread ends, which shows the reply is
        // posted to the main thread rather than run on the calling thread.
        assertNull(page.getLastEvaluatedJavascript());
        shadowOf(getMainLooper()).idle();
        // Expected form: app_response with the command name and the value, where it's becomes
        // it\'s and the newline becomes \n.
        assertEquals("app_response('getkey','it\\'s\\nkey')", page.getLastEvaluatedJavascript());
    }

    @Test
    public void subscribeAndUnsubscribeHandEachTopicToFirebase() throws InterruptedException {
        // Android creates the manifest's content providers at start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "vn.p.baohaspanamdinh.firebaseinitprovider");
        activity.ANDROID.Do("subscribe", "t1,t2");
        // The later unsubscribe passes an empty argument and still yields U!t1 and U!t2, matching
        // the list saved here.
        assertEquals("t1,t2", prefs("app").getString("subscribe", null));
        // S! marks a subscribe entry and U! an unsubscribe entry in the SDK's queue, each followed
        // by a comma.
        awaitTopicQueue("S!t1,S!t2,");
        activity.ANDROID.Do("unsubscribe", "");
        awaitTopicQueue("S!t1,S!t2,U!t1,U!t2,");
    }

    @Test
    public void touchSendsThePageItsMoveAndResetsBack() {
        // IsPrepend is set so that the move gets reported, and the test then checks that it was
        // cleared.
        activity.ANDROID.IsPrepend = true;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 15f, 28f, 0));
        shadowOf(getMainLooper()).idle();
        String js = page.getLastEvaluatedJavascript();
        // Trace: a down at (10,20) then a move to (15,28) gives dx 5.0 and dy 8.0, with the down
        // point as mPreviousX/Y and action 2 being ACTION_MOVE; pcw and pch depend on the view
        // size, so only their keys are checked.
        assertTrue(js, js.startsWith("app_response('TOUCH','{\"dx\":5.0,\"dy\":8.0,\"x\":15.0,\"y\":28.0,"
                + "\"mPreviousX\":10.0,\"mPreviousY\":20.0,\"action\":2,\"pcw\": "));
        assertTrue(js, js.contains(",\"pch\":"));
        assertFalse(activity.ANDROID.IsPrepend);
    }

    @Test
    public void backWithoutHistoryAsksOnceThenCloses() {
        // With no history, the first back press loads ANDROID_ONBACK into the page and keeps the
        // activity open; the second press finishes it.
        pressBack();
        assertEquals("javascript:ANDROID_ONBACK();", page.getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchOrNoBackBetweenBackPressesStartsOver() {
        pressBack();
        // The touch resets the back count, so the next press again counts as a first one; after
        // NoBack(true), the third press also leaves the activity open.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        pressBack();
        activity.ANDROID.NoBack(true);
        pressBack();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithHistoryGoesBackInThePage() {
        // setCanGoBack makes the shadow report history, so back must call goBack once instead of
        // asking the page.
        page.setCanGoBack(true);
        pressBack();
        assertEquals(1, page.getGoBackInvocations());
        assertNotEquals("javascript:ANDROID_ONBACK();", page.getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fileChooserHandsTheChosenFileOrNullToThePage() {
        List<Uri[]> answers = new ArrayList<>();
        Intent chooser = showFileChooser(answers);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a content-picking intent that accepts any MIME type.
        assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri file = Uri.parse("content://files/1");
        // A result carrying data answers the callback with a one-element array holding that URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        showFileChooser(answers);
        // A second chooser is cancelled with no data; its callback gets null, so answers holds two
        // entries in order.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[]{file}, answers.get(0));
        assertNull(answers.get(1));
        // a cancel that reaches a new activity, with no chooser of its own, is dropped
        Robolectric.buildActivity(MainActivity.class).setup().get().onActivityResult(1, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void cameraPhotoPathIsHandedBackWhenNoFileIsChosen() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registering an activity for ACTION_IMAGE_CAPTURE with the default category lets
        // MainActivity resolve a camera and put a photo intent into the chooser's initial intents.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // The public pictures directory is created so that the photo file can be made there.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // Registering MediaScanner under MediaStore's authority makes calls aimed at the media
        // provider reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        List<Uri[]> answers = new ArrayList<>();
        Intent chooser = showFileChooser(answers);
        Intent photo = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // OK with no data falls back to the photo's output file; only paths are compared, because
        // the returned URI is the file URI built by MediaScanner.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(output.getPath(), answers.get(0)[0].getPath());
        // some camera apps answer with an empty intent
        chooser = showFileChooser(answers);
        output = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals(output.getPath(), answers.get(1)[0].getPath());
    }

    /** Android hands the camera's file URI to its media provider, which Robolectric lacks: this one answers with the file. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // The path argument is treated as a file path and answered with its file URI under
            // EXTRA_STREAM.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the remaining operations return
         * empty results.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Intent showFileChooser(final List<Uri[]> answers) {
        // onShowFileChooser must return true, meaning the activity keeps the callback to answer
        // later; the chooser params are passed as null.
        assertTrue(page.getWebChromeClient().onShowFileChooser(activity.wv, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        }, null));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started with request code 1, the same code under which receiveResult
        // delivers the results.
        assertEquals(1, started.requestCode);
        return started.intent;
    }

    private void pressBack() {
        // A full press is a down event followed by an up event, as the platform delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void awaitTopicQueue(String expected) throws InterruptedException {
        // the SDK writes its topic queue on a background thread
        String queue = null;
        // Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each
        // time, and stops once the stored queue equals the expected text.
        for (int i = 0; i < 100 && !expected.equals(queue); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
            queue = prefs("com.google.android.gms.appid").getString("topic_operation_queue", null);
        }
        assertEquals(expected, queue);
    }
}
