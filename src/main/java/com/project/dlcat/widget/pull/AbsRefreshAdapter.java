/*
 * Base list adapter that pages through a server address. It posts mUrl with mParams plus a page
 * number and page size, then hands the reply's data object to the subclass through onSuccess; the
 * subclass returns rows through addListData. Pull-down resets to the first page, and pull-up asks
 * for the next page. A single mCurrentState value picks which refresh, empty or error handling
 * changeRequestStatus applies. That value is set before each request and read by the Handler and
 * the failure callback. The constructor binds the list view and starts the first load when a URL
 * is given.
 */
package com.project.dlcat.widget.pull;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.ToastUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 请求基类
 */

public abstract class AbsRefreshAdapter<B, H> extends BaseAdapter<B, H> {

    private View.OnClickListener mEmptyButtonListener;
    /**
     * Resource ids for the empty view. addEmptyView reads mEmptyTip: a positive id shows the tip
     * and -1 hides it. It reads mEmptyIcon: a positive id shows the icon, and any other value
     * hides it.
     */
    private int mEmptyTitle, mEmptyTip, mEmptyIcon, mEmptyButtonTxt;// 空视图资源

    /**************
     * 分页相关参数
     *****************/
    private final int PAGE_START = 1;// 分页起始值
    /**
     * Sent as the epage parameter on every request.
     */
    private final int PAGE_SIZE = 20;// 每页加载的条数
    /**
     * Next page to ask for. It rises by one after each non-null reply and falls by one whenever
     * addListData gets no rows.
     */
    protected int mCurrentPage = PAGE_START;// 当前页
    /**
     * Once true, request() skips the network and only ends the refresh. Pull-down, doRefresh and
     * reset clear it.
     */
    protected boolean isLastPage = false;// 是否是最后一页

    /**
     * Base parameters. After construction they are never null unless setRequestParam or
     * setUrlAndParam is given null.
     */
    protected RequestParams mParams;// 请求参数
    protected String mUrl;// 请求地址

    /**
     * State codes are only compared with each other; they just need to be distinct.
     */
    private final int STATE_NORMAL = 110;// 普通状态
    private final int STATE_UP_REFRESH = 100;// 下拉刷新状态
    private final int STATE_DOWN_REFRESH = 101;// 上拉加载状态
    private final int STATE_UP_ERROR = 102;// 下拉刷新错误
    private final int STATE_DOWN_ERROR = 103;// 上拉加载错误
    private final int STATE_ALL_EMPTY = 104;// 集体数据为空
    private final int STATE_SINGLE_EMPTY = 105;// 单次数据为空
    private final int STATE_PARAM_ERROR = 106;// 参数错误
    private final int STATE_LOADING = 107;// 正在加载
    private final int STATE_LOADING_ERROR = 108;// 正在加载失败

    /**
     * Set to the kind of load before a request. The Handler reads it to clear rows on pull-down,
     * and onFailed reads it to pick the error handling.
     */
    private int mCurrentState = STATE_NORMAL;

    private View mEmptyView;// 空视图
    private View mFailedView;// 加载失败视图
    /**
     * Bound once by initListView. Every refresh, mode and empty-view change goes through it.
     */
    protected PullToRefreshAdapterViewBase<ListView> mListView;

    public final void setEmptyView(View emptyView) {
        this.mEmptyView = emptyView;
    }

    public final void setEmptyIcon(int emptyIcon) {
        this.mEmptyIcon = emptyIcon;
    }

    public final void setEmptyTitle(int emptyTitle) {
        this.mEmptyTitle = emptyTitle;
    }

    public final void setEmptyTip(int emptyTip) {
        this.mEmptyTip = emptyTip;
    }

    public final void setEmptyButtonTxt(int emptyButtonTxt) {
        this.mEmptyButtonTxt = emptyButtonTxt;
    }

    public final void setEmptyButtonListener(View.OnClickListener listener) {
        this.mEmptyButtonListener = listener;
    }

