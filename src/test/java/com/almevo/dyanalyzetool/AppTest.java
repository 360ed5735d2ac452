/*
 * Robolectric tests of the app's start, share gate and QQ links, run against a local ConfigServer.
 * serve writes a properties file, starts the server on a free port and points the HTTP proxy at
 * it, and stopServer shuts it after each test. main skips the network by building MainActivity
 * straight from a DataBean parsed from CONFIG plus extra fields. QQ is made present by installing
 * a package with its name, and started activities are read from the shadow application's queue.
 */
package com.almevo.dyanalyzetool;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.almevo.dyanalyzetool.Bean.AppConfigBean;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import configserver.ConfigServer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The closing brace is left off so config can append fields before closing it. Single quotes
     * work because Gson reads leniently and the server passes the text through unchanged. close
     * and control_open are absent here.
     */
    private static final String CONFIG = "{'alert_content':'公告','share_count':'2','is_alert':'0','is_alert_cancel':'0','group_qq':'1',"
            + "'cs_qq':'2','share_content':'快来','home_url':'http://h/','notice':'通知','ad_url1':'http://ad/'";
    /**
     * This is the properties key for the bundle with no sub bundle, and '=' splits key from value
     * when the server loads the file.
     */
    private static final String BUNDLE = "com.almevo.dyanalyzetool=";
    private static final String CARD = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=";
    /**
     * The uin values 1 and 2 are the group_qq and cs_qq values in CONFIG.
     */
    private static final String GROUP_CARD = CARD + "1&card_type=group&source=qrcode";
    private static final String PERSON_CARD = CARD + "2&card_type=person&source=qrcode";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static String config(String extra) {
        return CONFIG + extra + "}";
    }

    private void serve(String data) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), data.getBytes("UTF-8"));
        // Port 0 lets the system pick a free port, which is read back just below.
        server = ConfigServer.start(0, file.getPath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    private MainActivity main(String extra) {
        AppConfigBean.DataBean bean = new Gson().fromJson(config(extra), AppConfigBean.DataBean.class);
        // setup runs onCreate through onResume, so any alert dialog is already showing when this
        // returns.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("appConfig", bean)).setup().get();
    }

    private void installQQ() {
        PackageInfo qq = new PackageInfo();
        // Only the package name is set, and the tests rely on it alone to make QQ count as
        // installed.
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
    }

    private String startedUri() {
        // This takes the next Intent off the queue, so repeated calls walk the started activities
        // in order.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        // Idling runs the work the button handler posted before the test checks it.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void launchPostsSubBundleAndOpensMainWithItsConfig() throws Exception {
        File apk = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // CommonUtils reads this zip comment as the sub bundle.
            zip.setComment("qd7");
            // One entry is needed, because ZipOutputStream will not close a zip with none.
            zip.putNextEntry(new ZipEntry("a"));
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        // The server gets two lines, com.almevo.dyanalyzetool and com.almevo.dyanalyzetool/qd7.
        // Only the second has share_count 5, so 5 below proves the sub bundle was sent.
        serve(BUNDLE + config("") + "\n" + BUNDLE.replace("=", "/qd7=") + config(",'share_count':'5'"));
        assertEquals(app.getColor(R.color.colorToolbar), AppStart.launch().getWindow().getStatusBarColor());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.<AppConfigBean.DataBean>getParcelableExtra("appConfig").getShare_count());
    }

    @Test
    public void closedAppShowsNoticeAndFinishesOnOk() throws Exception {
        // A missing APK makes the sub bundle empty, so the server falls back to the plain bundle
        // line.
        app.getApplicationInfo().sourceDir = "/missing.apk";
        serve(BUNDLE + config(",'close':'1'"));
        LaunchActivity activity = AppStart.launch();
        // The close notice shows alert_content as its message.
        assertEquals("公告", ShadowView.innerText(dialog().findViewById(android.R.id.message)));
        click(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void controlClosedOpensPureActivity() throws Exception {
        serve(BUNDLE + config(",'control_open':'0'"));
        AppStart.launch();
        // The started Intent is built into a real activity to check what PureActivity shows.
        Activity pure = Robolectric.buildActivity(PureActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("DY分析工具", ShadowView.innerText(pure.findViewById(android.R.id.content)));
    }

    @Test
    public void failedLoadShowsToast() throws Exception {
        // An unknown bundle gets a 404, and stopping the server below makes the request fail
        // outright. Both paths must end in the same toast.
        serve("other.app=" + config(""));
        AppStart.launch();
        assertEquals("加载配置失败", ShadowToast.getTextOfLatestToast());
        // The toast is cleared so the second check cannot pass on the first one.
        ShadowToast.reset();
        server.stop(0);
        AppStart.launch();
        assertEquals("加载配置失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainShowsShareProgressAndButtons() {
        // With share_count 2 and no shares yet, the count reads 0/2.
        assertEquals("分享到足够的QQ群后即可解锁全部功能 您已经分享 0/2次 分享 加入QQ群 联系作者",
                ShadowView.innerText(main("").findViewById(R.id.layout_main_base)));
    }

    @Test
    public void alertOffersCancelOnlyWhenAllowedAndOpensGroupCard() {
        installQQ();
        // dialog() returns the latest dialog, so each check looks at the alert of the activity
        // just built.
        main(",'is_alert':'1','is_alert_cancel':'1'");
        assertEquals(View.VISIBLE, dialog().getButton(BUTTON_NEGATIVE).getVisibility());
        main(",'is_alert':'1'");
        assertEquals(View.GONE, dialog().getButton(BUTTON_NEGATIVE).getVisibility());
        click(BUTTON_POSITIVE);
        assertEquals(GROUP_CARD, startedUri());
    }

    @Test
    public void qqCardButtonsNeedQQAndNumber() {
        // Before installQQ, a QQ button only shows a toast.
        main("").findViewById(R.id.bt_join).performClick();
        assertEquals("没有安装QQ，请先去安装QQ!", ShadowToast.getTextOfLatestToast());
        installQQ();
        main("").findViewById(R.id.bt_join).performClick();
        assertEquals(GROUP_CARD, startedUri());
        // A blank group number counts as not configured.
        main(",'group_qq':' '").findViewById(R.id.bt_join).performClick();
        assertEquals("功能未开放", ShadowToast.getTextOfLatestToast());
        main("").findViewById(R.id.bt_contact).performClick();
        assertEquals(PERSON_CARD, startedUri());
    }

    @Test
    public void shareBelowNeededCountSharesToQQAndKeepsCount() {
        installQQ();
        main("").findViewById(R.id.bt_share).performClick();
        // The share button asks first, and only its OK starts the chooser, whose wrapped Intent
        // carries share_content.
        click(BUTTON_POSITIVE);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("快来", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // A fresh MainActivity shows 1/2, so the count outlives the activity that shared.
        assertEquals("您已经分享 1/2次", ShadowView.innerText(main("").findViewById(R.id.tvShareCount)));
    }

    @Test
    public void sharedEnoughOpensSecondActivityWithPageNoticeAdAndQQButtons() throws Exception {
        installQQ();
        File png = tmp.newFile();
        // A 2x2 PNG on disk serves as ad_image1 through its file URI, so the ad download needs no
        // network.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // With share_count 0 the needed shares are already reached, so share opens SecondActivity
        // at once.
        main(",'share_count':'0','ad_image1':'" + png.toURI() + "'").findViewById(R.id.bt_share).performClick();
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("http://h/", shadowOf((WebView) second.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("通知", ShadowView.innerText(second.findViewById(R.id.tv_notice)));
        ImageView ad = second.findViewById(R.id.iv_ad);
        // The ad loads on a worker thread, so the test polls until runOnUiThread has set it.
        AppStart.idleUntil(() -> ad.getDrawable() != null);
        // Width 2 shows the view holds the image written above.
        assertEquals(2, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
        ad.performClick();
        assertEquals("http://ad/", startedUri());
        second.findViewById(R.id.bt_join).performClick();
        assertEquals(GROUP_CARD, startedUri());
        second.findViewById(R.id.bt_contact).performClick();
        assertEquals(PERSON_CARD, startedUri());
    }
}
