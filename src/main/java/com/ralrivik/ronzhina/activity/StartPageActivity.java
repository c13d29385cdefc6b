/*
 * Routes app start to a web page. If privacy consent is stored and the web flag is set, it opens
 * the saved address at once. If consent is stored but the flag is not set, it fetches remote
 * configuration. Otherwise it first shows the privacy dialog, whose agree button stores consent
 * and fetches. The fetch picks an address by the channel field, stores it and the formatted
 * response through SPUtils, and opens WebViewActivity with either that address or a bundled local
 * page.
 */
package com.ralrivik.ronzhina.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralrivik.ronzhina.R;
import com.ralrivik.ronzhina.dialog.PrivacyDialogUtils;
import com.ralrivik.ronzhina.http.HttpUtils;
import com.ralrivik.ronzhina.http.JsonDataProcessor;
import com.ralrivik.ronzhina.httpbean.DataBean;
import com.ralrivik.ronzhina.utils.SPUtils;
import com.ralrivik.ronzhina.utils.SingletonDCL;
import com.ralrivik.ronzhina.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class StartPageActivity extends AppCompatActivity {
    public LoadingDialog loadingDialog;
    /**
     * Selects which of the eight address getters getConfig uses; the value is also published
     * through SingletonDCL.
     */
    public String channel = "360"; // 华为 huawei 小米 xiaomi 百度 baidu oppo oppo vivo vivo
    // 应用宝 yingyongbao 360 360 荣耀 rongyao
    public String configUrl = "https://api.jsonbin.io/v3/b/YOUR_BIN_ID/latest"; // 远程配置地址

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star);

        loadingDialog = LoadingDialog.getInstance(StartPageActivity.this);
        // The channel is stored before any branch, so it is set on every path, including the
        // direct jump.
        SingletonDCL.getInstance().setChannel(channel);

        // These flags come from earlier runs. The saved address only exists after a successful
        // fetch wrote it with setKeyUrl.
        if (SPUtils.getKeyPrivacy(this)) {
            if (SPUtils.getKeyWeb(this)) {
                String url = SPUtils.getKeyUrl(StartPageActivity.this);
                Intent intent = new Intent(StartPageActivity.this, WebViewActivity.class);
                intent.putExtra("url",  url);
                StartPageActivity.this.startActivity(intent);
                finish();
            } else {
                getConfig();
            }

        } else {
            showPrivacyDialog();
        }


    }

    public final void showPrivacyDialog() {
        PrivacyDialogUtils.showPrivacyDialog(StartPageActivity.this, new PrivacyDialogUtils.OnPrivacyDialogListener() {
            @Override
            public void onAgree() {
                // Consent is stored before fetching, so later launches skip the dialog even if the
                // fetch fails.
                SPUtils.setKeyPrivacy(StartPageActivity.this, true);
                getConfig();
            }

            @Override
            public void onExit() {
                PrivacyDialogUtils.dismissDialog();
                SPUtils.setKeyPrivacy(StartPageActivity.this, false);
                // Consent is stored as false and the whole process exits.
                System.exit(0);
            }
        });
    }

    public final void getConfig() {
        loadingDialog.show("正在加载...");

        // These two headers are sent with the configuration request.
        Map<String, String> map = new HashMap<>();
        map.put("X-Master-Key", "YOUR_MASTER_KEY");
        map.put("X-Access-Key", "YOUR_ACCESS_KEY");

        HttpUtils.getInstance().getStringWithHeaders(configUrl,
                map,
                new HttpUtils.HttpStringCallback() {
                    @Override
                    public void onError(String error) {
                        // On any failure, the bundled local index page is shown instead of a
                        // remote address.
                        loadingDialog.dismiss();
                        Intent intent = new Intent(StartPageActivity.this, WebViewActivity.class);
                        intent.putExtra("url", "file:///android_asset/huawei/index.html");
                        StartPageActivity.this.startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onSuccess(String result) {

                        loadingDialog.dismiss();
                        Gson gson = new Gson();
                        DataBean dataBean;
                        try {
                            dataBean = gson.fromJson(result, DataBean.class);
                        } catch (JsonSyntaxException e) {
                            // Malformed JSON becomes null, so the null check below handles it
                            // along with empty bodies.
                            dataBean = null;
                        }
                        // 空内容、错误对象或缺少记录字段时，与请求失败一样打开本地首页
                        if (dataBean == null || dataBean.getRecord() == null
                                || dataBean.getRecord().getTitleName() == null) {
                            // Calls this callback's own onError so that a bad body takes the same
                            // fallback as a network error.
                            onError(result);
                            return;
                        }
                        DataBean.RecordBean.TitleNameBean recordBean = dataBean.getRecord().getTitleName();

                        // 按渠道选取对应的地址
                        String url = "";
                        // The channel is matched against eight fixed values; any other value
                        // leaves url empty, and the empty string is still saved.
                        if (channel.equals("xiaomi")){
                            url = recordBean.getIndexM();
                        }else if(channel.equals("huawei")){
                            url = recordBean.getIndexH();
                        }else if(channel.equals("baidu")){
                            url = recordBean.getIndexB();
                        }else if(channel.equals("oppo")){
                            url = recordBean.getIndexO();
                        }else if(channel.equals("vivo")){
                            url = recordBean.getIndexV();
                        }else if(channel.equals("yingyongbao")){
                            url = recordBean.getIndexY();
                        }else if(channel.equals("360")){
                            url = recordBean.getIndexS();
                        }else if(channel.equals("rongyao")){
                            url = recordBean.getIndexR();
                        }

                        // The parsed title bean is kept in the singleton for other screens to
                        // read.
                        SingletonDCL.getInstance().setRecordBean(recordBean);


                        String record = JsonDataProcessor.formatRecord(result);
                        SPUtils.setKeyJson(StartPageActivity.this, record);
                        // Saving the address lets a later launch open it directly through the
                        // web-flag branch in onCreate without a network call.
                        SPUtils.setKeyUrl(StartPageActivity.this, url);


                        boolean isShow = SPUtils.getKeyWeb(StartPageActivity.this);

                        Intent intent = new Intent(StartPageActivity.this, WebViewActivity.class);
                        // The web flag decides whether the fetched address or the local page
                        // opens; either way the address has already been saved.
                        if (isShow) {
                            intent.putExtra("url", url);
                        } else {
                            intent.putExtra("url",  "file:///android_asset/huawei/index.html");
                        }
                        StartPageActivity.this.startActivity(intent);
                        // Finishing removes the start screen, so back from the web view does not
                        // return to it.
                        finish();
                    }
                });
    }
}
