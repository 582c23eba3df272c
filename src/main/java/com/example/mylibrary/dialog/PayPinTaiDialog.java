/*
 * Shows a platform-coin top-up dialog. After a 500 ms delay it fetches pay channels and fills one
 * flow layout with them, and choosing a channel fills a second flow layout with amounts converted
 * by the system exchange rate. The chosen channel and amount are kept in mPayChannelBean and
 * mMoney, which the pay button sends to createPayOrder. A successful order is reported, its pay
 * URL is opened with an ACTION_VIEW intent, and its status is polled once a second through
 * mHandler until it is paid or the retry limit passes. Dismissing the dialog notifies the
 * registered DialogClose and nulls mHandler, which stops further rescheduling.
 */
package com.example.mylibrary.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mylibrary.R;
import com.example.mylibrary.activity.SdkPayActivity;
import com.example.mylibrary.adapter.PayTypeAdapter;
import com.example.mylibrary.api.Config;
import com.example.mylibrary.api.HttpApi;
import com.example.mylibrary.api.HttpResultListener;
import com.example.mylibrary.bean.PayChannelBean;
import com.example.mylibrary.bean.PayStatus;
import com.example.mylibrary.bean.ResponseDataBean;
import com.example.mylibrary.center.SdkCenter;
import com.example.mylibrary.model.SPModel;
import com.example.mylibrary.utils.JsonUtils;
import com.example.mylibrary.utils.LogUtils;
import com.example.mylibrary.utils.MyToastUtils;
import com.example.mylibrary.utils.ResourceUtils;
import com.example.mylibrary.utils.Utils;
import com.nex3z.flowlayout.FlowLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayPinTaiDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Channels parsed from the getPayChannel response. Positions match the views handed to the
     * channel adapter, so selectPayType indexes this list by adapter position.
     */
    private List<PayChannelBean> mPayChannelList;
    /**
     * Currently selected channel. It is null until one is chosen or after a null item view, and
     * the pay button does nothing while it is null.
     */
    private PayChannelBean mPayChannelBean;
    /**
     * Self reference set in initView so the anonymous status callback can dismiss this dialog.
     */
    public BaseDialog mBaseDialog;
    /**
     * Amount string of the chosen money option, e.g. "33.33". It is set only by paymoney and sent
     * unchanged to createPayOrder and HttpApi.pay.
     */
    private String mMoney;
    private ImageView mClose;
    /**
     * Schedules the one-second status polls. dismiss sets it to null, and the poll callbacks check
     * for null before posting another retry.
     */
    private Handler mHandler = new Handler();
    public SdkPayActivity mSdkPayActivity;
    private FlowLayout mPayMoneyScrollView;
    private FlowLayout mPayTypeScrollView;
    private LinearLayout mToPayBtbBottom;
    /**
     * Listener told by dismiss that the dialog closed. dismiss calls it without a null check, so
     * it must be set through setDialogClose before the dialog can close.
     */
    private DialogClose mDialogClose;

    /**
     * Only the close icon is handled here; the pay button and list items use their own listeners.
     */
    public void onClick(View v) {
        if (mClose == v){
            dismissDialog();
        }
    }

    protected void initView(View view) {
        mPayMoneyScrollView = view.findViewById(ResourceUtils.getIdById(mActivity,"paymoney_scroll_view"));
        mPayTypeScrollView = view.findViewById(ResourceUtils.getIdById(mActivity,"paytype_scroll_view"));
        this.mClose = view.findViewById(ResourceUtils.getIdById(mActivity,"close"));
        this.mClose.setOnClickListener(this);
        mToPayBtbBottom = view.findViewById(ResourceUtils.getIdById(mActivity,"to_pay_btb_bottom"));
        mBaseDialog = this;
        TextView tishi = view.findViewById(ResourceUtils.getIdById(mActivity,"tishi"));
        // Hint text built from the system bean's currency symbol, so SdkCenter must already hold
        // the system bean when the view is created.
        tishi.setText("提示: 1平台幣 = "+SdkCenter.getInstance().getSystemBean().getMoneytypefh()+"1 可用於全区購買遊戲道具");
        mToPayBtbBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a loading dialog is showing, which blocks duplicate orders.
                // It also ignores taps when no channel is selected.
                if (LoadingDialog.getInstance().ing() || mPayChannelBean == null) return;
                LoadingDialog.getInstance().startDialog(mActivity);
                // Creates the order with the chosen amount and channel id; the empty string and 1
                // are passed as fixed arguments.
                HttpApi.createPayOrder(mMoney, mPayChannelBean.getId(), "", 1, new HttpResultListener() {
                    @Override
                    public void onSuccess(ResponseDataBean response) {
                        LoadingDialog.getInstance().stopDialog();
                        if (response.getCode() == 1) {
                            // A success response's data is parsed into a map expected to hold
                            // order_id and payurl.
                            Map map = JsonUtils.GsonToMaps(response.getData());
                            // Reporting the pay, starting the status poll and opening the pay URL
                            // share one try block. A failure in any of them shows the generic
                            // error toast, while the steps already run stay done.
                            try {
                                HttpApi.pay(SPModel.getUser(SdkCenter.getInstance().getContext()).getUName().toString(), (String) map.get("order_id"), mMoney);
                                // Starts polling at attempt 0; see getorderStatus for the limit.
                                getorderStatus((String) map.get("order_id"),0);
                                topayurl((String)map.get("payurl"));
                            }catch (Exception e){
                                e.printStackTrace();
                                MyToastUtils.showAnimErrorToast(mActivity,"遊戲訂單處理失敗 請聯繫客服");
                            }
                        } else {
                            LogUtils.E("遊戲訂單支付失敗  " + response.getMsg());
                            MyToastUtils.showAnimErrorToast(mActivity, response.getMsg());
                        }
                    }
                    @Override
                    public void onError(int code, String msg) {
                        LoadingDialog.getInstance().stopDialog();
                        MyToastUtils.showAnimErrorToast(mActivity,"遊戲訂單處理失敗 請聯繫客服");
                    }
                });

            }
        });
        // Channel loading runs 500 ms after initView on a separate Handler, not mHandler, so
        // nulling mHandler in dismiss does not cancel it.
        new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.getInstance().startDialog(mActivity);
                        HttpApi.getPayChannel(new HttpResultListener() {
                            @Override
                            public void onSuccess(ResponseDataBean bean) {
                                LoadingDialog.getInstance().stopDialog();
                                if (bean.getCode() == 1) {
                                    String data = bean.getData();
                                    mPayChannelList = JsonUtils.jsonToList(data, PayChannelBean.class);
                                    List<View> views = new ArrayList<>();
                                    // Builds one item view per channel in list order, so each view
                                    // index equals its channel index.
                                    for (int i = 0; i <mPayChannelList.size(); i++) {
                                        PayChannelBean payChannelBean = mPayChannelList.get(i);
                                        // The empty anonymous ViewGroup only serves as a parent
                                        // for resolving layout params. attachToRoot is false, so
                                        // the item is not added to it.
                                        View listItem = LayoutInflater.from(mActivity).inflate(R.layout.paytype_spinner_list_pt, new ViewGroup(mActivity) {
                                            @Override
                                            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                                            }
                                        }, false);
                                        TextView name = listItem.findViewById(ResourceUtils.getIdById(mActivity,"pay_name"));
                                        ImageView img = listItem.findViewById(ResourceUtils.getIdById(mActivity,"pay_img"));
                                        name.setText(payChannelBean.getName());
                                        // Channels with an empty image path keep the layout's
                                        // default icon; the others load Config.API_URL followed by
                                        // the path.
                                        if (!payChannelBean.getImg().equals("")){
                                            Utils.setNetworkBitmap(Config.API_URL+payChannelBean.getImg(),img);
                                        }
                                        views.add(listItem);
                                    }
                                    PayTypeAdapter mPayTypeAdapter = new PayTypeAdapter(mActivity,mPayTypeScrollView,views);
                                    mPayTypeAdapter.setClickListener(new PayTypeAdapter.ItemClickListener() {
                                        @Override
                                        public void onClick(View view, int position) {
                                            selectPayType(view,position);
                                        }
                                    });
                                    // Preselects the first channel through the adapter.
                                    mPayTypeAdapter.selectPayType(views.get(0), 0);
                                } else {
                                    LogUtils.E("獲取充值通道失敗  " + bean.getMsg());
                                    MyToastUtils.showShortToast(mActivity,"獲取充值通道失敗");
                                }
                            }

                            @Override
                            public void onError( int code, String msg) {
                                LoadingDialog.getInstance().stopDialog();
                                LogUtils.E("獲取充值通道失敗  " + msg);
                                MyToastUtils.showShortToast(mActivity,"獲取充值通道失敗");
                            }
                        });
                    }
        }, 500);
    }
    //平台币支付选择
    private void selectPayType(View items, int pos) {
        // Rebuilds the amount options for the channel at pos. A null item view clears the
        // selection and the amounts. Reselecting the current channel returns early, so the amount
        // list and chosen amount are not reset.
        if (items != null) {
            if (mPayChannelBean == mPayChannelList.get(pos)) {
                return;
            }
            mPayChannelBean = mPayChannelList.get(pos);
            mPayMoneyScrollView.removeAllViews();
            // Preset amounts for range-type channels (paytype 0); other channels use their own
            // fixed amount list.
            Double[] moneyOptions = {10.00,30.00,50.00,100.00,200.00,300.00,500.00,1000.00};
            List<String> moneyList = new ArrayList<>();
            // Exchange rate from the system bean. At 1 or below, amounts are shown unconverted.
            Double currencyrate = new Double(SdkCenter.getInstance().getSystemBean().getConversion());
            if (mPayChannelBean.getPaytype() == 0) {
                for (int i = 0; i < moneyOptions.length; i++) {
                    Double moneyItems = moneyOptions[i];
                    // The min/max filter uses the preset amount before conversion; e.g. min 20 and
                    // max 300 keep 30, 50, 100, 200 and 300.
                    if (moneyItems >= new Double(mPayChannelBean.getMinAmount()) && moneyItems <= new Double(mPayChannelBean.getMaxAmount())) {
                        if (currencyrate > 1) {
                            Log.e("mPayChannelBean===", String.valueOf(moneyItems));
                            Log.e("mPayChannelBean===", String.valueOf(currencyrate));
                            // new BigDecimal(double) takes the exact binary value of the quotient,
                            // then setScale rounds half-up to cents; e.g. 100 / 3 = 33.333...
                            // becomes 33.33.
                            BigDecimal itemsmoney = new BigDecimal(moneyItems / currencyrate);
                            Log.e("mPayChannelBean===", String.valueOf(itemsmoney));
                            moneyItems = itemsmoney.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        }
                        // Double-to-string formatting stores an unconverted 10.0 as "10.0", and
                        // that string is what becomes mMoney.
                        moneyList.add(moneyItems+"");
                    }
                }
            } else {
                // Fixed-amount channels skip the min/max filter and convert each listed amount the
                // same way; e.g. 50 at rate 4 gives 12.5.
                for (int i = 0; i < mPayChannelBean.getFixedAmount().size(); i++) {
                    Double moneyItems = mPayChannelBean.getFixedAmount().get(i);
                    if (currencyrate>1){
                        BigDecimal itemsmoney = new BigDecimal(moneyItems / currencyrate);
                        moneyItems = itemsmoney.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    }
                    moneyList.add(moneyItems+"");
                }
            }
                List<View> views = new ArrayList<>();
                for (int i = 0; i < moneyList.size(); i++) {
                    // Inflated with a throwaway parent for layout params, then added to
                    // mPayMoneyScrollView directly, unlike the channel views.
                    View listItem = LayoutInflater.from(mActivity).inflate(R.layout.pay_money_view, new ViewGroup(mActivity) {
                        @Override
                        protected void onLayout(boolean changed, int l, int t, int r, int b) {
                        }
                    }, false);
                    TextView name = listItem.findViewById(ResourceUtils.getIdById(mActivity,"pay_money"));
                    name.setText(SdkCenter.getInstance().getSystemBean().getMoneytypefh()+moneyList.get(i));
                    views.add(listItem);
                    // The item background must be a GradientDrawable or this cast throws. Each
                    // item gets a 3 px #ECECEC stroke.
                    GradientDrawable shapes = (GradientDrawable) listItem.getBackground();
                    shapes.setStroke(3, Color.parseColor("#ECECEC"));
                    mPayMoneyScrollView.addView(listItem);
                }
                // With no amounts, e.g. when every preset is outside the channel range, no adapter
                // is built and mMoney keeps its previous value.
                if (views.size()>0){
                    PayTypeAdapter mPayTypeAdapter = new PayTypeAdapter(mActivity, mPayMoneyScrollView,views);
                    mPayTypeAdapter.setClickListener(new PayTypeAdapter.ItemClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            // moneyList is captured here, so each position maps to the string
                            // shown on that item, minus the currency symbol.
                            paymoney(view,moneyList.get(position));
                        }
                    });
                    mPayTypeAdapter.selectPayType(views.get(0), 0);

                }
            }else {
                mPayChannelBean = null;
                mPayMoneyScrollView.removeAllViews();
            }
    }
    /**
     * Only records the amount; the view argument is not read.
     */
    private  void paymoney(View view,String money){
        this.mMoney = money;
    }

    /**
     * Collects every descendant depth-first, with each child placed before its own subtree. A null
     * or non-ViewGroup view yields an empty list.
     */
    private List<View> getAllChildViews(View transparentView) {
        List<View> allChildViews = new ArrayList<>();
        if(transparentView != null && transparentView instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) transparentView;
            for(int i=0; i<viewGroup.getChildCount(); i++){
                View view = viewGroup.getChildAt(i);
                allChildViews.add(view);
                allChildViews.addAll(getAllChildViews(view));
            }
        }
        return allChildViews;
    }

    /**
     * Opens the pay URL with an ACTION_VIEW intent, letting the system pick the handling activity.
     */
    private void topayurl(String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    /**
     * Polls the order status once per second, with n counting attempts. After attempts 0 to 300
     * (about five minutes plus request time), the next call shows a timeout toast and closes the
     * dialog.
     */
    private void getorderStatus(String order, int n){
        if (n > 300){
            MyToastUtils.showAnimErrorToast(mActivity,"訂單支付超時");
            dismissDialog();
            return;
        }
        HttpApi.getorderStatus(order, new HttpResultListener() {
            @Override
            public void onSuccess(ResponseDataBean response) {
                // The data is parsed before the code is checked. A paid status dismisses through
                // mBaseDialog, which runs the dismiss override below.
                PayStatus mPayStatus = JsonUtils.GsonToBean(response.getData(), PayStatus.class);
                if (response.getCode() == 1 && mPayStatus.getStatus()){
                    mBaseDialog.dismiss();
                }else {
                    // Any other result, and any error below, retries after 1000 ms with n + 1
                    // unless dismiss has nulled mHandler.
                    if (mHandler!=null){
                        Runnable item = new Runnable() {
                            @Override
                            public void run() {
                                getorderStatus(order,n+1);
                            }
                        };
                        mHandler.postDelayed(item,1000);
                    }
                }
            }
            @Override
            public void onError(int code, String msg) {
                if (mHandler!=null){
                    Runnable item = new Runnable() {
                        @Override
                        public void run() {
                            getorderStatus(order,n+1);
                        }
                    };
                    mHandler.postDelayed(item,1000);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // The order matters: the dialog closes, the listener is notified, then mHandler is nulled
        // so pending poll callbacks stop rescheduling.
        super.dismiss();
        mDialogClose.Close();
        mHandler = null;
    }

    public void setDialogClose(DialogClose dialogClose){
        mDialogClose = dialogClose;
    }

    /**
     * Layout resource name for this dialog.
     */
    @Override
    protected String inflateLayoutName() {
        return "pay_pingtaibi_dialog";
    }
}
