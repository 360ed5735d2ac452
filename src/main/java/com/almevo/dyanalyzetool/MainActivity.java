/*
 * Gate screen that takes the server config from LaunchActivity's extra and asks the user to share
 * a message through QQ a set number of times before SecondActivity opens. The share count lives in
 * this activity's private preferences under ShareCount. hasShared bumps and saves it, and
 * updateShareCount redraws the colored count text, including on each resume. The contact button,
 * the join button and the alert dialog pass a QQ number from the config to startQQ, which builds a
 * QQ deep link and opens it only if the QQ package is installed.
 */
package com.almevo.dyanalyzetool;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almevo.dyanalyzetool.Bean.AppConfigBean;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    private AppConfigBean.DataBean mAppConfig;
    private Button mBtContactAuthor;
    private Button mBtJoinGroup;
    private Button mBtShare;
    private TextView mTvShareCount;
    /**
     * Persisted number of shares; it is read once in initData and increased only by hasShared.
     */
    private int mShareCount;
    /**
     * Required number of shares, taken from the config's share_count; it stays 0 while that string
     * is empty, which lets the gate pass at once.
     */
    private int mNeedShareCount;
    private TextView tvShareNote;
    private RelativeLayout baseLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorToolbar));
        setContentView(R.layout.activity_main);

        // initData must run first, because it finds the views and reads the config that initView
        // and configViews use; configViews reads mAppConfig without a null check.
        initData();
        initView();
        configViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs again on resume so the count text picks up the increment hasShared made when the
        // user returns from the share chooser.
        updateShareCount();
    }

    private void initData() {
        mBtContactAuthor = findViewById(R.id.bt_contact);
        mBtJoinGroup = findViewById(R.id.bt_join);
        mBtShare = findViewById(R.id.bt_share);
        mTvShareCount = findViewById(R.id.tvShareCount);
        tvShareNote = findViewById(R.id.tx_share_note);
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        mShareCount = preferences.getInt("ShareCount", 0);
        baseLayout = findViewById(R.id.layout_main_base);
        tvShareNote.setVisibility(View.INVISIBLE);
        mTvShareCount.setVisibility(View.INVISIBLE);
        // Parcelable config that LaunchActivity put under appConfig; configViews uses it right
        // away.
        mAppConfig = getIntent().getParcelableExtra("appConfig");
    }

    private void initView() {
        mBtContactAuthor.setOnClickListener(new OnContactAuthorListener());
        // Buttons start hidden here, and configViews makes them visible again in the same onCreate
        // pass.
        mBtContactAuthor.setVisibility(View.INVISIBLE);
        mBtJoinGroup.setOnClickListener(new OnJoinGroupListener());
        mBtJoinGroup.setVisibility(View.INVISIBLE);
        mBtShare.setOnClickListener(new OnShareListener());
        mBtShare.setVisibility(View.INVISIBLE);
        updateShareCount();
    }

    private void showViews() {
        mBtContactAuthor.setVisibility(View.VISIBLE);
        mBtJoinGroup.setVisibility(View.VISIBLE);
        mBtShare.setVisibility(View.VISIBLE);
    }

    private void configViews() {
        tvShareNote.setVisibility(View.VISIBLE);
        mTvShareCount.setVisibility(View.VISIBLE);
        showViews();
        // A non-numeric share_count makes Integer.valueOf throw NumberFormatException.
        if (mAppConfig.getShare_count().length() > 0) {
            mNeedShareCount = Integer.valueOf(mAppConfig.getShare_count());
        }
        updateShareCount();
        // equals is called on the config string, so is_alert must be non-null here.
        if (mAppConfig.getIs_alert().equals("1")) {
            showAlert();
        }
    }

    private void showAlert() {
        // With is_alert_cancel "1" the dialog also gets a cancel button that only closes it. In
        // both cases the dialog is not cancelable, and confirm opens the group card (type 3).
        if (mAppConfig.getIs_alert_cancel().equals("1")) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage(mAppConfig.getAlert_content())
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startQQ(getApplicationContext(), 3, mAppConfig.getGroup_qq());
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage(mAppConfig.getAlert_content())
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startQQ(getApplicationContext(), 3, mAppConfig.getGroup_qq());
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void updateShareCount() {
        String content = "您已经分享 " + mShareCount + "/" + mNeedShareCount + "次";
        int len = content.length();
        // Worked example: mShareCount 2 and mNeedShareCount 5 give "您已经分享 2/5次" of length 10.
        // Start 5 and end 4 color indices 5 to 9, which covers the space and "2/5" and leaves the
        // last character plain. The span always stops one character before the end.
        int start = 5;
        int end = len - start - 1;
        SpannableString string = new SpannableString(content);
        string.setSpan(new ForegroundColorSpan(Color.parseColor("#FFB265")), start, end + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvShareCount.setText(string);
    }

    private void hasShared() {
        // Counts in memory first; apply then writes ShareCount to the preferences asynchronously.
        mShareCount++;
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ShareCount", mShareCount);
        editor.apply();
    }

    // 按类型打开QQ聊天、个人资料卡或群资料卡
    public static void startQQ(Context context, int type, String qqValue) {
        // A null number and a blank number both get the not-available toast, and nothing is
        // opened.
        if (qqValue == null) {
            Toast.makeText(context, "功能未开放", Toast.LENGTH_SHORT).show();
            return;
        }
        if (qqValue.trim().length() == 0) {
            Toast.makeText(context, "功能未开放", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = null;
        // Type 1 opens a chat, 2 a person card and 3 a group card; any other type leaves url null.
        switch (type) {
            case 1:
                url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqValue;//uin是发送过去的qq号码
                break;
            case 2:
                url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=" + qqValue + "&card_type=person&source=qrcode";//人
                break;
            case 3:
                url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=" + qqValue + "&card_type=group&source=qrcode";//群
                break;
        }

        if (isQQClientAvailable(context)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is needed because callers pass the application context, which cannot
                // start an activity in an existing task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception exception) {
                Toast.makeText(context, "打开QQ失败，请联系作者。", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, "没有安装QQ，请先去安装QQ!", Toast.LENGTH_SHORT).show();
        }
    }

    // 检查是否安装QQ
    public static boolean isQQClientAvailable(Context context) {
        // Scans every installed package for the exact QQ package name; the result is false when
        // the list is null or has no match.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void shareQQ(Context context) {
        if (isQQClientAvailable(context)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, mAppConfig.getShare_content());
            intent.setType("text/plain");
            try {
                // Pins the send intent to QQ's JumpActivity before wrapping it in a chooser titled
                // for picking a share route.
                intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                Intent chooserIntent = Intent.createChooser(intent, "选择分享途径");
                if (chooserIntent == null) {
                    return;
                }
                context.startActivity(chooserIntent);
                // The count rises as soon as the chooser starts; what the user does in the chooser
                // is not checked.
                hasShared();
            } catch (Exception e) {
                // If starting the chooser throws, the pinned intent is started directly and no
                // share is counted.
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, "没有安装QQ，请先去安装QQ!", Toast.LENGTH_SHORT).show();
        }
    }


    class OnAdListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }

    class OnShareListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Re-reads share_count on each click, with the same empty check as configViews.
            if (mAppConfig.getShare_count().length() > 0) {
                mNeedShareCount = Integer.valueOf(mAppConfig.getShare_count());
            }
            // Example: with 3 required and 3 stored the gate opens; with 2 stored, the dialog
            // below shows 3 and 2 and offers to share.
            if (mShareCount >= mNeedShareCount) {
                Intent intent = new Intent(MainActivity.this, SecondActivity.class);
                // Clearing the task drops this screen, so pressing back in SecondActivity does not
                // return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                // GroupQQ and group carry the same group number, and author carries cs_qq.
                intent.putExtra("GroupQQ", mAppConfig.getGroup_qq());
                intent.putExtra("WebURL", mAppConfig.getHome_url());
                intent.putExtra("Notice", mAppConfig.getNotice());
                intent.putExtra("imageURL", mAppConfig.getAd_image1()); //ad_image1 广告图片
                intent.putExtra("clickURL", mAppConfig.getAd_url1()); //ad_url1 广告跳转网址
                intent.putExtra("group", mAppConfig.getGroup_qq());
                intent.putExtra("author", mAppConfig.getCs_qq());
                startActivity(intent);
            } else {
                String content = "在使用之前请通过QQ分享到" + mNeedShareCount + "个200人以上的QQ群。\n你现在已经分享了：" + mShareCount + "个QQ群，赶快去分享吧！";
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("温馨提示")
                        .setMessage(content)
                        .setPositiveButton("去分享", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                shareQQ(MainActivity.this);
                            }
                        }).create();
                // The dialog is not cancelable, so the only way out is the share button, which
                // calls shareQQ.
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    class OnJoinGroupListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Type 3 opens the group card for group_qq; the application context works because
            // startQQ adds NEW_TASK.
            startQQ(getApplicationContext(), 3, mAppConfig.getGroup_qq());
        }
    }

    class OnContactAuthorListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Type 2 opens the person card for cs_qq.
            startQQ(getApplicationContext(), 2, mAppConfig.getCs_qq());
        }
    }
}
