/*
 * Shows two rows that open the personal and company login activities and, each time its view is
 * built, tries a silent login with the credentials stored in SharedPreferences. The stored type
 * picks the path: "per" posts to the personal login endpoint, "com" posts to the company one, and
 * any other value, including the empty default, sends nothing. Both posts send account and pws as
 * form fields and read the reply on OkHttp's worker thread. On the UI thread they then parse the
 * reply as JSON and open the matching hub activity when code is "secess", or the matching login
 * activity otherwise. Network and parse errors only show a toast.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_mine, container, false);

        LinearLayout personal_layout = (LinearLayout) result.findViewById(R.id.personal_layout);
        LinearLayout company_layout = (LinearLayout) result.findViewById(R.id.company_layout);
        personal_layout.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(),PerLoginActivity.class);
            startActivity(intent);
        });
        company_layout.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(),ComLoginActivity.class);
            startActivity(intent);
        });

        // 取出保存的参数
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        // Each value defaults to an empty string when its key has never been stored.
        String type = sharedPreferences.getString("type", "");
        String username = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");

        // 获取当前 Fragment 的类名
        String currentFragmentName = getClass().getSimpleName();

        // 根据不同的 Fragment 类名进行处理
        if ("MineFragment".equals(currentFragmentName)) {
            // getSimpleName returns "MineFragment" for this class, so this always runs here; a
            // subclass has a different simple name and would skip it.
            handleLoginForMine(type,username,password);
        }


        return result;
    }

    /**
     * Compares type exactly and case-sensitively; no request is made for any other value.
     */
    private void handleLoginForMine(String type,String username,String password) {
        // 处理 MineFragment 的登录逻辑
        if ("per".equals(type)) {
            performLogin(username, password);
        } else if ("com".equals(type)) {
            comformLogin(username, password);
        }
    }

    /**
     * Posts account and pws as a form to perlogin.asp; the reply is handled asynchronously, so
     * this returns at once.
     */
    private void performLogin(String username, String password) {
        OkHttpClient okHttpClient = new OkHttpClient();

        // 创建FormBody对象并添加参数
        FormBody requestBody = new FormBody.Builder()
                .add("account", username)
                .add("pws", password)
                .build();

        // 构造 POST 请求
        Request request = new Request.Builder()
                .url(HttpUtil.SERVER + "gdjobapi/perlogin.asp")
                .post(requestBody)
                .build();

        // Both callbacks run on an OkHttp worker thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // requireContext is reached only after runWhileAttached has checked isAdded, so it
                // does not throw here.
                runWhileAttached(() ->
                        Toast.makeText(requireContext(), "网络错误: " + e.getMessage(), Toast.LENGTH_SHORT).show()
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read on the worker thread before posting; the body is read whatever the HTTP
                // status, so a non-2xx reply is still parsed below.
                String responseData = response.body().string();
                // 处理来自服务器的响应数据
                runWhileAttached(() -> {
                    try {
                        // A body that is not a JSON object, or one without a code field, throws
                        // JSONException and ends in the toast below.
                        JSONObject jsonObject = new JSONObject(responseData);
                        String code = jsonObject.getString("code");
                        // Only the exact string "secess" counts as success; every other code opens
                        // the personal login screen.
                        if ("secess".equals(code)) {
                            // 登录成功，跳转到个人中心页面
                            Intent intent = new Intent(requireContext(), PerHubActivity.class);
                            requireActivity().startActivity(intent);
                        } else {
                            // 登录失败，跳转到登录页面
                            Intent intent = new Intent(requireContext(), PerLoginActivity.class);
                            requireActivity().startActivity(intent);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(requireContext(), "解析响应出错", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
    /**
     * Follows the same flow as performLogin, but posts to comlogin.asp and opens the company hub
     * or the company login screen.
     */
    private void comformLogin(String username, String password){
        OkHttpClient okHttpClient = new OkHttpClient();

        // 创建FormBody对象并添加参数
        FormBody requestBody = new FormBody.Builder()
                .add("account", username)
                .add("pws", password)
                .build();

        // 构造 POST 请求
        Request request = new Request.Builder()
                .url(HttpUtil.SERVER + "gdjobapi/comlogin.asp")
                .post(requestBody)
                .build();

        // Callbacks run on a worker thread; the reply is handled on the UI thread after the attach
        // check.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runWhileAttached(() ->
                        Toast.makeText(requireContext(), "网络错误: " + e.getMessage(), Toast.LENGTH_SHORT).show()
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read off the UI thread, whatever the status code.
                String responseData = response.body().string();
                // 处理来自服务器的响应数据
                runWhileAttached(() -> {
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        String code = jsonObject.getString("code");
                        // Any code other than exactly "secess" opens ComLoginActivity.
                        if ("secess".equals(code)) {
                            // 登录成功，跳转到企业中心页面
                            Intent intent = new Intent(requireContext(), ComHubActivity.class);
                            requireActivity().startActivity(intent);
                        } else {
                            // 登录失败，跳转到登录页面
                            Intent intent = new Intent(requireContext(), ComLoginActivity.class);
                            requireActivity().startActivity(intent);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(requireContext(), "解析响应出错", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only passes the call on to the superclass.
        super.onDestroy();
    }

    /** Runs the action on the UI thread, unless the fragment has left its activity meanwhile. */
    private void runWhileAttached(Runnable action) {
        // getActivity is checked on the calling thread and isAdded on the UI thread; if either
        // check fails, no toast or screen change happens.
        if (getActivity() != null) getActivity().runOnUiThread(() -> { if (isAdded()) action.run(); });
    }

}
