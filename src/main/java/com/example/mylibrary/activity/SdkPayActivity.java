/*
 * Shows a game payment screen: it creates a game order from the intent extra, then lists the
 * server's payment channels plus local voucher and platform-coin entries and pays through the
 * chosen one. Control runs from the order request in onCreate to initView and addPayType. The pay
 * button then either settles a voucher or platform-coin payment at once, or opens a payment URL
 * while getorderStatus polls for the outcome once a second. mPayInfo and mPayChannelBean hold the
 * order and the current choice that all handlers share. Each polling loop reposts itself only
 * while its Handler field is non-null, and onDestroy clears both.
 */
package com.example.mylibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.mylibrary.R;
import com.example.mylibrary.adapter.PayTypeAdapter;
import com.example.mylibrary.api.Config;
import com.example.mylibrary.api.HttpApi;
import com.example.mylibrary.api.HttpResultListener;
import com.example.mylibrary.bean.CreateGameOrderBean;
import com.example.mylibrary.bean.GamePayBean;
import com.example.mylibrary.bean.PayChannelBean;
import com.example.mylibrary.bean.PayStatus;
import com.example.mylibrary.bean.ResponseDataBean;
import com.example.mylibrary.center.SdkCenter;
import com.example.mylibrary.center.SdkMethod;
import com.example.mylibrary.dialog.DialogClose;
import com.example.mylibrary.dialog.LoadingDialog;
import com.example.mylibrary.dialog.PayOkDialog;
import com.example.mylibrary.dialog.PayPinTaiDialog;
import com.example.mylibrary.model.SPModel;
import com.example.mylibrary.utils.JsonUtils;
import com.example.mylibrary.utils.LogUtils;
import com.example.mylibrary.utils.MyToastUtils;
import com.example.mylibrary.utils.ResourceUtils;
import com.example.mylibrary.utils.Utils;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SdkPayActivity extends BaseActivity {

    private Activity mActivity;
    private FlowLayout mPaytypeScrollView;
    private LinearLayout mTopay;
    private LinearLayout mPayPtDjSm;
    private LinearLayout addPingtaiBi;

    /**
     * Order details parsed from the createGameOrder response; null until that request succeeds,
     * and the views that read it are wired only after that.
     */
    private GamePayBean mPayInfo;
    /**
     * Channel currently selected. Ids -1 and -2 mark the local platform-coin and voucher entries;
     * other ids come from the server's channel list.
     */
    private PayChannelBean mPayChannelBean;
    /**
     * Schedules the order-status retries; onDestroy sets it to null so getorderStatus stops
     * rescheduling.
     */
    private Handler mHandler = new Handler();
    /**
     * Null while no balance loop runs; getPingtaibiBalanceStart creates it to start one, and
     * nulling it ends the loop after the next request.
     */
    private Handler mBalanceHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(ResourceUtils.getIdByLayout(mActivity,"pay_game_layout"));


        // Order request passed in by the caller; its fields are sent unchanged to createGameOrder.
        CreateGameOrderBean mCreateOrderBean = (CreateGameOrderBean) this.getIntent().getSerializableExtra("PAY_INFO");

        ImageView ivBack = findViewById(ResourceUtils.getIdById(mActivity, "iv_back"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        //游戏订单创建
        LoadingDialog.getInstance().startDialog(mActivity);
        // The order screen is wired only on a code-1 reply, so after a failure the back button is
        // the only control with a listener.
        HttpApi.createGameOrder(mCreateOrderBean.Money,mCreateOrderBean.RoleCode,mCreateOrderBean.ServerCode,mCreateOrderBean.StealCode,mCreateOrderBean.StealName,mCreateOrderBean.StealOrderId,mCreateOrderBean.StealOther,new HttpResultListener() {
            @Override
            public void onSuccess(ResponseDataBean responseDataBean) {
               LoadingDialog.getInstance().stopDialog();
                if(responseDataBean.getCode() == 1){
                    String data = responseDataBean.getData();
                    mPayInfo = JsonUtils.GsonToBean(data,GamePayBean.class);
                    // initView must run first, because addPayType and selectPayType use
                    // mPaytypeScrollView, mPayPtDjSm and addPingtaiBi, which are assigned there.
                    initView();
                    addPayType();
                }else {
                    LogUtils.E("游戏充值订单创建失败  "+responseDataBean.getMsg());
                    MyToastUtils.showShortToast(mActivity,"游戏充值订单创建失败");
                }
            }

            @Override
            public void onError(int code, String msg) {
               LoadingDialog.getInstance().stopDialog();
                LogUtils.E("游戏充值订单创建失败  "+msg);
                MyToastUtils.showShortToast(mActivity,"游戏充值订单创建失败");
            }
        });
    }


    private void initView() {
        ScrollView scrollView = findViewById(ResourceUtils.getIdById(mActivity, "scroll_view"));
        // Caps the scroll view at a layout height of 440 pixels; the listener stays registered and
        // rechecks on every layout pass.
        OnViewGlobalLayoutListener onViewGlobalLayoutListener = new OnViewGlobalLayoutListener(scrollView,440);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(onViewGlobalLayoutListener);

        mPaytypeScrollView = findViewById(ResourceUtils.getIdById(mActivity, "paytype_scroll_view"));
        mPayPtDjSm = findViewById(ResourceUtils.getIdById(mActivity, "pay_pt_dj_sm"));


        LinearLayout ll_zhuyishishu = findViewById(ResourceUtils.getIdById(mActivity, "zhuyishixiang"));



        mTopay = findViewById(ResourceUtils.getIdById(mActivity, "to_pay"));
        mTopay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns early when the shared LoadingDialog's ing() is true, before the dialog
                // is started for this request.
                if(LoadingDialog.getInstance().ing()){
                    return;
                }
                LoadingDialog.getInstance().startDialog(mActivity);
                //游戏订单支付
                HttpApi.createPayOrder(mPayInfo.getMoney(), mPayChannelBean.getId(), mPayInfo.getGameOrderId(), 0, new HttpResultListener() {
                    @Override
                    public void onSuccess(ResponseDataBean responseDataBean) {
                        LoadingDialog.getInstance().stopDialog();
                        if(responseDataBean.getCode() == 1){
                            if(mPayChannelBean.getId() == -1  || mPayChannelBean.getId() == -2){
                                PayOkDialog payOkDialog = new PayOkDialog();
                                payOkDialog.setDialogClose(new DialogClose() {
                                    @Override
                                    public void Close() {
                                        finish();
                                    }
                                });
                                // The host game's listener is told of success with the game order
                                // id before the dialog shows; closing the dialog finishes this
                                // screen.
                                SdkCenter.getInstance().getSdkConfig().gameListener.PaySuccess(mPayInfo.getGameOrderId());
                                payOkDialog.showDialog(mActivity);
                            }else {
                              Map payUrl = JsonUtils.GsonToMaps(responseDataBean.getData());
                                try {
                                    // Reports the order, starts polling, then opens the URL. A
                                    // failure at any step, such as a missing key or no app for the
                                    // URL, jumps to the catch, which skips the steps after it and
                                    // shows an error toast.
                                    HttpApi.pay(SPModel.getUser(SdkCenter.getInstance().getContext()).getUName().toString(),payUrl.get("order_id").toString(),mPayInfo.getMoney());
                                    // Polling starts at attempt 0 with the payment order_id from
                                    // this response, not the game order id.
                                    getorderStatus(payUrl.get("order_id").toString(),0);
                                    topayurl(payUrl.get("payurl").toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MyToastUtils.showAnimErrorToast(mActivity,"遊戲訂單處理失敗 請聯繫客服");
                                }

                            }
                        }else {
                            LogUtils.E("遊戲訂單支付失敗  "+responseDataBean.getMsg());
                            // A refused payment shows the server's own message rather than a fixed
                            // text.
                            MyToastUtils.showAnimErrorToast(mActivity,responseDataBean.getMsg());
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

        TextView tvzhuyishixiang_kefu = findViewById(ResourceUtils.getIdById(mActivity, "tv_kefu"));
        tvzhuyishixiang_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkMethod.customer();
            }
        });

        addPingtaiBi = findViewById(ResourceUtils.getIdById(mActivity, "add_pingtai_bi"));
        addPingtaiBi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // After the top-up dialog closes, the balance is polled so that a top-up made
               // meanwhile appears on screen; repeat closes while a loop runs start nothing new.
               PayPinTaiDialog payPinTaiDialog = new PayPinTaiDialog();
               payPinTaiDialog.showDialog(mActivity);
               payPinTaiDialog.setDialogClose(new DialogClose() {
                   @Override
                   public void Close() {
                       //开启平台币余额监听
                       getPingtaibiBalanceStart();
                   }
               });

            }
        });


        TextView gamePayMoney = findViewById(ResourceUtils.getIdById(mActivity, "game_pay_money"));



        // Money arrives as a string and is parsed before formatting to two decimals in the default
        // locale; for example, symbol "$" and money "6" display "$6.00".
        gamePayMoney.setText(SdkCenter.getInstance().getSystemBean().getMoneytypefh() + String.format("%.2f", new Double(mPayInfo.getMoney())));

        TextView tv_tishitext = findViewById(ResourceUtils.getIdById(mActivity, "money_tuihuantishi"));
        //可以设置是否显示人民币汇率换算
        if (SdkCenter.getInstance().getSystemBean().getMoneytypefh().equals("$") && SdkCenter.getInstance().getSystemBean().getConversionShow()) {
            //提示文字
            Double conversion = new Double(SdkCenter.getInstance().getSystemBean().getConversion());
            TextView game_pay_money_tv = findViewById(ResourceUtils.getIdById(mActivity, "game_pay_money_rmb"));
            game_pay_money_tv.setText(" ≈ ¥" + String.format("%.2f", new Double(mPayInfo.getMoney()) * conversion));
            tv_tishitext.setText("$1 = ¥" + conversion);
            ll_zhuyishishu.setVisibility(View.VISIBLE);
            game_pay_money_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends the local entries to the server's channel list, inflates one view per entry in list
     * order, and preselects position 0.
     */
    private void addPayType() {
        List<PayChannelBean> pChannelBean = mPayInfo.getPayChannel();

        // Vouchers are offered when their balance covers the price.
        if(new Double(mPayInfo.getVoucherBalance()) >= new Double( mPayInfo.getMoney())){
            PayChannelBean VoucherPayChannelBean = new PayChannelBean();
            VoucherPayChannelBean.setName("代金劵");
            VoucherPayChannelBean.setId(-2);
            VoucherPayChannelBean.setImg("voucher");
            pChannelBean.add(VoucherPayChannelBean);
        }
        // The platform-coin entry is always appended, after any voucher entry, so the list is
        // never empty and index 0 below always exists.
        PayChannelBean ptbPayChannelBean = new PayChannelBean();
        ptbPayChannelBean.setName("平台幣");
        ptbPayChannelBean.setId(-1);
        ptbPayChannelBean.setImg("fabijiaoyi");
        pChannelBean.add(ptbPayChannelBean);
        List<View> addViews = new ArrayList<View>();
        // The loop and selectPayType both index mPayInfo.getPayChannel(). The entries appended above
        // must land in that same list, so that view positions match channel indices.
        for (int i = 0; i < mPayInfo.getPayChannel().size() ;i++){
            PayChannelBean p = mPayInfo.getPayChannel().get(i);
            //添加布局
            View inflate = LayoutInflater.from(mActivity).inflate(R.layout.paytype_spinner_list, mPaytypeScrollView, false);

            TextView name = inflate.findViewById(ResourceUtils.getIdById(mActivity, "pay_name"));
            ImageView img = inflate.findViewById(ResourceUtils.getIdById(mActivity, "pay_img"));

            name.setText(p.getName());
            // Local entries use bundled drawables. Server entries load Config.API_URL plus their
            // img path, and an empty path leaves the image view as inflated.
            if(p.getId()==-2){
                img.setImageResource(R.drawable.vou_cher);
            }else if(p.getId()==-1){
                img.setImageResource(R.drawable.fabijiaoyi);
            }else {
                if(!p.getImg().equals("")){
                    Utils.setNetworkBitmap(Config.API_URL + p.getImg(), img);
                }
            }
            addViews.add(inflate);
        }
        //传递整个ARRAY
        PayTypeAdapter myApdapter = new PayTypeAdapter(mActivity,mPaytypeScrollView,addViews);
        // Taps reach selectPayType with the tapped view and its position, which indexes the same
        // channel list.
        myApdapter.setClickListener(new PayTypeAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                selectPayType(view,position);
            }
        });
        // Preselects the first entry, which is the first server channel or, when the server sent
        // none, the voucher or platform-coin entry.
        myApdapter.selectPayType(addViews.get(0),0);
    }

    /**
     * Records the chosen channel and updates the balance panel and pay-button text; a null view
     * clears the choice and hides the panel.
     */
    private void selectPayType(View view, int position) {
        if(view != null){
            mPayChannelBean = mPayInfo.getPayChannel().get(position);
            //处理按钮
            TextView pt_name = mPayPtDjSm.findViewById(ResourceUtils.getIdById(mActivity, "pingtaibi_name"));
            TextView djpn_money = mPayPtDjSm.findViewById(ResourceUtils.getIdById(mActivity, "djpn_money"));

            TextView tishism = mPayPtDjSm.findViewById(ResourceUtils.getIdById(mActivity, "tishism"));
            ImageView shuom_img = mPayPtDjSm.findViewById(ResourceUtils.getIdById(mActivity, "shuom_logo"));

            TextView to_pay = mTopay.findViewById(ResourceUtils.getIdById(mActivity, "to_pay_test"));
            // The label is reset first, so a server channel shows the plain text while the
            // branches below replace it for the local entries.
            to_pay.setText("去支付");

            if(mPayChannelBean.getId() == -1){
                //平台币
                shuom_img.setImageResource(R.drawable.fabijiaoyi);
                pt_name.setText("平台幣");
                djpn_money.setText(mPayInfo.getPingtaibiBalance());
                tishism.setText("提示: 1平台幣 = "+SdkCenter.getInstance().getSystemBean().getMoneytypefh()+"1 可用於全區購買遊戲道具");
                // The top-up button shows only for platform coins, whose balance can be raised
                // here; the voucher branch hides it again.
                if(addPingtaiBi.getVisibility() == View.GONE){
                    addPingtaiBi.setVisibility(View.VISIBLE);
                }
                to_pay.setText("使用平台幣支付");
            }else if(mPayChannelBean.getId() == -2){
                //代金劵
                shuom_img.setImageResource(R.drawable.vou_cher);
                pt_name.setText("代金劵");
                djpn_money.setText(mPayInfo.getVoucherBalance());
                tishism.setText("提示: 1代金劵 = "+SdkCenter.getInstance().getSystemBean().getMoneytypefh()+"1 可用於全區購買遊戲道具");
                if(addPingtaiBi.getVisibility() == View.VISIBLE){
                    addPingtaiBi.setVisibility(View.GONE);
                }
                to_pay.setText("使用代金劵支付");
            }
            // The panel holds the balance and hint just filled in, so it appears for ids of -1 or
            // less, which covers both local entries.
            if(mPayChannelBean.getId() <= -1){
                mPayPtDjSm.setVisibility(View.VISIBLE);
            }else {
                mPayPtDjSm.setVisibility(View.GONE);
            }
        }else {
            mPayChannelBean = null;
            if(mPayPtDjSm.getVisibility() == View.VISIBLE){
                mPayPtDjSm.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clamps a view's layout height to maxHeight pixels on each global layout pass; a view
     * measuring 600 under a 440 cap gets a layout height of 440.
     */
    public class OnViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private View view;
        /**
         * The 500 default is always replaced by the constructor argument.
         */
        private int maxHeight = 500;


        public OnViewGlobalLayoutListener(View view,int height) {
            this.view = view;
            this.maxHeight = height;
        }


        @Override
        public void onGlobalLayout() {
            // Writing the height into the existing LayoutParams does not itself request a layout;
            // the new height takes effect on a later layout pass.
            if(view.getHeight() > maxHeight)
            view.getLayoutParams().height = maxHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key as unhandled without calling super, so Activity's default key
        // handling, back key included, does not run from this method.
        return false;
    }

    /**
     * Hands the payment URL to whichever app handles ACTION_VIEW for it; startActivity throws when
     * none does, which the caller's catch reports.
     */
    private void topayurl(String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Polls the payment status about once a second, counting attempts in x. Starting from 0, the
     * timeout comes when x reaches 301, after 301 requests and roughly five minutes plus request
     * time.
     */
    public void getorderStatus(String order_id, int x){
        if(x>300){
            MyToastUtils.showAnimErrorToast(mActivity,"訂單支付超時");
            finish();
        }else{
            HttpApi.getorderStatus(order_id, new HttpResultListener() {
                @Override
                public void onSuccess(ResponseDataBean responseDataBean) {
                    PayStatus payStatus = JsonUtils.GsonToBean(responseDataBean.getData(),PayStatus.class);
                    //支付成功
                    if(responseDataBean.getCode() == 1 && payStatus.getStatus()){
                        PayOkDialog payOkDialog = new PayOkDialog();
                        payOkDialog.setDialogClose(new DialogClose() {
                            @Override
                            public void Close() {
                                finish();
                            }
                        });


                        // The host game is told of success with order_id, the payment order's id
                        // in this loop.
                        SdkCenter.getInstance().getSdkConfig().gameListener.PaySuccess(order_id);
                        payOkDialog.showDialog(mActivity);
                    }else{
                        // A null handler means onDestroy has run, so the loop ends here without
                        // rescheduling.
                        if(mHandler != null){
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    getorderStatus(order_id,x+1);
                                }
                            };
                            mHandler.postDelayed(myRunnable, 1000);
                        }
                    }
                }
                @Override
                public void onError(int code, String msg) {
                    if(mHandler != null){
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                getorderStatus(order_id,x+1);
                            }
                        };
                        mHandler.postDelayed(myRunnable, 1000);
                    }
                }
            });
        }
    }

    /**
     * Starts a balance loop only when none is running, using the handler field as the running
     * flag.
     */
    private void getPingtaibiBalanceStart(){
        if(mBalanceHandler == null){
            mBalanceHandler = new Handler();
            getPingtaibiBalance(1);
        }
    }

    /**
     * Requests the platform-coin balance, then schedules the next call one second later while
     * mBalanceHandler is set. Once x passes 300 the handler is cleared first, so that call still
     * sends its request but schedules no more, ending after 301 requests.
     */
    private void getPingtaibiBalance(int x){
        if(x>300){
            mBalanceHandler = null;
        }

        HttpApi.getPingtaibiBalance(new HttpResultListener() {
            @Override
            public void onSuccess(ResponseDataBean responseDataBean) {
                //刷新余额
                Map bean = JsonUtils.GsonToMaps(responseDataBean.getData());

                // Stores the new balance in mPayInfo so that selecting the platform-coin entry
                // later shows it; the visible figure changes only when that entry is the current
                // choice.
                mPayInfo.setPingtaibiBalance(bean.get("u_balance").toString());
                if(mPayChannelBean.getId() == -1){
                    TextView djpn_money = mPayPtDjSm.findViewById(ResourceUtils.getIdById(mActivity, "djpn_money"));
                    djpn_money.setText(bean.get("u_balance").toString());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // A failed balance request closes the payment screen.
                finish();
            }
        });
        // Scheduling does not wait for the response: each call posts its successor right after
        // sending, so requests go out about once a second whatever the reply time.
        if(mBalanceHandler != null){
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    getPingtaibiBalance(x+1);
                }
            };
            mBalanceHandler.postDelayed(myRunnable, 1000);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing both handlers ends both polling loops at their next reschedule check; a
        // runnable already posted still runs once and sends one more request.
        mHandler = null;
        mBalanceHandler = null;
    }
}
