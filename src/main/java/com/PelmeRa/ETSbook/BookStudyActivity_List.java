/*
 * Shows a scrolling list of books for one of two categories, picked with two toggle buttons. Each
 * row is built up front as a complete view with a cover image and menu buttons that open per-book
 * features. getInfoFromArray turns the current book-index array and store-kind array into a View
 * array held in viewData, and a new ListAdapter snapshot of that array is set on the ListView.
 * Switching category reloads the arrays and rebuilds the rows on a worker thread behind a wait
 * dialog, and handler message 0 installs the result. onResume sends message 1, which also restores
 * the scroll position saved in onPause.
 */
package com.PelmeRa.ETSbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.PelmeRa.Manager.GoManager;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.YBMUtil;

public class BookStudyActivity_List extends BaseActivity implements View.OnClickListener{


    /**
     * book_name, book_menu_index and book_isbn are parallel arrays indexed by book index, the
     * value read from list_arr, not by list row position; each book_menu_index entry is a
     * comma-separated list of menu numbers.
     */
    private String[] book_name;
    private String[] book_menu_index;
    private String[] book_isbn;
    /**
     * Cover drawables, indexed by the same book index as the parallel string arrays.
     */
    private TypedArray mTypeArr;

    private ListView listview;
    ListAdapter mainListAdapter;
    /**
     * One inflated row per entry of list_arr, replaced as a whole by getInfoFromArray; a
     * ListAdapter reads this array only when it is constructed.
     */
    private View[] viewData;
    /**
     * list_arr holds the current category's book indexes in display order; store_arr runs parallel
     * to it by row position and supplies the store_kind passed on navigation.
     */
    private int[] list_arr;
    private int[] store_arr;
    TextView kindText;
    /**
     * Set from the clicked menu button to the list position of its row.
     */
    private int select_Index;
    /**
     * True only while the list reports the fling scroll state, so a touch can stop the fling.
     */
    private boolean list_fling_state = false;


    /**
     * The click handlers keep exactly one of these checked; which one is checked chooses the
     * screen name logged in onResume.
     */
    ToggleButton toeicSpkBtn, sinToeicBtn;


