/*
 * Shows a paged, date-filterable list of bills fetched from a server, plus a total amount for the
 * current filter. onCreate and the date dialog load page 1, pull-to-refresh reloads page 1, and
 * reaching the bottom requests the next page. All three go through getHistoryBill, whose
 * RefreshType decides whether the result replaces the list (updateListData) or is appended to it
 * (loadMoreData). startTime, endTime and pageNum are shared state: the filter persists across
 * refreshes, and pageNum tracks the last page requested, rolled back when a load-more request
 * fails. Tapping a row opens BillInformationActivity with that bill.
 */
package com.ralravik.mt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralravik.mt.R;
import com.ralravik.mt.adapter.BillListViewAdapter;
import com.ralravik.mt.bean.BillEntity;
import com.ralravik.mt.request.MyVolleyRequest;
import com.ralravik.mt.request.VolleyInterface;
import com.ralravik.mt.utils.Log;
import com.ralravik.mt.utils.ParserData;
import com.ralravik.mt.utils.Utils;
import com.ralravik.mt.view.MyDatePickDialog;
import com.ralravik.mt.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BillActivity extends BaseActivity {

    private static final String TAG = BillActivity.class.getSimpleName();

    /**
     * Page size sent to the server; a page shorter than this is taken as the last one and stops
     * further load-more.
     */
    private static final int PAGE_SIZE = 10;
    private ListView billListView;
    private ImageButton filterBtn, backBtn;
    private TextView emptyView, totalAmount;
    private BillListViewAdapter adapter;
    private List<BillEntity> billList;
    private SwipeRefreshView swipeRefreshView;
    private MyDatePickDialog datePickDialog;
    /**
     * Empty until the date dialog sets them; sent as they are with every list and total request.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * 1-based index of the most recently requested page.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        initView();
        // The first load passes false for isCloseLoading, while the swipe gestures pass true.
        getHistoryBill(startTime, endTime, pageNum, PAGE_SIZE, false, RefreshType.REFRESH);
    }

    private void initView() {
        billListView = findViewById(R.id.bill_list_view);
        filterBtn = findViewById(R.id.filter_btn);
        backBtn = findViewById(R.id.personal_btn);
        emptyView = findViewById(R.id.empty_view);
        totalAmount = findViewById(R.id.total_amount_text);
        swipeRefreshView = findViewById(R.id.swipe_refresh_view);
        swipeRefreshView.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // The empty view appears whenever the list has no rows, including before the first
        // response creates the adapter.
        billListView.setEmptyView(emptyView);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillActivity.this.finish();
            }
        });

        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickDialog();
            }
        });

        swipeRefreshView.setOnRefreshListener(onRefreshListener);
        swipeRefreshView.setOnLoadListener(onLoadListener);
    }

    /**
     * 刷新后的更新listView数据
     */
    private void updateListData(List<BillEntity> billList) {
        swipeRefreshView.setRefreshing(false);
        // Example: a refresh returning 7 bills (fewer than 10) disables load-more; exactly 10
        // re-enables it, since another page may exist.
        if (billList.size() < PAGE_SIZE) {
            swipeRefreshView.setStopLoading(true);
        } else {
            swipeRefreshView.setStopLoading(false);
        }
        // The first result creates the adapter and click listener once; afterwards the field
        // list's contents are replaced in place and the adapter notified, so row positions used by
        // goToBillInformationActivity stay in step.
        if (adapter == null) {
            this.billList = billList;
            adapter = new BillListViewAdapter(BillActivity.this, billList);
            billListView.setAdapter(adapter);
            billListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    goToBillInformationActivity(position);
                }
            });
        } else {
            this.billList.clear();
            this.billList.addAll(billList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData(List<BillEntity> billList) {
        swipeRefreshView.setLoading(false);
        // A short page ends paging and shows the no-more footer; a full page keeps load-more on.
        // Example: after two full pages, page 3 returning 4 bills gives 24 rows and stops loading.
        if (billList.size() < PAGE_SIZE) {
            Utils.showToast(BillActivity.this, "没有更多数据");
            swipeRefreshView.setStopLoading(true);
            swipeRefreshView.showNoMore();
        } else {
            swipeRefreshView.setStopLoading(false);
            swipeRefreshView.dismissNoMore();
        }
        // Same first-time setup as updateListData, for the case where load-more arrives before any
        // adapter exists; otherwise the new page is appended to the rows already shown.
        if (adapter == null) {
            this.billList = billList;
            adapter = new BillListViewAdapter(BillActivity.this, billList);
            billListView.setAdapter(adapter);
            billListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    goToBillInformationActivity(position);
                }
            });
        } else {
            this.billList.addAll(billList);
            adapter.notifyDataSetChanged();
        }
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Resets paging to page 1 and hides the no-more footer so paging can start over after
            // an earlier last page.
            swipeRefreshView.setRefreshing(true);
            swipeRefreshView.dismissNoMore();
            pageNum = 1;
            getHistoryBill(startTime, endTime, pageNum, PAGE_SIZE, true, RefreshType.REFRESH);
        }
    };

    SwipeRefreshView.OnLoadListener onLoadListener = new SwipeRefreshView.OnLoadListener() {
        @Override
        public void onLoad() {
            // Incremented before the request so it asks for the next page; the response handlers
            // decrement it again when that page could not be loaded.
            pageNum++;
            getHistoryBill(startTime, endTime, pageNum, PAGE_SIZE, true, RefreshType.LOAD_MORE);
        }
    };

    /**
     * 时间选择对话框
     */
    private void showTimePickDialog() {
        // The dialog is built once and reused; its callback stores the chosen range, which later
        // refreshes and load-mores keep using until it is changed.
        if (datePickDialog == null) {
            datePickDialog = new MyDatePickDialog(this, new MyDatePickDialog.BtnOnclickListener() {
                @Override
                public void onClick(String msg1, String msg2) {
                    startTime = msg1;
                    endTime = msg2;
                    pageNum = 1;
                    swipeRefreshView.dismissNoMore();
                    // A new filter restarts from page 1 and replaces the list through the REFRESH
                    // path, which also re-requests the total.
                    getHistoryBill(startTime, endTime, pageNum, PAGE_SIZE, false, RefreshType.REFRESH);
                }
            });
        }
        datePickDialog.show();
    }

    /**
     * 跳转到账单详情页面
     */
    private void goToBillInformationActivity(int position) {
        // position indexes the field list, which holds every row loaded so far, so the bill passed
        // on matches the tapped row.
        BillEntity entity = billList.get(position);
        Intent intent = new Intent(BillActivity.this, BillInformationActivity.class);
        // Stored under "info", which BillInformationActivity reads back with getSerializableExtra.
        intent.putExtra("info", entity);
        startActivity(intent);
    }

    /**
     * 获取账单数据
     */
    private void getHistoryBill(String startTime, String endTime,
                                int pageNum, int pageSize, boolean isCloseLoading, final RefreshType type) {
        String url = "http://203.0.113.7:8083/mobile/bill/rest/list";
        Map<String, String> param = new HashMap<>();
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        // Numbers go into the form as strings; pageNum here is the method parameter, which shadows
        // the field.
        param.put("pageNum", "" + pageNum);
        param.put("pageSize", "" + pageSize);
        Log.e(TAG, "参数：" + "startTime " + startTime + " endTime " + endTime +
                " pageNum " + pageNum + " pageSize " + pageSize);
        MyVolleyRequest.postJsonRequest(BillActivity.this, "getHistoryBill", url, param,
                new VolleyInterface() {
                    @Override
                    public void onResponseStr(Object response) {
                        android.util.Log.e("getHistoryBill", response.toString());
                    }

                    @Override
                    public void onResponseJson(JSONObject response) {
                        android.util.Log.e(TAG, "mobile/bill/rest/list::" + response.toString());
                        // page holds the bill list for ParserData; msg is only used as the toast
                        // text on a non-200 reply.
                        JSONObject jsonObject = Utils.getJsonFromJson(response, "page");
                        String msg = Utils.getStrFromJson(response, "msg");
                        String requestCode = Utils.getStrFromJson(response, "httpCode");
                        // The body is handled only when Utils.isInvalidToken reports false for
                        // this code.
                        if (!Utils.isInvalidToken(BillActivity.this, requestCode)) {
                            if (requestCode.equals("200")) {
                                // 数据正常返回
                                List<BillEntity> billList = ParserData.getBillList(jsonObject);
                                if (type == RefreshType.REFRESH) {  // 刷新
                                    updateListData(billList);
                                    // The total is re-requested only after a successful REFRESH,
                                    // using this call's date range, so load-more never fetches it.
                                    getTotalAmount(startTime, endTime); //  请求交易金额
                                } else {  // 加载更多
                                    loadMoreData(billList);
                                }
                            } else {
                                Utils.showToast(BillActivity.this, msg);
                                swipeRefreshView.setLoading(false);
                                swipeRefreshView.setRefreshing(false);
                                if (type == RefreshType.LOAD_MORE) {
                                    // The field is named through BillActivity.this because the
                                    // pageNum parameter shadows it. Rolling back keeps the next
                                    // load-more on the same page: page 2 fails, the field returns
                                    // to 1, and the next swipe asks for 2 again.
                                    BillActivity.this.pageNum--;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        android.util.Log.e("LOGIN_URL-ERROR", error.getMessage(), error);
                        Utils.showToast(BillActivity.this, "获取账单数据失败失败");
                        // A network failure ends both spinners; as with a non-200 reply, only
                        // load-more rolls the page back.
                        swipeRefreshView.setLoading(false);
                        swipeRefreshView.setRefreshing(false);
                        if (type == RefreshType.LOAD_MORE) {
                            BillActivity.this.pageNum--;
                        }
                    }
                }, isCloseLoading);
    }

    /**
     * 获取交易总金额
     */
    private void getTotalAmount(String startTime, String endTime) {
        Map<String, String> param = new HashMap<>();
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        String url = "http://203.0.113.7:8083/mobile/bill/rest/totalBillAmount";
        MyVolleyRequest.postJsonRequest(this, "getTotalAmount", url, param,
                new VolleyInterface() {
                    @Override
                    public void onResponseStr(Object response) {
                        Log.d(TAG, response.toString());
                    }

                    @Override
                    public void onResponseJson(JSONObject response) {
                        Log.d(TAG, "http://203.0.113.7:8083/mobile/bill/rest/totalBillAmount::" + response.toString());
                        String requestCode = Utils.getStrFromJson(response, "httpCode");
                        Utils.getStrFromJson(response, "msg");
                        if (requestCode.equals("200")) {
                            JSONObject data = Utils.getJsonFromJson(response, "data");
                            // A 200 reply without data leaves the previous total on screen.
                            if (data != null) {
                                String total = Utils.getStrFromJson(data, "transactionPriceTotal");
                                // The total string is converted by Utils.centToYuan and shown with
                                // the 元 suffix.
                                totalAmount.setText(Utils.centToYuan(total) + "元");
                            }
                        } else {
                            Utils.showToast(BillActivity.this, "获取交易金额失败");
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.e("LOGIN_URL-ERROR", "" + error.getMessage());
                        Utils.showToast(BillActivity.this, "服务器连接失败");
                    }
                });
    }

    /**
     * Tells the shared response handler whether to replace the list and fetch the total (REFRESH)
     * or append and roll the page back on failure (LOAD_MORE).
     */
    private enum RefreshType {
        REFRESH,
        LOAD_MORE
    }
}
