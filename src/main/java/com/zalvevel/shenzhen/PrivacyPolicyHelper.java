/*
 * Shows a one-time, non-cancelable consent dialog over an Activity and records the user's
 * acceptance in a private SharedPreferences file. showPrivacyDialog first calls hasUserAgreed and
 * returns early when the stored flag is true. Otherwise it builds the dialog from a custom layout,
 * wires the link and buttons through setupDialogViews, and shows it. Agreeing dismisses the dialog
 * and stores true. Disagreeing only dismisses, so the dialog appears again on the next call.
 * clearAgreement removes the key, which makes hasUserAgreed fall back to false.
 */
package com.zalvevel.shenzhen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class PrivacyPolicyHelper {

    private static final String PREF_NAME = "privacy_policy_prefs";
    private static final String KEY_IS_AGREED = "is_privacy_policy_agreed";
    /**
     * Assigned in showPrivacyDialog before the dialog is shown, so the button listeners, which run
     * only on a later tap, can dismiss it.
     */
    private AlertDialog dialog;

    private Activity activity;

    public PrivacyPolicyHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 检查用户是否已经同意过协议
     * @return 如果已同意返回true，否则返回false
     */
    public boolean hasUserAgreed() {
        // A missing key yields the default false, so a fresh install or a cleared agreement counts
        // as not agreed.
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_IS_AGREED, false);
    }

    /**
     * 显示隐私政策弹窗
     */
    public void showPrivacyDialog() {
        // 如果用户已经同意过，则不再显示弹窗
        if (hasUserAgreed()) {
            return;
        }

        // 使用自定义布局创建弹窗
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The root is null because the builder attaches the view itself through setView.
        View view = inflater.inflate(R.layout.dialog_privacy_policy, null);

        builder.setView(view);
        builder.setCancelable(false); // 弹窗不可取消

        dialog = builder.create();

        // 设置弹窗内容和监听器
        setupDialogViews(view);

        dialog.show();
    }

    private void setupDialogViews(View view) {
        TextView tvPrivacyLink = view.findViewById(R.id.tv_privacy_link);
        TextView btnAgree = view.findViewById(R.id.btn_agree);
        TextView btnDisagree = view.findViewById(R.id.btn_disagree);

        // 设置隐私政策点击链接
        tvPrivacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicyWebPage();
            }
        });

        // 设置同意按钮监听器
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭弹窗
                if (dialog != null && dialog.isShowing()) {
                    // The isShowing guard makes a second tap on an already dismissed dialog do
                    // nothing.
                    dialog.dismiss();
                }
                // 保存用户已同意的状态
                saveAgreement(true);
            }
        });

        // 设置拒绝按钮监听器
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭弹窗
                if (dialog != null && dialog.isShowing()) {
                    // Nothing is stored here, so the next showPrivacyDialog call shows the dialog
                    // again.
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 打开隐私政策网页
     */
    private void openPrivacyPolicyWebPage() {
        // startActivity throws when no app can handle ACTION_VIEW. The catch keeps the dialog open
        // instead of crashing.
        try {
            // 直接打开浏览器
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://m.jobsite.example/gdweb/shenzhen/privacy_policy.html"));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存用户同意状态
     * @param isAgreed 是否同意
     */
    private void saveAgreement(boolean isAgreed) {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_AGREED, isAgreed);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // hasUserAgreed sees the new value right away.
        editor.apply();
    }

    /**
     * 清除用户同意状态
     */
    public void clearAgreement() {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Removing the key rather than writing false has the same effect on hasUserAgreed, because
        // a missing key reads as false.
        editor.remove(KEY_IS_AGREED);
        editor.apply();
    }
}