    /**
     * 1. 처음 실행시 신토익 리스트를 가져옴
     * 2. 버튼 클릭시 checked 변경여부 판단 후 리스트 결정
     */

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.book_study_main_list_layout);

        // The string arrays must be loaded before init, because init builds the rows synchronously
        // and those rows read book_name, book_menu_index and book_isbn.
        book_name = getResources().getStringArray(R.array.book_name);
        book_menu_index = getResources().getStringArray(R.array.book_menu);
        book_isbn = getResources().getStringArray(R.array.book_isbn);

        init();
    }

    /**
     * Captured in onPause and reapplied in handler case 1, after the adapter has been replaced; it
     * stays null until the first pause.
     */
    Parcelable state;
    @Override
    public void onPause() {
        super.onPause();
        state = listview.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();


        // The logged screen name follows the category toggle, so returning to the speaking list
        // logs the speaking screen.
        if(toeicSpkBtn.isChecked()){
            FCMAnalytics.FCMDefaultScreenView(this, "ETS 교재학습_toeic speaking");
        }else{
            FCMAnalytics.FCMDefaultScreenView(this, "ETS 교재학습");
        }


        // Message 1 rebuilds the adapter from the current viewData and then restores the saved
        // scroll position.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Wires every click target to this activity's onClick, starts on the new-TOEIC category,
     * builds its rows on the main thread, and installs the scroll and touch listeners that control
     * flinging.
     */
    private void init(){
        Button homeBtn = (Button) findViewById(R.id.home_button);
        homeBtn.setOnClickListener(this);
        Button coverflowBtn = (Button) findViewById(R.id.coverflow_button);
        coverflowBtn.setOnClickListener(this);
        toeicSpkBtn = (ToggleButton) findViewById(R.id.toeic_spk_button);
        toeicSpkBtn.setOnClickListener(this);
        sinToeicBtn = (ToggleButton) findViewById(R.id.new_toeic_button);
        sinToeicBtn.setOnClickListener(this);

        RelativeLayout chiceBtn = (RelativeLayout)findViewById(R.id.choice_book_layout);
        chiceBtn.setOnClickListener(this);
        kindText = (TextView)findViewById(R.id.choice_book_text);

        mTypeArr = getResources().obtainTypedArray(R.array.book_cover_img);

        listview = (ListView) findViewById(R.id.listview);
        // The first category shown is the new-TOEIC list; the toggle state set at the end of init
        // matches it.
        list_arr = getResources().getIntArray(R.array.book_new_toeic_array);
        store_arr = getResources().getIntArray(R.array.book_new_toeic_store_kind);

        // Built synchronously here so the first adapter already has rows; later category switches
        // build on a worker thread instead.
        getInfoFromArray(list_arr, store_arr);
        mainListAdapter = new ListAdapter();
        listview.setAdapter(mainListAdapter);

        // setOnScrollChangeListener exists on View only from API 23, so older devices rely on the
        // OnScrollListener below alone.
        if (Build.VERSION.SDK_INT >= 23) {
            listview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    mainListAdapter.notifyDataSetChanged();
                }
            });
        }

        //Fling 동작중에 리스트를 누르면 멈추게끔 설정
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // smoothScrollBy(0, 0) halts the running fling; returning false leaves the touch
                // unconsumed, so list items still receive it.
                if(list_fling_state){
                    listview.smoothScrollBy(0, 0);
                }
                return false;
            }
        });

        //현재 리스트가 Fling 동작중인지 액션
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every other state, idle or touch scroll, clears the flag, so a touch after the
                // fling ends does not call smoothScrollBy.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    list_fling_state = true;
                }else {
                    list_fling_state = false;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,    int totalItemCount) {
                mainListAdapter.notifyDataSetChanged();
            }
        });

        sinToeicBtn.setChecked(true);
        toeicSpkBtn.setChecked(false);
        kindText.setText("전체");
    }

    /**
     * Shows the wait dialog, then starts getList; the worker builds rows from the fields list_arr
     * and store_arr, so callers assign those fields first.
     */
    private void  loadBookListData(int array[], int store_array[]){
        YBMUtil.loadWaitDlg(this);
        listThread = new Thread(getList);
        listThread.start();
    }


    /**
     * Hands the three parallel arrays to the coverflow screen and finishes this activity, so the
     * coverflow view replaces the list instead of stacking on top of it.
     */
    private void goCoverflowMain(){
        Intent intent = new Intent(this, BookStudyActivity_Coverflow.class);
        intent.putExtra("book_name", book_name);
        intent.putExtra("book_menu_index", book_menu_index);
        intent.putExtra("book_isbn", book_isbn);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    Thread listThread;
    /**
     * The finally block sends message 0 even when the build throws, so the wait dialog opened by
     * loadBookListData is always closed.
     */
    private Runnable getList = new Runnable(){
        private boolean stopped = false;

        @Override
        public void run() {
            try {
                getInfoFromArray(list_arr, store_arr);

            } catch (Exception e) {
                e.printStackTrace();
            } finally{
                handler.sendEmptyMessage(0);
            }

        }
    };

    /**
     * Both messages close the wait dialog and create a new ListAdapter, because an adapter copies
     * viewData when constructed and would not show rows built later.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //화면에 그려줌 로딩화면 닫어줌
                case 0:
                    YBMUtil.closeWaitDlg();
                    mainListAdapter = new ListAdapter();
                    listview.setAdapter(mainListAdapter);
                    mainListAdapter.notifyDataSetChanged();

                    break;

                case 1:
                    YBMUtil.closeWaitDlg();
                    mainListAdapter = new ListAdapter();
                    listview.setAdapter(mainListAdapter);
                    mainListAdapter.notifyDataSetChanged();
                    if(state != null) {
                        listview.onRestoreInstanceState(state);
                    }

                    break;

            }
        };
    };

    /**
     * For each position i, book_image_index[i] chooses the book whose name, menu list, ISBN and
     * cover fill the row, while store_kind_arr[i] is read by position. For example, {5, 2} gives
     * row 0 for book 5 and row 1 for book 2, and row 1 gets the alternate background because odd
     * rows do. viewData is assigned only after every row is built, so an exception part way
     * through leaves the previous rows in place and is passed to YBMUtil.printError.
     */
    private void getInfoFromArray(int book_image_index[], int store_kind_arr[]){
        try{
            int array_length = book_image_index.length;
            View[] rows = new View[array_length];

            for(int i =0;i<array_length;i++){
                final int index  = book_image_index[i];
                View v= LayoutInflater.from(this).inflate(R.layout.book_study_main_list_row, null );
                if(i%2 == 1)
                    v.setBackgroundResource(R.drawable.study_main_list_bg2);

                LinearLayout container1 = (LinearLayout) v.findViewById(R.id.sub_container1);
                LinearLayout container2 = (LinearLayout) v.findViewById(R.id.sub_container2);
                // For example "0,1,2" yields three menu buttons of types 0, 1 and 2, and the same
                // array is forwarded to the feature screens.
                final String menu_num[] = book_menu_index[index].split(",");
                final int store_kind = store_kind_arr[i];

                TextView book_text = (TextView)v.findViewById(R.id.book_text);
                Typeface typeface = Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf");
                book_text.setTypeface(typeface);
                book_text.setText(book_name[index]);
                ImageView book_image = (ImageView)v.findViewById(R.id.book_image);
                book_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The static position is set before navigating so the coverflow screen can
                        // show the same book later.
                        BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION = index;
                        GoManager.goBookIntroduce( BookStudyActivity_List.this, false, book_name[index], menu_num, BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION, store_kind, book_isbn[index]);
                    }
                });
                book_image.setBackgroundDrawable(mTypeArr.getDrawable(index));

                int book_menu_length = menu_num.length;
                for(int j =0;j< book_menu_length ;j++){
                    Button menu = new Button(this);
                    // sub_num is captured for the click handler below; a non-numeric entry makes
                    // parseInt throw, which ends the whole build in the outer catch.
                    int sub_num = Integer.parseInt(menu_num[j]);

                    int test =  Integer.parseInt(menu_num[j]);
                    // The menu number selects a drawable by position from book_menu_image_small;
                    // only menus 4 and 5 have book-specific icons, and book 11 and a fixed set of
                    // practice-test books get their own selectors.
                    switch (test) {
                        case 4:
                            if(index == 11)
                                menu.setBackgroundResource(R.drawable.selector_study_main_ico5_1);
                                //토익정기시험연습문제이면
                            else if((index == 39 || index == 40 || index == 45 || index == 46 || index == 50 || index == 51))
                                menu.setBackgroundResource(R.drawable.selector_study_main_ico11);
                            else
                                menu.setBackgroundDrawable(this.getResources().obtainTypedArray(R.array.book_menu_image_small).getDrawable(test));
                            break;

                        case 5:
                            if(index == 11)
                                menu.setBackgroundResource(R.drawable.selector_study_main_ico6_1);
                            else
                                menu.setBackgroundDrawable(this.getResources().obtainTypedArray(R.array.book_menu_image_small).getDrawable(test));
                            break;
                        default:
                            menu.setBackgroundDrawable(this.getResources().obtainTypedArray(R.array.book_menu_image_small).getDrawable(test));
                            break;
                    }

                    // The first four buttons fill container1 and the rest go to container2; six
                    // menus give four on the first line and two on the second.
                    if(j < 4)  container1.addView(menu);
                    else container2.addView(menu);

                    menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getPositionForView finds the list position of the row that contains
                            // this button.
                            select_Index = listview.getPositionForView(v);
                            BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION = index;

                            // Each menu number maps to one destination; a number without a case
                            // does nothing when clicked.
                            switch(sub_num){
                                case 0:// E-book
                                    GoManager.goBookIntroduce( BookStudyActivity_List.this, false, book_name[index], menu_num, index, store_kind, book_isbn[index]);
                                    break;
                                case 1:// 동영상
                                    GoManager.goBookVod(BookStudyActivity_List.this, false, book_name[index].trim(), menu_num, 0, book_isbn[index]);
                                    break;
                                case 2:// MP3
                                    GoManager.goMp3Main(BookStudyActivity_List.this, false, book_name[index].trim(), menu_num, book_isbn[index]);
                                    break;
                                case 3: //받아쓰기
                                    GoManager.goDictation(BookStudyActivity_List.this, false, book_name[index].trim(), menu_num, book_isbn[index]);
                                    break;
                                case 4: //답안입력서비스
                                    // 토익정기시험연습문제인경우
                                    if(index == 11)
                                        GoManager.goMockExp(BookStudyActivity_List.this, false, book_name[index].trim(), menu_num, book_isbn[index]);
                                    else
                                        GoManager.goAnswerInput(BookStudyActivity_List.this, false, book_name[index].trim(), menu_num, book_isbn[index]);
                                    break;
                                case 5:// 어휘
                                    // word_tab and word_kind are derived from the book index. Book
                                    // 1 gives tab 2 and kind 2, book 12 gives tab 1 and kind 3,
                                    // book 18 gives tab 2 and kind 4, and book 33 matches no tab
                                    // branch but is set to tab 1 and kind 5 below. Book 5 keeps
                                    // tab 0 and gets kind 2.
                                    int word_tab = 0;
                                    int word_kind = 0;
                                    if(index < 3)
                                        word_tab = index + 1;
                                    else if(index == 11) //ets mockup
                                        word_tab = 3;
                                    else if(index == 12 || index == 13) //신토익 적중예상 모의고사 여부에따름
                                        if(index == 12)
                                            word_tab = 1;
                                        else
                                            word_tab = 2;
                                    else if(index == 17)
                                        word_tab = 1;
                                    else if(index == 18) //신텝스
                                        word_tab = 2;
                                    // This range check runs after the tab chain, so for book 33 it
                                    // overrides the tab value as well as setting the kind.
                                    if(index >= 17){
                                        Log.d("devlog", "index :" + index);
                                        if(index == 33) {
                                            word_tab = 1;
                                            word_kind = 5;
                                        }
                                        else {
                                            word_kind = 4;
                                        }
                                    }else if(index >= 12 && index <= 13){
                                        word_kind = 3;
                                    }else{
                                        word_kind = 2;
                                    }

                                    GoManager.goWord( BookStudyActivity_List.this, false, menu_num, word_tab, word_kind, 0);
                                    break;
                                case 6: // 학습 스케줄표
                                    GoManager.goStudySchedule(BookStudyActivity_List.this, false, book_name[index], menu_num, book_isbn[index]);
                                    break;
                                case 7: // 단어장 앱
                                    int vocaID = 1;
                                    // With vocaID at 1, the word app is opened with no book id and
                                    // mode value 1.
                                    switch (vocaID){
                                        case 1:
                                            GoManager.goVocaApp(BookStudyActivity_List.this, "com.pelmera.etsvoca", null, 0, 1); //1,all 2.book 3,custom
                                            break;
                                        case 2:
                                            GoManager.goVocaApp(BookStudyActivity_List.this, "com.pelmera.etsvoca", "0000000000", 0, 0); //1,all 2.book 3,custom
                                            break;
                                        case 3:
                                            GoManager.goVocaApp(BookStudyActivity_List.this, "com.pelmera.etsvoca", null, 0, 2); //1,all 2.book 3,custom
                                            break;
                                        default:
                                            GoManager.goVocaApp(BookStudyActivity_List.this, "com.pelmera.etsvoca", null, 0, 1); //1,all 2.book 3,custom
                                            break;
                                    }
                                    break;
                                case 8: // 강의
                                    // Book 25 opens a different lecture page from every other
                                    // book; both links go through the confirm dialog.
                                    if (index == 25) {
                                        LinkIntent("http://www.lecture.example/tos.asp", R.string.message_link_lecture);
                                    } else {
                                        LinkIntent("http://m.lecture.example/toeic/course_view_detail.asp?intIdx=430", R.string.message_link_lecture);
                                    }
                                    break;
                                case 9: // mp3 다운로드
                                    // As with lectures, book 25 gets its own download page.
                                    if (index == 25) {
                                        LinkIntent("http://www.books.example/mobile/toeicSpeaking/season01/main01.html", R.string.message_link_mp3);
                                    } else {
                                        LinkIntent("http://www.books.example/mobile/toeicSpeaking/season02/main01.html", R.string.message_link_mp3);
                                    }
                                    break;
                                case 10: // 교재소개
                                    // This link is the same for every book.
                                    LinkIntent("http://m.cafe.naver.com/ArticleList.nhn?search.clubid=22858198&search.menuid=215&search.boardtype=L", R.string.message_link_introduce);
                                    break;
                            }

                        }
                    });
                }// end for

                rows[i] = v;
            }
            viewData = rows;

        }catch(Throwable t) {
            YBMUtil.printError(t);
        }

    }

    /**
     * The view intent is built before the dialog appears; only the confirm button starts it, and
     * cancel has a null listener, so it just dismisses the dialog.
     */
    public void LinkIntent(String url, int messageId) {
        final Intent intentLec = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        new AlertDialog.Builder(this)
        .setMessage(messageId)
        .setNegativeButton(R.string.cancel,null)
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(intentLec);
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        // The home button closes only this activity; the coverflow button replaces it with the
        // coverflow screen.
        switch(v.getId()){
            case R.id.home_button:
                finish();
                break;
            case R.id.coverflow_button:
                goCoverflowMain();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.toeic_spk_button:
                //토익 스피킹
                if(list_arr[0] != this.getResources().getIntArray(R.array.book_speaking_array)[0]){
                    list_arr = this.getResources().getIntArray(R.array.book_speaking_array);
                    store_arr = this.getResources().getIntArray(R.array.book_speaking_store_kind);
                    loadBookListData(list_arr, store_arr);
                    kindText.setText("전체");

                }

                // A ToggleButton flips itself on each click, so both states are set explicitly;
                // tapping the already checked button therefore leaves it checked.
                toeicSpkBtn.setChecked(true);
                sinToeicBtn.setChecked(false);
                FCMAnalytics.FCMDefaultScreenView(this, "ETS 교재학습_toeic speaking");

                break;
            case R.id.new_toeic_button:
                //신형 토익
                if(list_arr[0] != this.getResources().getIntArray(R.array.book_new_toeic_array)[0]){
                    list_arr = this.getResources().getIntArray(R.array.book_new_toeic_array);
                    store_arr = this.getResources().getIntArray(R.array.book_new_toeic_store_kind);
                    loadBookListData(list_arr, store_arr);
                    kindText.setText("전체");
                }

                // Resets both toggles so the new-TOEIC button stays on even after a click that
                // toggled it off.
                toeicSpkBtn.setChecked(false);
                sinToeicBtn.setChecked(true);
                FCMAnalytics.FCMDefaultScreenView(this, "ETS 교재학습");

                break;
        }
    }

    /**
     * Serves the prebuilt rows captured from viewData at construction. getView ignores convertView
     * and returns the stored row for each position, so every row stays in memory and keeps its
     * listeners. Item ids are simply the positions.
     */
    private class ListAdapter extends BaseAdapter {
        private final View[] items = viewData;

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return items[position];
        }
    }

}
