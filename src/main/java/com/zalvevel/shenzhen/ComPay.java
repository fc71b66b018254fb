/*
 * Opens a WeChat mini program page for payment and then closes itself at once. onCreate reads the
 * stored login data, OpenMiniPay builds and sends the launch request, and finish() runs whether or
 * not the request went out.
 */
package com.zalvevel.shenzhen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/*企业小程序支付*/
public class ComPay extends AppCompatActivity {
    private SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        OpenMiniPay();
        finish();
    }

    /**
     * Steps run in order: the installed check first, then registerApp, then sendReq. Any exception
     * is only printed, so the caller sees no error.
     */
    public void OpenMiniPay() {
        try {
            // 创建微信API实例（替换为你的AppID）
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

            // 检查微信是否已安装
            if (!api.isWXAppInstalled()) {
                Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
                return;
            }

            // 注册应用（确保在微信开放平台已配置）
            api.registerApp("YOUR_WECHAT_APP_ID");

            // 构建跳转请求
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 替换为你的小程序原始ID
            // The query string carries username, password, type and comtype from preferences; a
            // missing key adds an empty value, e.g. "username=&password=...".
            req.path = "/pages/android/android"+"?"+"username="+sharedPreferences.getString("username", "")+"&password="+sharedPreferences.getString("password", "")+"&usertype="+
                    sharedPreferences.getString("type", "")+"&comtype="+sharedPreferences.getString("comtype", ""); // 小程序路径
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 正式版

            // 发送请求
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
