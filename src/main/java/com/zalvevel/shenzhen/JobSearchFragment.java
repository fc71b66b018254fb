/*
 * Searches jobs by keyword and shows the matches as a paged list that grows as the user scrolls.
 * The view starts with an empty searchValue and fetches page 1 at once; submitting a non-empty
 * keyword from the search box resets pageNum and allJobs and fetches page 1 for that keyword.
 * Requests carry pageNum and searchValue as encoded query parameters. Each response is appended to
 * allJobs, serialized to JSON again and handed to a new JobAdapter. Replacing allJobs at every
 * fresh start makes callbacks that still hold the old list instance discard their results, and
 * load-more waits while the refresh indicator is shown.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JobSearchFragment extends Fragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set during a drag or fling and cleared when scrolling stops, so only user scrolling can
     * trigger load-more.
     */
    private boolean isUserScrolling = false;
    /**
     * Replaced, not cleared, on view creation and on each new search; in-flight callbacks compare
     * the instance they captured with it to detect a stale result.
     */
    private List<Job> allJobs = new ArrayList<>();
    private EditText searchBox;
    int pageNum = 1;
    /**
     * Starts empty, so the first request after view creation carries an empty searchValue; only a
     * non-empty trimmed keyword replaces it.
     */
    String searchValue = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_job_search, container, false);

        swipeRefreshLayout = result.findViewById(R.id.swiperereshlayout);
        recyclerView = result.findViewById(R.id.job_rv);

        searchBox = result.findViewById(R.id.search_box);
        // Clears the hint while the box has focus and sets the fixed text again when focus leaves.
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // EditText 聚焦时，将 hint 文本设置为空字符串
                    searchBox.setHint("");
                } else {
                    // EditText 失去焦点时，将 hint 文本设置为 "搜索..."
                    searchBox.setHint("搜索...");
                }
            }
        });

        // Adapter rows come as a JSON array string; a single placeholder row stands in until the
        // first response.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 在适配器中传入 Fragment 的 context 和数据
        recyclerView.setAdapter(new JobAdapter(requireContext(),this, "[{\"id\": \"0\", \"positionName\": \"加载中...\", \"companyName\": \"加载中...\", \"wageRange\": \"加载中...\"}]"));

        //加载效果
        swipeRefreshLayout.setRefreshing(true);

        // The indicator turned on above is turned off by whatever the request ends in.
        pageNum = 1; // 视图重建时从第一页重新加载
        allJobs = new ArrayList<>();
        fetchDataFromServer();

        // 设置下拉刷新监听器
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // 在这里执行刷新操作
            refreshData();
        });

        // Runs for any editor action from the box; a blank keyword fetches nothing but still hides
        // the keyboard.
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            // 获取搜索关键字
            String keyword = searchBox.getText().toString().trim();

            // 检查关键字是否为空
            if (!keyword.isEmpty()) {
                // 以新关键字从第一页重新请求
                searchValue = keyword;
                // Together with the new list below, this restarts paging; a late response to the
                // earlier keyword then fails the list != allJobs check and is ignored.
                pageNum = 1;
                allJobs = new ArrayList<>();
                // Only asks for a redraw; the old rows stay until the next response installs a new
                // adapter.
                recyclerView.invalidate();
                System.out.println("搜索关键词: "+searchValue);
                // Unlike load-more, this path does not turn the refresh indicator on before
                // fetching.
                fetchDataFromServer();
            }
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            }
            // Returning false leaves the action unconsumed, so the system's default handling for
            // it still runs.
            return false;
        });

        // RecyclerView的滚动监听器
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 在滚动状态改变时更新标志
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                        newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    isUserScrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isUserScrolling = false;
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Loads more only when the user has scrolled to where the list cannot move down
                // further and the refresh indicator is off.
                super.onScrolled(recyclerView, dx, dy);

                // 仅当用户正在滚动时才执行加载更多数据逻辑
                if (isUserScrolling && !recyclerView.canScrollVertically(1) && !swipeRefreshLayout.isRefreshing()) {
                    // 加载更多数据逻辑
                    swipeRefreshLayout.setRefreshing(true);
                    // At 50 nothing more is fetched.
                    if(pageNum < 50){
                        // At pageNum 49 this fetches page 50; reaching the bottom again at 50
                        // shows the toast instead.
                        pageNum++;
                    }else {
                        Toast.makeText(getActivity(), "最新职位已全部加载完成！", Toast.LENGTH_SHORT).show();
                        // Turns off the indicator set just above, because no request will end to
                        // do it.
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    System.out.println(pageNum);
                    fetchDataFromServer();
                }
            }
        });

        return result;
    }
    @Override
    public void onDestroy() {
        // Only passes the call on to the superclass.
        super.onDestroy();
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
     * HttpUrl builds the query so the keyword is percent-encoded; HttpUrl.get throws
     * IllegalArgumentException if the server base plus this path is not a valid http or https URL.
     */
    private void fetchDataFromServer() {
        // 创建 OkHttp 客户端
        OkHttpClient client = new OkHttpClient();
        // 搜索关键词作为查询参数编码
        HttpUrl url = HttpUrl.get(HttpUtil.SERVER + "gdjobapi/searchjob.asp").newBuilder()
                .addQueryParameter("pageNum", String.valueOf(pageNum))
                .addQueryParameter("searchValue", searchValue)
                .build();
        // 创建对指定 URL 的请求
        Request request = new Request.Builder()
                .url(url)
                .build();
        // 发起异步请求
        client.newCall(request).enqueue(new Callback() {
            // Set when the callback is constructed on the UI thread, so the layout manager, the
            // position and the list instance are those of the moment the request is sent.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Is -1 when no row is laid out, which makes the target negative and skips the scroll.
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            List<Job> list = allJobs;

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Runs on an OkHttp worker thread; UI changes go through runWhileAttached.
                e.printStackTrace();
                runWhileAttached(() -> {
                    Toast.makeText(getActivity(), "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // True for statuses from 200 to 299.
                if (response.isSuccessful()) {
                    // 获取服务器响应的数据
                    String responseData = response.body().string();
                    // An empty body means no matches.
                    if (responseData == null || responseData.isEmpty()) {
                        runWhileAttached(() -> {
                            Toast.makeText(getActivity(), "没有搜索到您的职位！", Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.setRefreshing(false);
                        });
                        // Stops here so an empty body is never handed to Gson.
                        return;
                    }
                    Gson gson = new Gson();
                    try{
                        // 解析为JavaBean
                        ApiResponse apiResponse = gson.fromJson(responseData, ApiResponse.class);
                        // 获取内容列表
                        List<Job> contentList = apiResponse.getContent();
                        // 更新UI需要在主线程中执行
                        runWhileAttached(() -> {
                            if (list != allJobs) return; // 已有新的搜索
                            // Adds this page to the results of earlier pages for the same keyword.
                            allJobs.addAll(contentList);
                            // The whole list is serialized again, and a new adapter is built for
                            // each response.
                            String result = gson.toJson(allJobs);
                            // 更新RecyclerView的适配器
                            recyclerView.setAdapter(new JobAdapter(requireContext(),JobSearchFragment.this, result));
                            // 滚动到之前的位置
                            int targetPosition = lastVisibleItemPosition - 2; // 要滚动到的位置
                            // Example: if row 7 was the last visible, row 5 is put at the top;
                            // with a last visible row below 2, nothing scrolls.
                            if (targetPosition >= 0) {
                                layoutManager.scrollToPositionWithOffset(targetPosition, 0);
                            }
                            // 停止刷新
                            swipeRefreshLayout.setRefreshing(false);
                            Log.d("获取到职位：", result);
                        });
                    }catch(JsonSyntaxException e){
                        // Any body that Gson cannot parse is reported as the last page.
                        runWhileAttached(() -> {
                            Toast.makeText(getActivity(), "已经到最后一页！", Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.setRefreshing(false);
                        });
                    }
                } else {
                    // Releases the connection; the status code is still available for the toast.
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
        // isAdded is checked again on the UI thread, because the fragment may leave its activity
        // after the post; a dropped action leaves the indicator as it was.
        if (getActivity() != null) getActivity().runOnUiThread(() -> { if (isAdded()) action.run(); });
    }

}
