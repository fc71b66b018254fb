/*
 * Lists resumes fetched page by page from the server, filtered by a search value that starts as
 * 深圳市. Each fetch appends its page to allResumes, serialises the whole list to JSON and swaps in a
 * new ResumesAdapter built from that JSON. A search resets the page number and replaces
 * allResumes. A request whose captured list is no longer current is then discarded, so stale pages
 * are dropped. The refresh indicator doubles as an in-flight flag that stops scrolling from
 * starting a second load.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BusinessFragment extends Fragment {
    /**
     * True only while the list is dragged or settling, so scrolls caused by code, such as the
     * position restore after a load, do not start another page.
     */
    private  boolean isUserScrolling = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private EditText searchBox;
    private List<Resumes> allResumes = new ArrayList<>();
    /**
     * Page sent with the next request; it is reset to 1 on a new view or search and raised by one
     * per load-more, up to 50.
     */
    int pageNum=1;
    String searchValue ="深圳市";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_business, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swiperereshlayout);
        recyclerView = view.findViewById(R.id.job_rv);
        searchBox = view.findViewById(R.id.search_box);
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchBox.setHint(""); // 获得焦点时隐藏 Hint
                } else {
                    searchBox.setHint("搜索..."); // 失去焦点时恢复 Hint
                }
            }
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext())); // 设置布局管理器
        // One placeholder entry in the JSON array form that ResumesAdapter takes, shown until the
        // first page replaces the adapter.
        String loadingJson="[{\"id\": \"0\", \"pname\": \"加载中...\"}]";
        ResumesAdapter adapter = new ResumesAdapter(requireContext(), this,loadingJson);
        recyclerView.setAdapter(adapter);

        // Set before the first fetch so the bottom-of-list check in onScrolled cannot start a
        // second load meanwhile.
        swipeRefreshLayout.setRefreshing(true);
        pageNum=1; // 视图重建时从第一页重新加载
        allResumes = new ArrayList<>();
        DataFromServer();
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            String query = searchBox.getText().toString().trim();
            // An empty query keeps the previous search value and does not refetch, but the
            // keyboard is still hidden.
            if (!query.isEmpty()) {
                searchValue = query;
                pageNum=1;
                // Replacing the list rather than clearing it lets any earlier request still in
                // flight see that its captured list is stale and drop its page.
                allResumes = new ArrayList<>();
                recyclerView.invalidate();
                System.out.println("搜索关键词: " + searchValue);
                DataFromServer();
            }
            // 隐藏键盘
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            }
            return false;
        });
        //加载更多数据操作
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                        newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    isUserScrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isUserScrolling = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(1) being false means the list is at its bottom; isRefreshing
                // guards against a load that is already running.
                if (isUserScrolling && !recyclerView.canScrollVertically(1) && !swipeRefreshLayout.isRefreshing()) {
                    // 滚动到底部的处理
                    swipeRefreshLayout.setRefreshing(true);
                    // With pageNum at 49 a scroll loads page 50; once it reaches 50 no more
                    // requests are made and the indicator is stopped again.
                    if(pageNum<50){pageNum++;} else {
                        Toast.makeText(getActivity(), "最新简历已全部加载完成！", Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    System.out.println(pageNum);
                    DataFromServer();
                }
            }

        });

        return view;

    }

    /**
     * Pull-to-refresh only hides the indicator after 100 ms; it does not reload or reset the page.
     */
    private void refreshData() {
        // 短暂延迟后停止刷新动画
        new android.os.Handler().postDelayed(() -> {
            swipeRefreshLayout.setRefreshing(false);
        }, 100);

    }

    private void DataFromServer(){
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(HttpUtil.SERVER + "gdjobapi/resumes.asp?pageNum="+pageNum+"&searchValue="+Uri.encode(searchValue))
                .build();
        client.newCall(request).enqueue(new Callback() {
            // These fields are set when the callback object is built, on the thread calling
            // DataFromServer, so they record the scroll position and the list as they were when
            // the request was sent.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            List<Resumes> list = allResumes;

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runWhileAttached(() -> {
                    Toast.makeText(getActivity(), "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String jsonData = response.body().string();
                    if (jsonData!=null && !jsonData.isEmpty()) {
                        Gson gson = new Gson();
                        try {
                            List<Resumes> resumes = gson.fromJson(jsonData, ApiResumes.class).getContent();
                            runWhileAttached(() -> {
                                if (list != allResumes) return; // 已有新的搜索
                                allResumes.addAll(resumes);
                                // The adapter is rebuilt from the JSON of every loaded resume, not
                                // only the new page, because ResumesAdapter takes its data as one
                                // JSON string.
                                String json = gson.toJson(allResumes);
                                ResumesAdapter adapter = new ResumesAdapter(requireContext(), BusinessFragment.this,json);
                                recyclerView.setAdapter(adapter);
                                // 新适配器设置后滚动回加载前的位置附近
                                int targetPosition = lastVisibleItemPosition - 2;
                                if (targetPosition >= 0) {
                                    layoutManager.scrollToPositionWithOffset(targetPosition, 0);}
                                swipeRefreshLayout.setRefreshing(false);
                                Log.d("获取到简历：", json);
                            });
                        } catch (JsonSyntaxException e) {
                            // Text that Gson cannot parse as ApiResumes is taken to mean there is
                            // no further page.
                            runWhileAttached(() -> {
                                Toast.makeText(getActivity(),"已经到最后一页！", Toast.LENGTH_SHORT).show();
                                swipeRefreshLayout.setRefreshing(false);
                            });
                        }
                    } else {
                        runWhileAttached(() -> {
                            Toast.makeText(getActivity(),"没有搜索到匹配的简历！", Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.setRefreshing(false);
                        });
                    }
                } else {
                    // The body is closed here because this path never reads it; the successful
                    // path closes it by reading it with string().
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
        // isAdded is checked again when the action runs, because the fragment can be detached
        // between posting and running.
        if (getActivity() != null) getActivity().runOnUiThread(() -> { if (isAdded()) action.run(); });
    }

}
