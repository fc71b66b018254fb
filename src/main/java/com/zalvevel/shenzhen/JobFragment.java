/*
 * Shows a paged list of jobs from the server for a fixed searchValue, plus rows that start the
 * registration and login activities and a search box that moves the host's ViewPager to index 2.
 * Each time the view is created it shows a one-row placeholder, resets pageNum and allJobs, and
 * fetches page 1. A drag or fling that reaches the bottom fetches the next page, up to page 50,
 * while pulling down only hides the indicator after 100 ms and fetches nothing. Every successful
 * page is appended to allJobs, the whole list is turned back into JSON for a new JobAdapter, and
 * the list is scrolled back near where it was. OkHttp callbacks reach the views only through
 * runWhileAttached, and the swipe-refresh indicator doubles as the flag that blocks a second load
 * while one is running.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JobFragment extends Fragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True from the start of a drag or fling until the list is idle, so onScrolled calls the user
     * did not cause, such as those after an adapter swap or a programmatic scroll, do not start a
     * page load.
     */
    private boolean isUserScrolling = false;
    /**
     * Renewed when the view is built, so every response renders all pages fetched since.
     */
    private List<Job> allJobs = new ArrayList<>();
    /**
     * Page the next request asks for, counted from 1; it is reset to 1 on each view creation,
     * raised by one before each load-more, and never goes past 50.
     */
    int pageNum = 1;
    /**
     * Sent as the searchValue query parameter, pasted into the URL as it stands; nothing in this
     * class changes it.
     */
    String searchValue = "深圳市";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View result = inflater.inflate(R.layout.fragment_job, container, false);
        swipeRefreshLayout = result.findViewById(R.id.swiperereshlayout);
        recyclerView = result.findViewById(R.id.job_rv);
        EditText searchBox = result.findViewById(R.id.search_box);
        LinearLayout register_resume = result.findViewById(R.id.register_resume);
        LinearLayout job_login = result.findViewById(R.id.job_login);
        LinearLayout company_register = result.findViewById(R.id.company_register);
        LinearLayout company_login = result.findViewById(R.id.company_login);
        searchBox.setOnClickListener(v -> {
            // Selects index 2 of the host activity's ViewPager; the activity layout must contain
            // main_vp, or vp is null.
            ViewPager vp = getActivity().findViewById(R.id.main_vp);
            vp.setCurrentItem(2);
        });
        register_resume.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(),ResumeRegister.class);
            startActivity(intent);
        });
        job_login.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(),PerLoginActivity.class);
            startActivity(intent);
        });
        company_register.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(),ComRegister.class);
            startActivity(intent);
        });
        company_login.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(),ComLoginActivity.class);
            startActivity(intent);
        });
        // JobAdapter takes its rows as a JSON array string, so a single placeholder row with id
        // "0" is shown until page 1 arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 在适配器中传入 Fragment 的 context 和数据
        recyclerView.setAdapter(new JobAdapter(requireContext(),this, "[{\"id\": \"0\", \"positionName\": \"加载中...\", \"companyName\": \"加载中...\", \"wageRange\": \"加载中...\"}]"));
        //加载效果
        swipeRefreshLayout.setRefreshing(true);
        pageNum = 1; // 视图重建时从第一页重新加载
        allJobs = new ArrayList<>();
        // The indicator turned on above is turned off when this request ends in success, an
        // unparseable or empty body, an HTTP error or a network failure, as long as the fragment
        // is still added.
        fetchDataFromServer();
        // 设置下拉刷新监听器
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // 在这里执行刷新操作
            refreshData();
        });
        // RecyclerView的滚动监听器
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 在滚动状态改变时更新标志
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                        newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // Settling, the fling after the finger lifts, keeps the flag set, so reaching
                    // the bottom during a fling also loads more.
                    isUserScrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isUserScrolling = false;
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Loads more only when the user is scrolling, the list cannot move further down
                // (canScrollVertically(1) is false at the bottom), and no request is running,
                // which the refresh indicator tracks.
                super.onScrolled(recyclerView, dx, dy);

                // 仅当用户正在滚动时才执行加载更多数据逻辑
                if (isUserScrolling && !recyclerView.canScrollVertically(1) && !swipeRefreshLayout.isRefreshing()) {
                    // 加载更多数据逻辑
                    swipeRefreshLayout.setRefreshing(true);
                    // At 50 nothing more is fetched.
                    if(pageNum < 50){
                        // Example: at pageNum 49 this makes 50 and fetches page 50; the next time
                        // the bottom is reached pageNum is already 50, so the toast shows and
                        // nothing is fetched.
                        pageNum++;
                    }else {
                        Toast.makeText(getActivity(), "最新职位已全部加载完成！", Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                        // The indicator was turned on just above, so it is turned off again before
                        // leaving.
                        return;
                    }
                    System.out.println(pageNum);
                    // Uses the pageNum just raised; searchValue stays the same.
                    fetchDataFromServer();
                }
            }
        });
        return result;
    }
    // 定义刷新方法
    private void refreshData() {
        // 使用 Handler 设置延迟消失
        new Handler().postDelayed(() -> {
            // 停止刷新
            swipeRefreshLayout.setRefreshing(false);
        }, 100); // 延迟100毫秒
    }
    /**
     * Asynchronous GET for the current pageNum and searchValue. A network failure or a non-2xx
     * response is shown in a toast and stops the refresh indicator.
     */
    private void fetchDataFromServer() {
        // 创建 OkHttp 客户端
        OkHttpClient client = new OkHttpClient();
        // 创建对指定 URL 的请求
        Request request = new Request.Builder()
                .url(HttpUtil.SERVER + "gdjobapi/jobs_dw.asp?pageNum="+pageNum+"&searchValue="+searchValue)
                .build();
        // 发起异步请求
        client.newCall(request).enqueue(new Callback() {
            // Fields of this anonymous Callback are set when it is constructed, on the UI thread
            // before enqueue, so they capture the scroll position and the allJobs instance as they
            // were when the request was sent.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // This is RecyclerView.NO_POSITION (-1) when no row is laid out; the target then
            // becomes -3 and no scroll happens.
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // Kept only for its identity: if a rebuilt view has since replaced allJobs, the
            // response is dropped.
            List<Job> list = allJobs;
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Runs on an OkHttp worker thread, so the toast and the indicator change are
                // posted through runWhileAttached.
                e.printStackTrace();
                runWhileAttached(() -> {
                    Toast.makeText(getActivity(), "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // isSuccessful means an HTTP status from 200 to 299.
                if (response.isSuccessful()) {
                    // 获取服务器响应的数据
                    String responseData = response.body().string();
                    // The same instance is used below to turn the merged list back into JSON.
                    Gson gson = new Gson();
                    try{
                        // 解析为JavaBean
                        ApiResponse apiResponse = gson.fromJson(responseData, ApiResponse.class);
                        // 获取内容列表; 没有内容时同最后一页
                        if (apiResponse == null || apiResponse.getContent() == null) throw new JsonSyntaxException("no content");
                        List<Job> contentList = apiResponse.getContent();
                        // 更新UI需要在主线程中执行
                        runWhileAttached(() -> {
                            if (list != allJobs) return; // 视图已重建
                            // Appends this page to every page fetched since the view was built;
                            // rows repeated across pages are not removed.
                            allJobs.addAll(contentList);
                            // The whole accumulated list is serialized again, and a new adapter is
                            // built for every page.
                            String result = gson.toJson(allJobs);
                            // 更新RecyclerView的适配器
                            recyclerView.setAdapter(new JobAdapter(requireContext(),JobFragment.this, result));
                            // 滚动到之前的位置
                            int targetPosition = lastVisibleItemPosition - 2; // 要滚动到的位置
                            // Example: if row 11 was the last visible, row 9 is put at the top
                            // with no offset; if the last visible row is below 2, the list is not
                            // scrolled.
                            if (targetPosition >= 0) {
                                layoutManager.scrollToPositionWithOffset(targetPosition, 0);
                            }
                            // 停止刷新
                            swipeRefreshLayout.setRefreshing(false);
                            Log.d("获取到职位：", result);
                        });
                    }catch(JsonSyntaxException e){
                        // A body that does not parse as ApiResponse, or holds no content, is taken
                        // to mean there are no more pages.
                        runWhileAttached(() -> {
                            // Reached when Gson cannot parse the body or the parsed response has
                            // no content list.
                            Toast.makeText(getActivity(), "已经到最后一页！", Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.setRefreshing(false);
                        });
                    }
                } else {
                    // Frees the connection; the status code can still be read after closing, as
                    // the toast below does.
                    response.close();
                    runWhileAttached(() -> {
                        Toast.makeText(getActivity(), "服务器响应错误: " + response.code(), Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    });
                }
            }
        });
    }

    /** Runs the action on the UI thread, unless the fragment has left its activity meanwhile. */
    private void runWhileAttached(Runnable action) {
        // getActivity is checked on the calling thread and isAdded again on the UI thread, because
        // the fragment can be detached between posting and running; if either check fails the
        // action is dropped without notice.
        if (getActivity() != null) getActivity().runOnUiThread(() -> { if (isAdded()) action.run(); });
    }

}
