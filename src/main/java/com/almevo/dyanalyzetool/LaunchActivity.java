/*
 * Startup screen that posts the package name and a sub-bundle value read from the APK to the
 * appconfig endpoint, then routes on the reply. A close flag of "1" shows a blocking notice that
 * ends the activity. Otherwise, control_open "0" opens PureActivity, and any other value opens
 * MainActivity with the config attached. The reply is kept in mAppConfig so the exit dialog can
 * read its alert text after the callback has set it.
 */
package com.almevo.dyanalyzetool;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.almevo.dyanalyzetool.Bean.AppConfigBean;
import com.almevo.dyanalyzetool.utils.CommonUtils;
import com.socks.okhttp.plus.OkHttpProxy;
import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

public class LaunchActivity extends Activity {

    /**
     * Set in onSuccess before exitApp or the MainActivity extra reads it; it stays null until the
     * reply arrives.
     */
    private AppConfigBean.DataBean mAppConfig;
    private static  String BASE_URL = "http://api.example/index.php?s=/api/api/";
    /**
     * Filled by initData before loadAppConfig sends it, so the request depends on that call order.
     */
    private static String sub_bundle;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorToolbar));
        setContentView(R.layout.activity_launch);
        initView();
        initData();
    }

    private void initView() {
    }


    private void initData() {
        sub_bundle = CommonUtils.readSubBundleFromAPK(this);
        loadAppConfig();
    }

    private void exitApp() {
        // The dialog is not cancelable, so back presses and outside taps cannot dismiss it; only
        // the confirm button closes the activity.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage(mAppConfig.getAlert_content())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void loadAppConfig() {
        String url = BASE_URL + "appconfig";
        OkHttpProxy.post().url(url).tag(this).addParams("sub_bundle", sub_bundle).addParams("bundle", getPackageName()).enqueue(new OkCallback<AppConfigBean>(new OkJsonParser<AppConfigBean>() {
        }) {
            @Override
            public void onSuccess(int code, AppConfigBean response) {
                mAppConfig = response.getData();
                String close = response.getData().getClose();
                // This null-safe comparison lets a missing close field fall through to the normal
                // routing.
                if (close != null && close.equals("1")) {
                    exitApp();
                } else {
                    String control_open = mAppConfig.getControl_open();
                    if (control_open != null && control_open.equals("0")) {
                        Intent intent = new Intent(LaunchActivity.this, PureActivity.class);
                        // Clearing the task removes this screen, so pressing back on the next
                        // screen does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                    } else {
                        Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                        intent.putExtra("appConfig", mAppConfig);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }

                }
            }

            @Override
            public void onFailure(Throwable e) {
                // On failure only a toast appears, and the app stays on this screen with no retry.
                Toast.makeText(LaunchActivity.this, "加载配置失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