    /**
     * Throws at once on a null list view and replaces null params with empty ones. initListView
     * then starts the first load when the URL is not empty.
     */
    public AbsRefreshAdapter(Context context, PullToRefreshAdapterViewBase<ListView> listView, String url, RequestParams param) {
        super(context);
        if (listView == null) {
            throw new NullPointerException("listview is null");
        }
        mUrl = url;
        if (param != null) {
            mParams = param;
        } else {
            mParams = new RequestParams();
        }
        initListView(listView);
    }

    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (STATE_UP_REFRESH == mCurrentState) {// 下拉刷新
                mBeanList.clear();
                notifyDataSetChanged();
            }
            if (msg.obj != null) {
                JSONObject json = ((JSONObject) msg.obj).optJSONObject("data");
                onSuccess(json);
                mCurrentPage++;
            } else {
                addListData(null);
                onResponse();
            }
        }
    };

    /**
     * Hook given the reply's data object, which is null when the reply has none. Rows parsed here
     * reach the list through addListData.
     */
    protected void onSuccess(JSONObject json) {
    }

    /**
     * Hook run after a null reply has been handled as empty.
     */
    protected void onResponse() {
    }

    /**
     * Hook run each time the empty view is attached.
     */
    protected void onDataEmpty() {
    }

    protected void initListView(PullToRefreshAdapterViewBase<ListView> listView) {
        // Only the first list view is bound; later calls keep the existing listeners.
        if (mListView != null) {
            return;
        }
        mListView = listView;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift positions: with one header, tap position 3 maps to row 2. The
                // bean comes from the adjusted index, but onDataItemClick still gets the raw
                // position.
                int idx = position;
                if (mListView.getRefreshableView().getHeaderViewsCount() > 0 || mListView.getRefreshableView().getFooterViewsCount() > 0) {
                    idx = position - mListView.getRefreshableView().getHeaderViewsCount();
                }
                // Taps on headers, footers or past the data are dropped.
                if (idx >= 0 && idx < mBeanList.size()) {
                    onDataItemClick(position, mBeanList.get(idx));
                }
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at the first page and lifts the last-page block. The Handler
                // clears the rows later.
                mCurrentPage = PAGE_START;
                isLastPage = false;
                mCurrentState = STATE_UP_REFRESH;
                request();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps mCurrentPage, which already points at the next page.
                mCurrentState = STATE_DOWN_REFRESH;
                request();
            }
        });
        // With no URL or no params, the pull gestures are switched off; otherwise the first load
        // starts now.
        if (TextUtils.isEmpty(mUrl) || mParams == null) {
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            request();
        }

    }

    private void request() {
        // At the last page no request is made, and STATE_NORMAL just ends the refresh indicator.
        if (isLastPage) {
            changeRequestStatus(STATE_NORMAL);
        } else {
            // The request starts 500 ms later on mHandler. The URL is checked again at that point,
            // and the loading indicator appears only while there are no rows yet.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(mUrl)) {
                        changeRequestStatus(STATE_PARAM_ERROR);
                    } else {
                        if (mBeanList == null || mBeanList.size() == 0) {// 如果是第一次刷新
                            changeRequestStatus(STATE_LOADING);
                        }
                        doRequest();
                    }
                }
            }, 500);
        }
    }

    /**
     * 执行刷新
     */
    public final void doRefresh() {
        mCurrentPage = PAGE_START;
        isLastPage = false;
        mCurrentState = STATE_NORMAL;
        changeRequestStatus(STATE_UP_REFRESH);
    }

    protected void doRequest() {
        // Repeats the guards because subclasses can call doRequest directly as well as through
        // request().
        if (isLastPage || TextUtils.isEmpty(mUrl)) {
            return;
        }
        // Asks HttpUtil to cancel requests tied to this context before posting the next page.
        HttpUtil.getInstance().cancelRequest(mContext);
        // Paging keys go on a new params object filled from mParams, not on mParams itself.
        // Example: page 2 sends epage=20 and page=2.
        RequestParams params = new RequestParams();
        params.copy(mParams);
        params.put("epage", PAGE_SIZE + "");
        params.put("page", mCurrentPage + "");
        HttpUtil.getInstance().post(mContext, mUrl, params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Message msg = Message.obtain();
                msg.obj = response;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                // The error handling depends on the kind of load that was running. A first load
                // falls to STATE_LOADING_ERROR, which shows the failure view.
                if (mCurrentState == STATE_DOWN_REFRESH) {
                    changeRequestStatus(STATE_DOWN_ERROR);
                } else if (mCurrentState == STATE_UP_REFRESH) {
                    changeRequestStatus(STATE_UP_ERROR);
                } else {
                    changeRequestStatus(STATE_LOADING_ERROR);
                }
            }

        });
    }

    /**
     * 增加listview数据
     *
     * @param list
     */
    protected final void addListData(List<B> list, boolean isLast) {
        // A null or empty list lowers mCurrentPage by one. If no rows exist at all, the empty view
        // is attached; otherwise STATE_SINGLE_EMPTY ends paging with a toast.
        if (list == null || list.size() == 0) {
            mCurrentPage--;
            if (mBeanList.isEmpty()) {
                addEmptyView();
                changeRequestStatus(STATE_ALL_EMPTY);
            } else {
                changeRequestStatus(STATE_SINGLE_EMPTY);
            }
        } else {
            // isLastPage is taken from the caller only here; STATE_NORMAL then turns pull-up back
            // on unless it is true.
            isLastPage = isLast;
            if (!list.isEmpty()) {
                mBeanList.addAll(list);
                this.notifyDataSetChanged();
            }
            if (mBeanList == null || mBeanList.size() == 0) {
                changeRequestStatus(STATE_ALL_EMPTY);
            } else {
                changeRequestStatus(STATE_NORMAL);
            }
        }
    }

    /**
     * 增加listview数据
     *
     * @param list
     */
    public final void addListData(List<B> list) {
        // Never marks the last page, so paging stops only when a later page comes back empty.
        addListData(list, false);
    }

    /**
     * Appends one row without touching paging state; null is ignored.
     */
    public final void addItemBean(B data) {
        if (data != null) {
            mBeanList.add(data);
            this.notifyDataSetChanged();
        }
    }

    /**
     * 设置listview数据
     *
     * @param list
     */
    public final void setListData(List<B> list, boolean isLast) {
        // Replaces every row without making a request; null leaves the list unchanged. The page
        // number and state are kept.
        if (list == null) {
            return;
        }
        mBeanList.clear();
        isLastPage = isLast;
        mBeanList.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Clears rows and paging state without notifying the view or making a request, so callers
     * notify the view themselves.
     */
    public final void reset() {
        mBeanList.clear();
        mCurrentPage = PAGE_START;
        isLastPage = false;
        mCurrentState = STATE_NORMAL;
    }

    /**
     * Applies a state to the list view. The error, param and all-empty states end the refresh and
     * then store STATE_NORMAL. STATE_SINGLE_EMPTY, STATE_UP_REFRESH, STATE_DOWN_REFRESH and
     * STATE_LOADING stay stored.
     */
    protected void changeRequestStatus(int state) {
        mCurrentState = state;
        switch (mCurrentState) {
            case STATE_NORMAL:
                mListView.onRefreshComplete();
                mListView.removeEmptyView(mEmptyView);
                // Pull-up returns only when more pages remain and an empty state had narrowed the
                // mode to pull-down. A DISABLED mode stays off.
                if (!isLastPage && mListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                break;
            // For a failed first load, the failure view becomes the empty view, and a tap on it
            // runs doRefresh.
            case STATE_LOADING_ERROR:// 加载失败
                onReponseFailed();
                mListView.onRefreshComplete();
                mCurrentState = STATE_NORMAL;
                addFailedView();
                break;
            case STATE_UP_REFRESH:
                mListView.setRefreshing();
                break;
            case STATE_DOWN_REFRESH:
                break;
            case STATE_UP_ERROR:
                mListView.onRefreshComplete();
                ToastUtil.show(mContext, R.string.header_text_no_net_tip);
                mCurrentState = STATE_NORMAL;
                break;
            case STATE_DOWN_ERROR:
                mListView.onRefreshComplete();
                // Restores the page floor after an empty-reply decrement, for example from page 0
                // back to 1.
                if (mCurrentPage < PAGE_START) {
                    mCurrentPage = PAGE_START;
                }
                ToastUtil.show(mContext, R.string.header_text_no_net_tip);
                mCurrentState = STATE_NORMAL;
                break;
            case STATE_ALL_EMPTY:
                // Empty states mark the last page and allow only pull-down, so pull-up stays off
                // until STATE_NORMAL restores BOTH.
                isLastPage = true;
                mListView.onRefreshComplete();
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                addEmptyView();
                mCurrentState = STATE_NORMAL;
                break;
            case STATE_SINGLE_EMPTY:
                isLastPage = true;
                mListView.onRefreshComplete();
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                // When earlier rows remain, a no-data toast is shown instead of the empty view.
                if (mBeanList == null || mBeanList.size() == 0) {
                    addEmptyView();
                } else {
                    ToastUtil.show(mContext, R.string.no_data);
                }
                break;
            case STATE_PARAM_ERROR:
                mListView.onRefreshComplete();
                mCurrentState = STATE_NORMAL;
                break;
            case STATE_LOADING:
                // The list view is told this is the first load before its refresh indicator
                // starts.
                mListView.setFirstLoading(true);
                mListView.setRefreshing();
                break;
            default:
                break;
        }
    }

    public void onReponseFailed() {
    }

    /**
     * The failure view is inflated once and reused; tapping it restarts from the first page.
     */
    public void addFailedView() {
        if (mFailedView == null) {
            mFailedView = mInflater.inflate(R.layout.layout_failed_view, null);
            mFailedView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doRefresh();
                }
            });
        }
        mListView.setEmptyView(mFailedView);
    }

    protected void addEmptyView() {
        // Built once, so later setEmptyTip or setEmptyIcon calls do not change an existing view. A
        // tip of 0 keeps the layout's own visibility.
        if (mEmptyView == null) {
            mEmptyView = mInflater.inflate(R.layout.pull_to_refresh_empty, null);
            TextView emptyTip = (TextView) mEmptyView.findViewById(R.id.empty_tip);
            ImageView imageEmpty = (ImageView) mEmptyView.findViewById(R.id.image_empty);
            if (mEmptyTip > 0) {
                emptyTip.setVisibility(View.VISIBLE);
                emptyTip.setText(mEmptyTip);
            } else if (mEmptyTip == -1) {
                emptyTip.setVisibility(View.GONE);
            }
            if (mEmptyIcon > 0) {
                imageEmpty.setVisibility(View.VISIBLE);
                imageEmpty.setImageResource(mEmptyIcon);
            } else {
                imageEmpty.setVisibility(View.GONE);
            }
        }
        mListView.setEmptyView(mEmptyView);
        onDataEmpty();
    }

    /**
     * 设置请求地址，用于刷新
     *
     * @param url
     */
    public final void setUrl(String url) {
        // Clears rows and paging for the new address, then shows the first-load indicator.
        reset();
        this.notifyDataSetChanged();
        mCurrentState = STATE_NORMAL;
        mUrl = url;
        changeRequestStatus(STATE_LOADING);
    }

    /**
     * 设置请求参数，用于刷新
     *
     * @param param
     */
    public final void setRequestParam(RequestParams param) {
        // Resets like setUrl but starts with the pull-down indicator. A null param is stored as it
        // is.
        reset();
        this.notifyDataSetChanged();
        mCurrentState = STATE_NORMAL;
        mParams = param;
        changeRequestStatus(STATE_UP_REFRESH);
    }

    /**
     * Changes both the address and the params, with the same reset and pull-down start as
     * setRequestParam.
     */
    public void setUrlAndParam(String url, RequestParams param) {
        reset();
        this.notifyDataSetChanged();
        mCurrentState = STATE_NORMAL;
        mUrl = url;
        mParams = param;
        changeRequestStatus(STATE_UP_REFRESH);
    }

    /**
     * 设置地址和参数，用于第一次请求服务器
     *
     * @param url
     * @param param
     */
    public final void setNotRequest(String url, RequestParams param) {
        // Stores the address and params for a later load, with no reset and no request. Null
        // params become empty ones.
        mCurrentState = STATE_NORMAL;
        mUrl = url;
        if (param != null) {
            mParams = param;
        } else {
            mParams = new RequestParams();
        }
    }

    @Override
    public void removeItem(int position) {
        super.removeItem(position);
        if (mBeanList == null || mBeanList.size() == 0) {
            addEmptyView();
        }
    }
}
