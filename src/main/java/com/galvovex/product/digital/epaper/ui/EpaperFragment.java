/*
 * Drives the e-paper screen: it loads an issue through EpaperPresenter and shows it in a container
 * that switches between a PaperLayoutFragment page view and a PaperListFragment article list, with
 * a page menu and a date label above them. Picking a page in the wheel dialog moves both child
 * fragments. Picking a date asks DigitalManager for that issue and, through messageHandler,
 * rebuilds the layoutId:yyyyMMdd key and reloads. loadLayouts fills the shared pageItems list and
 * initDateTime from a loaded response, and the two dialogs read them. Dates move between the
 * yyyy年MM月dd日, yyyy-MM-dd and yyyyMMdd forms along the way.
 */
package com.galvovex.product.digital.epaper.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.digital.EpaperBaseFragment;
import com.galvovex.product.digital.mvp.presenter.EpaperPresenter;
import com.galvovex.product.digital.mvp.presenter.Presenter;
import com.galvovex.product.digital.mvp.view.EpaperView;
import com.galvovex.product.digital.service.DigitalManager;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.digital.epaper.bean.EPaperLayoutResponse;
import com.galvovex.product.digital.epaperhistory.ui.HistoryEpaperActivity;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.ColumnUtils;
import com.galvovex.product.util.DateUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.view.WheelView;
import com.galvovex.product.widget.TypefaceTextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class EpaperFragment extends EpaperBaseFragment implements EpaperView,View.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    private String tag = "EpaperFragment";

    private RelativeLayout backButton;
    private ImageView historyButton;
    private ImageView payButton;
    private LinearLayout leftRadio ;//版面菜单
    private LinearLayout rightRadio ;//日期菜单
    private TextView pageNumText;//版面菜单
    private TextView dateText;//日期

    /**
     * Static, so it is shared by every instance; requestLayout sends it with the chosen date and
     * onLayoutDateSelected puts it in front of the date in the key.
     */
    public static String layoutId;


    /**
     * Empty marker interface; EpapaerActivity implements it.
     */
    public interface Listener {
    }

    private LinearLayout listTab;
    private LinearLayout layoutTab;

    private MaterialProgressBar progressBar;

    private TextView leftTabText;
    private TextView rightTabText;

    private PaperListFragment listFragment;
    private PaperLayoutFragment layoutFragment;

    /**
     * Created lazily by refreshView or showFragment and detached in onDestroy.
     */
    private Presenter presenter;
    /**
     * Key handed to both child fragments; onLayoutDateSelected builds it as layoutId:yyyyMMdd, and
     * a history result replaces it as is.
     */
    private String curLayoutDate;
    /**
     * Static, so all instances share one list; loadLayouts clears and refills it with one label
     * per page, and the page dialog shows it.
     */
    private static ArrayList<String> pageItems = new ArrayList<>();
    public static int currentPage = 0;

    /**
     * Page position picked on the wheel but not yet confirmed, already shifted back by
     * wheelOffset.
     */
    private int wheelIndex = 0;

    /**
     * Label of the pending wheel choice; after each confirm it goes back to the first page's
     * label.
     */
    private String wheelSelection = "版面 01版";
    private int wheelOffset = 2;
    private int selectedIndex = 0;
    private int dateCheckId = 0;
    /**
     * These guards keep a second page or date dialog from opening while one is up; the dialog
     * buttons and resetFlags clear them.
     */
    private boolean pageDialogShowing = false;
    private boolean dateDialogShowing = false;

    private ReaderApplication app;

    /**
     * Set in onCreate, which runs before onCreateView uses it to show or hide the back button.
     */
    boolean isActivity = false;

    public void resetFlags(){
        pageDialogShowing = false;
        dateDialogShowing = false;
    }

    /**
     * A Handler built without a looper binds to the thread that constructs the fragment, and
     * requestLayout's callbacks reach the views through it: what 1 carries the date as yyyy-MM-dd,
     * and 2 reports that the issue does not exist.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils.show(getContext(), "网络异常，请重新选择");
                    break;
                case 1://成功
                    String dashDate = (String) msg.obj;
                    // Turns yyyy-MM-dd back into yyyyMMdd, the form onLayoutDateSelected puts into
                    // the key.
                    String cDate = dashDate.replaceAll("-","");

                    dateText.setText(dashDate);


                    onLayoutDateSelected(cDate);
                    break;
                case 2:

                    ToastUtils.show(app, "期次不存在");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tests the result code, not the request code; onHistoryClick starts the history screen
        // with 2001 as its request code.
        if(resultCode==2001){//重新选择了日历，刷新视图
            if (data != null) {
                // The selectData extra becomes curLayoutDate directly and is passed to refreshView
                // unchanged.
                curLayoutDate = data.getStringExtra("selectData");
                LogUtil.logInfo(tag, "onActivityResult: curLayoutIdAndDate:"+curLayoutDate);
                refreshView(curLayoutDate);
                this.leftTabText.setTextColor(getResources().getColor(R.color.base_bg_red_new));
                this.rightTabText.setTextColor(getResources().getColor(R.color.base_bg_gray_new));


            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回键(退出当前页面)
            case R.id.back_bt:
                getActivity().finish();

                break;
            //页面刷新
            case R.id.btn_refresh:
                refreshView("");
                break;
            //页面布局--------报纸版面弹框
            case R.id.digital_radiobtn_left:
                // pageItems is filled only by loadLayouts, so before a load succeeds the tap just
                // shows the no-data toast.
                if(pageItems!=null && pageItems.size()>0){
                    if(!pageDialogShowing){
                        pageDialogShowing = true;
                        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.wheel_view, null);
                        WheelView wheelView = contentView.findViewById(R.id.wheel_view_wv);
                        wheelView.setOffset(wheelOffset);
                        wheelView.setItems(pageItems);
                        // The wheel always opens on the first page, whichever page is on screen.
                        wheelView.setSelection(0);
                        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                            @Override
                            public void onSelected(int index, String str) {
                                LogUtil.logVerbose(tag,"[Dialog]selectedIndex: " + index + ", item: " + str);
                                // Subtracts the wheel offset to get a page position: with
                                // wheelOffset 2, an index of 2 gives page 0, the first entry of
                                // pageItems.
                                wheelIndex = index- wheelOffset;
                                wheelSelection = str;
                            }
                        });

                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext())
                                .setTitle("请选择版面")
                                .setView(contentView)
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        LogUtil.logInfo(tag, "onClick: checkedId:"+wheelIndex);
                                        // If the user confirms without moving the wheel,
                                        // wheelIndex still holds its reset value 0, so the first
                                        // page is shown.
                                        selectedIndex = wheelIndex;
                                        dialog.dismiss();
                                        // The chosen page is shown in the layout fragment and
                                        // marked in the list fragment. The menu text is then cut
                                        // from the label: for "版面 01版", substring(3, length-1)
                                        // keeps characters 3 and 4, giving "01".
                                        if (wheelIndex >= 0) {
                                            layoutFragment.showPage(wheelIndex);

                                            if (listFragment != null) {
                                                listFragment.setCurrentIndex(wheelIndex);
                                            }

                                            //相应 左边的文本
                                            pageNumText.setText(wheelSelection.substring(3,wheelSelection.length()-1));
                                            // Resets the pending choice so the next dialog starts
                                            // from the first page's values.
                                            wheelIndex = 0;
                                            wheelSelection = "版面 01版";
                                            pageDialogShowing = false;
                                        }
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        pageDialogShowing = false;
                                        dialog.dismiss();
                                    }
                                });
                        dialogBuilder.show();
                    }


                }else{

                    ToastUtils.show(getContext(), "没有数据");
                }

                break;
            //日期组件：
            case R.id.digital_radiobtn_right:
                // The flag stays set until a date dialog button calls resetFlags, so repeated taps
                // open only one dialog.
                if(!dateDialogShowing){
                    dateDialogShowing = true;
                    showDateDialog();
                }


                break;
            //版面tab子标题
            case R.id.l2:
                onLayoutTabClick(view);
                break;
                //文章列表tab子标题
            case R.id.l3:
                onListTabClick(view);
                break;
            case R.id.main_history_btn:
                onHistoryClick(view);
                break;
            case R.id.main_pay_btn:
                openPurchasePage(getContext());
                break;

            default:
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null){
            isActivity = bundle.getBoolean("isActivity",false);
        }

    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        this.app = ReaderApplication.getInstance();
        rootView = inflater.inflate(R.layout.fragment_epaper, container, false);

        progressBar = (MaterialProgressBar) rootView.findViewById(R.id.digital_progress);

        layoutTab = (LinearLayout) rootView.findViewById(R.id.l2);
        layoutTab.setOnClickListener(this);

        listTab = (LinearLayout) rootView.findViewById(R.id.l3);
        listTab.setOnClickListener(this);


        backButton = rootView.findViewById(R.id.back_bt);
        if (isActivity) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(this);


        historyButton = (ImageView) rootView.findViewById(R.id.main_history_btn);
        historyButton.setOnClickListener(this);
        payButton = (ImageView) rootView.findViewById(R.id.main_pay_btn);
        payButton.setOnClickListener(this);

        leftTabText = (TypefaceTextView)rootView.findViewById(R.id.tv2);
        rightTabText = (TypefaceTextView)rootView.findViewById(R.id.tv3);

        leftRadio =  rootView.findViewById(R.id.digital_radiobtn_left);
        rightRadio = rootView.findViewById(R.id.digital_radiobtn_right);
        pageNumText = rootView.findViewById(R.id.digital_left_num);
        dateText = rootView.findViewById(R.id.digital_right_date);
        // Shows today's date as yyyy-MM-dd until loadLayouts replaces it with the loaded issue's
        // date.
        dateText.setText(DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"));

        leftRadio.setOnClickListener(this);
        rightRadio.setOnClickListener(this);
        rootView.findViewById(R.id.btn_refresh).setOnClickListener(this);

        // Starts the first load; it must come after leftTabText and rightTabText are found,
        // because refreshView colours them.
        refreshView("");

        return rootView;
    }
    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // Reads the date from the datePicker field and ignores its parameters, which lets
        // showDateDialog and onTimeChanged call it with null and zeros.
        Calendar calendar = Calendar.getInstance();
        calendar.set(this.datePicker.getYear(),
                this.datePicker.getMonth(),
                this.datePicker.getDayOfMonth());
        // Writes the yyyy年MM月dd日 form that the positive button turns into yyyy-MM-dd.
        this.selectedDate = new SimpleDateFormat("yyyy年MM月dd日").format(calendar.getTime());
        this.dateDialog.setTitle(selectedDate);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter!=null){
            // Detaching stops the presenter from calling back into this destroyed view.
            presenter.detachView();
        }
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        // A time change re-runs the date handler; only the picker's date is used.
        this.onDateChanged(null,0,0,0);
    }
    private DatePicker datePicker;
    private TimePicker timePicker;

    private String selectedDate;

    private AlertDialog dateDialog;

    /**
     * Issue date as yyyy年MM月dd日, set by loadLayouts or by initDatePicker's fallback; it seeds the
     * picker and the dialog title, and the cancel button restores it.
     */
    private String initDateTime;
    //日期对话框
    public void showDateDialog() {
        LinearLayout dateTimeLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.common_datetime, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
        timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
        // Must run before the builder reads initDateTime, because initDatePicker fills it when no
        // issue has loaded yet.
        initDatePicker(datePicker, timePicker);
        dateDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(initDateTime)
                .setCancelable(false)
                .setView(dateTimeLayout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Turns yyyy年MM月dd日 into yyyy-MM-dd; requestLayout strips the dashes for
                        // the request and keeps this dashed form for message 1.
                        String cData = selectedDate.replace("年", "-").replace("月", "-").replace("日", "");

                        // The new date takes effect only when the request succeeds and
                        // messageHandler gets message 1; a failure only shows a toast.
                        requestLayout(layoutId,cData);
                        resetFlags();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String tempInitDataTime = initDateTime;
                        LogUtil.logInfo(tag, "onClick: tempInitDataTime:"+tempInitDataTime);

                        // Puts initDateTime back into dateText with 年 and 月 turned into dashes and
                        // 日 dropped.
                        String dateTime = tempInitDataTime.replaceAll("年", "-").replaceAll("月", "-").replaceAll("日", "");


                        dateText.setText(dateTime);
                        resetFlags();

                    }
                }).show();
        // Sets selectedDate and the title from the picker's starting date, so confirming without
        // any change still has a date to send.
        this.onDateChanged(null,0,0,0);
    }

    private void onLayoutDateSelected(String cData) {
        LogUtil.logInfo(tag, "选择日期dealOnclicked: "+cData);

        // Builds the layoutId:yyyyMMdd key that both child fragments receive.
        curLayoutDate = layoutId + ":" + cData;


        //置空 左边的文本
        pageNumText.setText("01");
        // Reloads data for the new key and turns the layout tab red.
        refreshView(curLayoutDate);
        this.leftTabText.setTextColor(getResources().getColor(R.color.base_bg_red_new));
        this.rightTabText.setTextColor(getResources().getColor(R.color.base_bg_gray_new));
        // When the list tab is showing, the list stays and the existing layout fragment is only
        // resumed; otherwise a new layout fragment for the key replaces the container's content.
        if(listFragment != null && listFragment.isShowing){
            layoutFragment.onResume();
        }else{
            layoutFragment = new PaperLayoutFragment();
            layoutFragment.setEpaperFragment(EpaperFragment.this);
            layoutFragment.layoutIdAndDate = curLayoutDate;
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.ll_container, layoutFragment).commit();
        }


    }
    /**
     * Splits a yyyy年MM月dd日 string: the part before 日 is cut at 年 into year and "MM月dd", and that
     * part is cut at 月 into month and day.
     */
    private Calendar parseDate(String date){
        Calendar instance = Calendar.getInstance();
        //年 index
        String beforeDay = substringAtMarker(date, "日", "index", "front");
        String yearStr = substringAtMarker(beforeDay, "年", "index", "front");
        //月index
        String afterYear = substringAtMarker(beforeDay, "年", "index", "back");
        String monthStr = substringAtMarker(afterYear, "月", "index", "front");
        //日
        String dayStr = substringAtMarker(afterYear, "月", "index", "back");

        // Each part is trimmed, so unpadded values and a trailing space still parse; a missing
        // marker leaves an empty part and Integer.valueOf throws NumberFormatException.
        int year = Integer.valueOf(yearStr.trim());
        int month = Integer.valueOf(monthStr.trim());
        int day = Integer.valueOf(dayStr.trim());
        // Calendar months are zero-based, so a parsed month of 3 is set as 2.
        instance.set(year,month -1,day);
        return instance;
    }
    public void onListTabClick(View view) {
        showFragment(false);
        this.leftTabText.setTextColor(getResources().getColor(R.color.base_bg_gray_new));
        this.rightTabText.setTextColor(getResources().getColor(R.color.base_bg_red_new));
    }
    /**
     * Takes a one-based page number: 7 shows "07" and scrolls to index 6, while 12 shows "12" and
     * scrolls to index 11.
     */
    public void setSelectedPage(int selectedPage){
        //根据index设置 左侧的文本
        if(this.pageNumText !=null){//格式化版面信息
            String newNum = null;
            if(selectedPage<10){
                newNum = "0"+selectedPage ;
            }else{
                newNum = ""+selectedPage;
            }

           this.pageNumText.setText(newNum);
        }
        selectedIndex = selectedPage -1;

        LogUtil.logInfo(tag, "ReflushDigitalNum: listIndex:"+selectedIndex);
        //滑动版面
        layoutFragment.scrollToPage(selectedIndex);
        if(this.listFragment!=null){
            listFragment.setCurrentIndex(selectedIndex);
        }
    }
    public void setDateCheckId(int dateCheckId){
        this.dateCheckId = dateCheckId;
        LogUtil.logInfo(tag, "setDateCheckId: dateCheckId:"+dateCheckId);
    }
    /**
     * Swaps the container between the layout and list fragments using the activity's fragment
     * manager, and adds each swap to the back stack.
     */
    public void showFragment(boolean isLayout) {

        if(presenter ==null){
            presenter = new EpaperPresenter();
            presenter.attachView(this);
        }
        if (isLayout) {
            // The layout fragment is reused, but its back-reference and key are set again each
            // time so it follows the current issue.
            if (layoutFragment == null) {
                layoutFragment = new PaperLayoutFragment();
            }
            layoutFragment.setEpaperFragment(EpaperFragment.this);
            layoutFragment.layoutIdAndDate = curLayoutDate;
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.ll_container, layoutFragment).commit();

        } else {
            // The list fragment gets selectedIndex only when it is first created; later page
            // changes reach it through setCurrentIndex.
            if (listFragment == null) {
                listFragment = new PaperListFragment();
                listFragment.setCurrentIndex(selectedIndex);
            }
            this.listFragment.layoutIdAndDate = curLayoutDate;

            FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
            supportFragmentManager.beginTransaction().addToBackStack(null).replace(R.id.ll_container, listFragment).commit();

        }
    }
    /**
     * Reloads the current issue through the presenter, creating and attaching the presenter first
     * if needed, and marks the layout tab as selected.
     */
    public void refreshView(String datestr) {
        LogUtil.logInfo(tag, "refreshView: datestr:"+datestr);
        LogUtil.logInfo(tag, "refreshView: presenter:"+presenter);
        prepareRefresh();
        if(presenter == null){
            presenter = new EpaperPresenter();
            this.presenter.attachView(EpaperFragment.this);
        }
        this.leftTabText.setTextColor(getResources().getColor(R.color.base_bg_red_new));
        this.rightTabText.setTextColor(getResources().getColor(R.color.base_bg_gray_new));
        presenter.loadData(1, datestr);
    }
    @Override
    public void setLoading(boolean isLoading) {
        // Falls back to R.id.progress_bar when digital_progress was not found; if neither is
        // present the call does nothing.
        if (progressBar == null) {
            if (rootView != null) {
                progressBar = (MaterialProgressBar) rootView.findViewById(R.id.progress_bar);
            }
        }

        if (progressBar != null) {
            if (isLoading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void switchTab(Object data, int position) {
        // Position 1 selects the layout tab; every other position selects the list tab.
        if (position == 1) {
            this.leftTabText.setTextColor(getResources().getColor(R.color.base_bg_red_new));
            this.rightTabText.setTextColor(getResources().getColor(R.color.base_bg_gray_new));
            showFragment(true);
        } else {

            this.leftTabText.setTextColor(getResources().getColor(R.color.base_bg_gray_new));
            this.rightTabText.setTextColor(getResources().getColor(R.color.base_bg_red_new));
            showFragment(false);


        }
    }


    public void onLayoutTabClick(View view) {
        showFragment(true);
        leftTabText.setTextColor(getResources().getColor(R.color.base_bg_red_new));
        rightTabText.setTextColor(getResources().getColor(R.color.base_bg_gray_new));

    }

    public void onHistoryClick(View view) {
        Intent intent = new Intent(getActivity(), HistoryEpaperActivity.class);
        // Hands this fragment to the history screen through a static setter before starting it for
        // a result.
        HistoryEpaperActivity.setEpaperFragment(EpaperFragment.this);
        startActivityForResult(intent, 2001);
    }


    private void openPurchasePage(Context cxt) {
        Column column = new Column();
        column.setColumnName("购买套餐");
        final ReaderApplication application = ReaderApplication.getInstance();
        final Account account = application.getAccount();
        // The link needs the member's uid and username, so without a logged-in member only a toast
        // is shown.
        if (account == null || account.getMember() == null) {
            ToastUtils.show(cxt, "没有账号信息无法查看");
            return;
        }

        try {
            // The username is URL-encoded twice, so a space becomes "+" and then "%2B"; any
            // exception from building or opening the page is only printed.
            column.setLinkUrl(application.baseUrl +"ucmember/ucIndex.html?uid=" + account.getMember().getUid()
                    +"&siteID="+ ReaderApplication.siteId
                    +"&username="+ URLEncoder.encode(URLEncoder.encode(account.getMember().getUsername())));
            column.setColumnStyle(206);
            ColumnUtils.openColumn(cxt, column, application);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private EPaperLayoutResponse layoutResponse;

    /**
     * Fills the page labels and date texts from a loaded issue; any exception, such as a null
     * response or a date not in yyyyMMdd form, is printed and ignored.
     */
    public void loadLayouts(EPaperLayoutResponse layoutResponse) {
        try {
            this.layoutResponse = layoutResponse;


           // Cleared before parsing, so a failed load leaves the page menu empty and a later tap
           // shows the no-data toast.
           this.pageItems.clear();
            SimpleDateFormat layoutDateSdf = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat dashDateSdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat titleDateSdf = new SimpleDateFormat("yyyy年MM月dd日");
            Date layoutDate = layoutDateSdf.parse(this.layoutResponse.date);

            this.dateText.setText(dashDateSdf.format(layoutDate));
            initDateTime = titleDateSdf.format(layoutDate);
            LogUtil.logInfo(tag, "initDateTime:"+initDateTime);
            int size = this.layoutResponse.layouts.size();
            // Labels are one-based and padded to two digits: with 12 pages the first is "版面 01版"
            // and the last "版面 12版".
            for (int i = 1; i < size + 1; i++) {
                StringBuffer pageSb = new StringBuffer("版面");
                if (i < 10) {
                    pageSb.append(" " + "0" + i + "版");
                } else {
                    pageSb.append(" " + i + "版");
                }
                pageItems.add(pageSb.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void initDatePicker(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        // A loaded issue date sets the picker. Otherwise today is used and written back into
        // initDateTime, unpadded and with a trailing space, which parseDate's trimming accepts.
        if(initDateTime!=null && !"".equals(initDateTime)){
            calendar = parseDate(initDateTime);
        }else{
            // Calendar.MONTH is zero-based
            initDateTime = calendar.get(Calendar.YEAR) + "年"
                    + (calendar.get(Calendar.MONTH) + 1) + "月"
                    + calendar.get(Calendar.DAY_OF_MONTH) + "日 ";
        }
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
    }
    private void requestLayout(String layoutId, final String cData){
        // The request gets yyyyMMdd, while cData keeps its dashes for message 1.
        DigitalManager.getInstance().loadEpaperLayout(layoutId, cData.replaceAll("-",""), new ResponseCallback<EPaperLayoutResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess( EPaperLayoutResponse response) {
                //发送成功的消息
                Message msg = messageHandler.obtainMessage();
                msg.what = 1;
                msg.obj = cData;
                messageHandler.sendMessage(msg);

            }

            @Override
            public void onFail( EPaperLayoutResponse response) {
                // Both branches send message 2, so any failure shows the missing-issue toast.
                if(response!=null){
                    messageHandler.sendEmptyMessage(2);

                }else{
                    messageHandler.sendEmptyMessage(2);
                }
            }

        });
    }

    /**
     * 截取在某个字符串之前或之后的字串（不包括标志字符串）
     * @param strContent 内容字符串
     * @param mark		         标记
     * @param option      index标记从顺序开始查起，或是反正查起 index和lastindex
     * @param cutOption     取front或back
     * @return String
     */
    public static String substringAtMarker(String strContent,String mark,String option,String cutOption)
    {
        // A missing mark leaves the result as "". The back part starts one character after the
        // match, so it is exact only for single-character marks such as 年, 月 and 日.
        int index = 0;
        String result = "";
        if(option.equalsIgnoreCase("index"))
        {
            index = strContent.indexOf(mark);
        }else{
            index = strContent.lastIndexOf(mark);
        }
        if(cutOption.equalsIgnoreCase("front"))
        {
            if(index!=-1){
                result = strContent.substring(0,index);
            }
        }else{
            if(index!=-1){
                result = strContent.substring(index+1,strContent.length());
            }
        }
        return result;
    }
}
