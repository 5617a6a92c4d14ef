/*
 * Drives the chat window's picture and voice features end to end under Robolectric, with a
 * StandInServer started before each test and stopped after it. Each test logs in through
 * ChatTest.visitorList, opens the chat with guest1 where it needs one, and checks the shown view,
 * a saved or downloaded file, or the bytes the server received. The ImageLoader tests run their
 * own JDK HttpServer so they can hold back or break off a download. Host.waitFor is used wherever
 * a load, upload or playback finishes asynchronously.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.ConsultationActivity;
import cn.xiaoneng.activity.ShowAlbumActivity;
import cn.xiaoneng.activity.ShowCameraActivity;
import cn.xiaoneng.activity.ShowPictureActivity;
import cn.xiaoneng.adapter.ChatAdapter;
import cn.xiaoneng.chat.ChatSessionManager;
import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.image.ImageLoader;
import cn.xiaoneng.init.SdkInitializer;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.message.FileMessage;
import cn.xiaoneng.message.PictureMessage;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.util2.XmlUtil;
import cn.xiaoneng.voice.VoiceInputManager;
import standin.StandInServer;

/** Pictures and voice in the chat window, against the stand-in server's chat channel and file server. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Started anew before every test on the default HTTP and MQTT ports, and stopped after it.
     */
    private StandInServer server;
    /**
     * The visitor list screen from which the tests open the chat with guest1.
     */
    private ConsultationActivity list;

    /** Logs in, opens the visitor list with visitor "guest1" on it, and waits for the chat channel. */
    @Before
    public void loginWithAVisitor() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_HTTP_PORT, StandInServer.DEFAULT_MQTT_PORT);
        list = ChatTest.visitorList(server);
    }

    /**
     * Runs after every test, pass or fail, so the fixed ports are free for the next test's server.
     */
    @After
    public void stopServer() {
        AppUtil.closeAppResources();
        server.stop();
    }

    /** The stored messages of the chat with guest1, oldest first. */
    private static List<?> stored() {
        List<?> messages = ClientManager.getInstance().chatDb.loadMessages("guest1");
        // A null result from the database becomes an empty list, so callers can check size() or
        // index into it without a null check.
        return messages == null ? List.of() : messages;
    }

    /** Taps the plus menu's i-th item and returns the screen it starts. */
    private static Intent plusItem(ChatActivity chat, int i) {
        chat.findViewById(R.id.btn_plus).performClick();
        ViewGroup pager = chat.findViewById(R.id.vp_contains);
        GridView items = null;
        // Keeps the first GridView among the pager's children, because later ones leave items
        // unchanged.
        for (int c = 0; c < pager.getChildCount(); c++) {
            items = items == null && pager.getChildAt(c) instanceof GridView ? (GridView) pager.getChildAt(c) : items;
        }
        // Builds a fresh row view for item i from the adapter, not the laid-out one, and clicks
        // its button. The started intent is then read from the activity's shadow without launching
        // that screen.
        items.getAdapter().getView(i, null, items).findViewById(R.id.messageFunctionBtn).performClick();
        return shadowOf(chat).getNextStartedActivity();
    }

    /** A w x h PNG picture. */
    static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // TYPE_INT_RGB pixels start at zero, so the picture is all black. Only its size and its
        // being a valid PNG matter to the tests.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A touch event of count fingers on a horizontal line, span pixels apart around x = 300. */
    private static MotionEvent pinch(long down, long time, int action, int count, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits span/2 left of x = 300 and every other finger span/2 right of it. With
            // span 100 the two fingers are at 250 and 350.
            coords[i].x = 300 + (i == 0 ? -span : span) / 2;
            coords[i].y = 300;
        }
        // Pressure and size are 1 and precision is 1 on both axes. Meta state, button state,
        // device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aVisitorsPictureOpensFullScreenZoomsByDoubleTapAndPinchAndIsSaved() throws Exception {
        ChatActivity chat = ChatTest.openChat(list);
        // The visitor sends cat.png as a 40 x 30 PNG, and the server must accept it.
        assertTrue(server.visitorSendsFile("guest1", "Visitor One", 2, "cat.png", png(40, 30), 0));
        ListView rows = chat.findViewById(R.id.chatListView);
        // The picture arrives as the second row, at index 1.
        Host.waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.l_tv_chatimage).performClick();
        // Clicking the picture only records a start of ShowPictureActivity, so the test builds the
        // viewer from that intent and runs it through setup.
        ShowPictureActivity viewer = Robolectric.buildActivity(ShowPictureActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ImageView picture = viewer.findViewById(R.id.show_image_item);
        // The bitmap loads asynchronously. Only once a BitmapDrawable is set does the matrix read
        // next hold the fitted scale.
        Host.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        float[] fitted = new float[9];
        // fitted[0] is the horizontal scale (MSCALE_X) before any gesture and is the base for both
        // zoom checks.
        picture.getImageMatrix().getValues(fitted);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // t is read before t += 50 runs, so each event's down time is the previous timestamp
            // and its event time 50 ms later. Two tap pairs at (20, 15) form a double tap.
            picture.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, action, 20, 15, 0));
        }
        assertEquals(ImageView.ScaleType.MATRIX, picture.getScaleType());
        float[] zoom = new float[9];
        picture.getImageMatrix().getValues(zoom);
        // A double tap must exactly double the fitted scale, within 0.001.
        assertEquals(2 * fitted[0], zoom[0], 0.001f);
        // Finger 0 goes down and finger 1 joins, with pointer index 1 in the action's index bits.
        // Three moves spread the fingers, then finger 1 lifts.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int i = 0; i < actions.length; i++) {
            // The spans per step are 100, 100, 200, 300, 400 and 500, because i - 1 is clamped at
            // 0. The first event carries one finger and the rest carry two.
            picture.dispatchTouchEvent(pinch(t, t += 20, actions[i], i == 0 ? 1 : 2, 100 + Math.max(0, i - 1) * 100));
        }
        picture.getImageMatrix().getValues(zoom);
        // Starting from the doubled scale, the pinch must leave the scale at three times the
        // fitted one.
        assertEquals(3 * fitted[0], zoom[0], 0.001f);
        picture.performLongClick();
        // The save item, reached after the long press, must report success in a toast.
        viewer.findViewById(R.id.tv_stolocal).performClick();
        assertEquals(viewer.getString(R.string.xn_tt_savepicture_success), ShadowToast.getTextOfLatestToast());
        // The SDK config names the directory that user-saved pictures go to, and exactly one
        // non-empty file must be there.
        File[] saved = new File((String) SdkInitializer.getSdkConfig().get("xn_pic_user_manage_dir")).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void aGifNotYetDownloadedIsShownFromItsSource() throws Exception {
        // Points at the StandInServer's file endpoint. Nothing in this test writes the file at
        // picturelocal.
        String source = "http://127.0.0.1:" + StandInServer.DEFAULT_HTTP_PORT + "/file?id=1";
        Intent open = new Intent(list, ShowPictureActivity.class).putExtra("picturetype", "gif").putExtra("picturesource", source)
                .putExtra("picturelocal", ClientManager.getInstance().loadFlashServerMap().get("xn_pic_dir") + "1_kf_anim.gif");
        ShowPictureActivity viewer = Robolectric.buildActivity(ShowPictureActivity.class, open).setup().get();
        WebView gif = viewer.findViewById(R.id.wv_biggif);
        // With no local copy, the HTML in the viewer's WebView must use the remote source as a
        // single-quoted src, as read from the shadow's last loadDataWithBaseURL.
        assertTrue(shadowOf(gif).getLastLoadDataWithBaseURL().data.contains("src='" + source + "'"));
    }

    @Test
    public void aPictureAskedForByTwoViewsAtOnceShowsInBothAndShowingItAgainReleasesItsFile() throws Exception {
        byte[] cat = png(40, 30);
        // Stays at 1 until both display calls are made, so the server answers no request before
        // the second view has asked.
        CountDownLatch bothAsked = new CountDownLatch(1);
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/cat.png", exchange -> {
            try {
                // Blocks this server thread until released. An interrupt just lets the response go
                // out early.
                bothAsked.await();
            } catch (InterruptedException e) {
            }
            // A fixed content length equal to the PNG's size, so this download completes normally.
            exchange.sendResponseHeaders(200, cat.length);
            exchange.getResponseBody().write(cat);
            exchange.close();
        });
        pictures.start();
        ImageLoader loader = ImageLoader.getInstance(list);
        String url = "http://127.0.0.1:" + pictures.getAddress().getPort() + "/cat.png";
        String local = list.getCacheDir() + "/shown/cat.png";
        ImageView first = new ImageView(list);
        ImageView second = new ImageView(list);
        // Both views ask for the same local path and URL while the download is held back by the
        // latch.
        loader.display(7, local, url, first, null, 0, 0, null);
        loader.display(7, local, url, second, null, 0, 0, null);
        // Gives both requests time to reach the loader before the answer is released.
        Thread.sleep(300);
        bothAsked.countDown();
        // Both views must end up showing the bitmap.
        Host.waitFor(() -> first.getDrawable() instanceof BitmapDrawable && second.getDrawable() instanceof BitmapDrawable);
        pictures.stop(0);

        // On Linux, /proc/self/fd lists the process's open file descriptors. The count is taken
        // after the downloads finished and the picture server stopped.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            ImageView again = new ImageView(list);
            // The picture server is stopped and the source is the local file itself, so each call
            // must be served from the copy on disk.
            loader.display(3, local, local, again, null, 0, 0, null);
            Host.waitFor(() -> again.getDrawable() instanceof BitmapDrawable);
        }
        // Twenty displays may add fewer than 10 open descriptors, which a handle kept open per
        // read would exceed.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void aPictureOrGifWhoseDownloadBreaksOffIsNotKeptAsItsLocalCopy() throws Exception {
        // The first 50 bytes of a valid PNG: a truncated body that cannot decode as the whole
        // picture.
        byte[] half = Arrays.copyOf(png(40, 30), 50);
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/cut.png", exchange -> {
            // Length 0 makes the JDK server send a chunked body. Throwing before close ends the
            // exchange without its final chunk, so the client sees the stream break off.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(half);
            exchange.getResponseBody().flush();
            throw new IllegalStateException("connection lost");
        });
        pictures.start();
        ImageLoader loader = ImageLoader.getInstance(list);
        String url = "http://127.0.0.1:" + pictures.getAddress().getPort() + "/cut.png";
        File picture = new File(list.getCacheDir(), "cut/picture.png");
        boolean[] done = {false};
        // The Handler runs on the main looper and sets done on any message the loader posts to it,
        // which tells the test that the attempt has ended.
        loader.display(7, picture.getPath(), url, new ImageView(list), null, 0, 0, new Handler(Looper.getMainLooper(), m -> done[0] = true));
        Host.waitFor(() -> done[0]);
        // No partial file may remain at the local path once the failed download is over.
        assertFalse(picture.exists());

        File gif = new File(list.getCacheDir(), "cut/moving.gif");
        WebView page = new WebView(list);
        // The same broken URL, this time shown in a WebView with no ImageView. Completion is seen
        // when the WebView loads anything.
        loader.display(5, gif.getPath(), url, null, page, 0, 0, null);
        Host.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertFalse(gif.exists());
        pictures.stop(0);
    }

    /** Sends the record button a touch at height y. */
    private static void touch(View button, int action, float y) {
        // Down time and event time are both now.
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
        // Idling the main looper runs whatever the button posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the record button; the recorder's file (which the shadowed recorder does not write) gets audio. */
    private static File press(View button, byte[] audio) throws Exception {
        // The press is at y = 500. Later events at a smaller y count as the finger slid up from
        // there.
        touch(button, MotionEvent.ACTION_DOWN, 500);
        // fileName is private in VoiceInputManager. It is read after the down event so that it
        // names the recording just started.
        Field fileName = VoiceInputManager.class.getDeclaredField("fileName");
        fileName.setAccessible(true);
        File file = new File((String) fileName.get(VoiceInputManager.getInstance()));
        // These bytes are what the server must receive if this clip is sent.
        Files.write(file.toPath(), audio);
        return file;
    }

    /** Runs the main looper for ms milliseconds of real time. */
    private static void hold(long ms) throws Exception {
        // Wall-clock time is used, so a clip is held for real milliseconds.
        long end = System.currentTimeMillis() + ms;
        Host.waitFor(() -> System.currentTimeMillis() >= end);
    }

    @Test
    public void aVoiceMessageIsRecordedWhileHeldAndSentButNotWhenTooShortOrSlidUp() throws Exception {
        // External storage is reported as mounted before any recording starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatActivity chat = ChatTest.openChat(list);
        chat.findViewById(R.id.btn_voice).performClick();
        View record = chat.findViewById(R.id.btn_record);
        // First clip: held about 400 ms and released where it was pressed.
        press(record, new byte[] {9, 9});
        hold(400);
        touch(record, MotionEvent.ACTION_UP, 500);
        ImageView volume = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_img);
        // The dialog's image must show the too-short drawable, identified by the resource it was
        // created from.
        assertEquals(R.drawable.message_short, shadowOf(volume.getDrawable()).getCreatedFromResId());
        hold(500);

        // Second clip: held 1.2 s, then the finger moves 200 pixels up to y = 300 and is released
        // there, which must cancel the clip.
        press(record, new byte[] {8, 8});
        hold(1200);
        touch(record, MotionEvent.ACTION_MOVE, 300);
        touch(record, MotionEvent.ACTION_UP, 300);
        hold(500);

        byte[] audio = {1, 2, 3, 4, 5};
        // Third clip: held 1.2 s and released at y = 480, only 20 pixels above the press, so it is
        // sent.
        press(record, audio);
        hold(1200);
        touch(record, MotionEvent.ACTION_UP, 480);
        // Waits until the visitor has one message and the first stored message reaches sendStatus
        // 2.
        Host.waitFor(() -> server.getVisitorInbox("guest1").size() == 1 && ((BaseMessage) stored().get(0)).sendStatus == 2);
        // The inbox entry names the uploaded file, whose bytes must equal those written into the
        // recorder's file.
        assertArrayEquals(audio, server.getFile(server.getVisitorInbox("guest1").get(0)));
        // The too-short and slid-up clips must leave no stored message.
        assertEquals(1, stored().size());
    }

    @Test
    public void aVisitorsVoiceMessagePlaysDownloadedOnceAndStopsWhenRecordingStarts() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatActivity chat = ChatTest.openChat(list);
        // The visitor sends hi.amr holding three bytes.
        assertTrue(server.visitorSendsFile("guest1", "Visitor One", 6, "hi.amr", new byte[] {3, 3, 3}, 2));
        ListView rows = chat.findViewById(R.id.chatListView);
        Host.waitFor(() -> rows.getAdapter().getCount() == 2);
        // The message already holds its local path, so the media player can be told about that
        // path before any download.
        String path = ((VoiceMessage) stored().get(0)).voiceLocalPath;
        // ShadowMediaPlayer prepares only the data sources it has media info for. This gives the
        // path a 2000 ms clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ChatAdapter adapter = ChatSessionManager.getInstance().chatAdapter;
        View voice = rows.getAdapter().getView(1, null, rows).findViewById(R.id.i_tv_chatccl);
        voice.performClick();
        // The first click downloads the clip and plays it. isPlaying on the session's adapter
        // tracks playback.
        Host.waitFor(() -> adapter.isPlaying);
        assertArrayEquals(new byte[] {3, 3, 3}, Files.readAllBytes(new File(path).toPath()));
        // A second click on the playing clip stops it, and a third starts it again from the same
        // row view.
        voice.performClick();
        assertTrue(!adapter.isPlaying);
        voice.performClick();
        assertTrue(adapter.isPlaying);
        // There must be only one GET to the file endpoint, so the replay used the local copy.
        assertEquals(1, server.getHttpRequests().stream().filter(r -> r.startsWith("GET /file")).count());

        chat.findViewById(R.id.btn_voice).performClick();
        press(chat.findViewById(R.id.btn_record), new byte[] {1});
        // Starting a recording must stop the clip that is playing.
        assertTrue(!adapter.isPlaying);
    }

    @Test
    public void aPictureFromTheGalleryOrTheCameraUploadsShowsAndReachesTheVisitor() throws Exception {
        ChatActivity chat = ChatTest.openChat(list);
        byte[] picked = {1, 2, 3, 4};
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Robolectric's content resolver returns these bytes when this uri is opened.
        shadowOf(chat.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picked));
        // Plus-menu item 0 starts ShowAlbumActivity, which is built from that intent.
        ShowAlbumActivity album = Robolectric.buildActivity(ShowAlbumActivity.class, plusItem(chat, 0)).setup().get();
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album screen asks the system picker for a picture, and the shadow delivers the
        // registered uri as an OK result.
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Host.waitFor(() -> server.getVisitorInbox("guest1").size() == 1);
        // The visitor must receive exactly the bytes behind the uri.
        assertArrayEquals(picked, server.getFile(server.getVisitorInbox("guest1").get(0)));

        byte[] taken = {5, 6, 7};
        ShowCameraActivity camera = Robolectric.buildActivity(ShowCameraActivity.class, plusItem(chat, 1)).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera screen puts its own output uri in the capture intent. The test registers
        // bytes for that uri and then delivers an OK result with an empty intent, so the picture
        // can be read only from that output uri.
        shadowOf(chat.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(taken));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // Waits for the second delivery and for the second stored message to reach sendStatus 2.
        Host.waitFor(() -> server.getVisitorInbox("guest1").size() == 2 && ((BaseMessage) stored().get(1)).sendStatus == 2);
        assertArrayEquals(taken, server.getFile(server.getVisitorInbox("guest1").get(1)));
        ListView rows = chat.findViewById(R.id.chatListView);
        // The row present when the chat opened, plus the two pictures.
        assertEquals(3, rows.getAdapter().getCount());
        // The row at index 2 is the camera picture and must hold an image view.
        assertTrue(rows.getAdapter().getView(2, null, rows).findViewById(R.id.i_tv_chatimage) != null);
    }

    @Test
    public void aPushedPictureOrFileKeepsItsText() {
        Map picture = XmlUtil.parseMessageXml("<msg type=\"2\" msgid=\"v1\" url=\"http://h/file?id=1\" sourceurl=\"http://h/file?id=1\" oldfile=\"a.png\">see this</msg>");
        // The element's body text must survive into textMsg for a picture message and, below, for
        // a file message.
        assertEquals("see this", PictureMessage.createFromParams("guest1", null, 1L, picture).textMsg);
        Map file = XmlUtil.parseMessageXml("<msg type=\"1\" msgid=\"v2\" oldfile=\"a.pdf\">see this</msg>");
        assertEquals("see this", FileMessage.createFromParams("guest1", null, 1L, file).textMsg);
    }
}
