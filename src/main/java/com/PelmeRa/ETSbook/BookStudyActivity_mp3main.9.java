package com.PelmeRa.ETSbook;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

/**
 * Lists the audio parts of three books. Each row either plays files already on disk or offers to
 * download that part's archive.
 */
public class BookStudyActivity_mp3main extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The OLD_ roots are a second place to look, checked only when the "value" preference is 1.
     * Downloads always target the non-OLD root.
     */
    private String OLD_ETS_NEW_TOEIC_BEGIN_LC_PATH, ETS_NEW_TOEIC_BEGIN_LC_PATH;
    private String OLD_ETS_NEW_TOEIC_600_PLUS_PATH, ETS_NEW_TOEIC_600_PLUS_PATH;
    private String OLD_ETS_NEW_TOEIC_750_PLUS_PATH, ETS_NEW_TOEIC_750_PLUS_PATH;
    private LinearLayout part_container;
    /**
     * Row position to highlight when a list is built. It is compared with the row index only, not
     * with which book the list belongs to.
     */
    private int currentPlayIndex;
    /**
     * Holds the URL array of the list built last. Download clicks read it at click time, so it
     * needs one entry per row, in row order.
     */
    private String[] url;

    // 새 토익 Begin LC 목록: 파일이 있으면 듣기 버튼, 없으면 다운로드 버튼
    private void setNewToeicBeginLcList(){
        // Clearing first keeps each child's position equal to its part index. The each-listen
        // handlers rely on this through getChildAt(index).
        part_container.removeAllViews();

        LayoutInflater li = LayoutInflater.from(this);
        // This array is indexed by part number, so its order and length must match file_number and
        // title_str.
        url = getResources().getStringArray(R.array.ets_new_toeic_begin_lc_mp3_url);

        // Expected file count per part, passed to fileCheck. A count of 1 also switches the row to
        // the single-button layout. Must stay the same length as title_str, since COUNT comes from
        // this array.
        int[] file_number = {19, 27, 48, 47, 29, 30, 19, 19, 5};
        String[] title_str = {"Intro","Part 1","Part 2-1","Part 2-2","Part 3-1","Part 3-2","Part 4-1","Part 4-2","ETS Final Test"};

        int COUNT = file_number.length;

        for(int i=0; i<COUNT; i++){
            final int index = i;
            // Each part has its own numbered folder. For example, index 3 ("Part 2-2") maps to
            // ETS_NEW_TOEIC_BEGIN_LC_PATH + "3/".
            final String filePath = ETS_NEW_TOEIC_BEGIN_LC_PATH+i+"/";
            boolean file_down = fileCheck(filePath,file_number[i]);

            // With a null parent, the root layout attributes in mp3_row are not applied. The row
            // gets the container's default layout params when it is added.
            RelativeLayout mp3_row = (RelativeLayout)li.inflate(R.layout.mp3_row, null);

            if(currentPlayIndex==index){
                mp3_row.setBackgroundResource(R.drawable.mp3_list_row_select);
            }

            TextView numView = (TextView)mp3_row.findViewById(R.id.part_text);
            numView.setTypeface(mTypeface);
            numView.setText(title_str[i]);

            if(file_down){
                Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                all_listen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        // playerStop runs before every playback start in these rows.
                        playerStop();
                        startAllPlay(filePath);
                        setCurrentPlayBG(index,filePath);
                    }
                });

                Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                each_listen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        playerStop();
                        // The title is read back from the row at this position. It equals
                        // title_str[index] only while rows are added in order after
                        // removeAllViews.
                        View item = part_container.getChildAt(index);
                        TextView view = (TextView)item.findViewById(R.id.part_text);
                        String string = view.getText().toString();

                        // This book passes 33 here; the 600 Plus list passes 35 and the 750 Plus
                        // list passes 34.
                        goEachListening(33,index,string);
                        setCurrentPlayBG(index,filePath);
                    }
                });

                //파일이 하나뿐이면 개별 듣기 없이 전체 듣기만
                if(file_number[i]==1){
                    // A view keeps only one click listener, so the each-listen handler set above
                    // is replaced. This button then plays the whole folder instead.
                    all_listen.setVisibility(View.GONE);
                    each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                    each_listen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            playerStop();
                            startAllPlay(filePath);
                            setCurrentPlayBG(index, filePath);
                        }
                    });
                }

            }else{
                // The preference read defaults to -1 when the key is absent, so the old root is
                // checked only when 1 was stored.
                SharedPreferences pref = getSharedPreferences("store",MODE_PRIVATE);
                int value = YBMUtil.getPrefs(pref, "value", -1);
                if(value==1){
                    // Same numbered-folder scheme as filePath, under the old root.
                    final String old_filePath = OLD_ETS_NEW_TOEIC_BEGIN_LC_PATH+i+"/";
                    boolean isOldFile = fileCheck(old_filePath,file_number[i]);

                    if(isOldFile){
                        Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                        all_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                startAllPlay(old_filePath);
                                // The highlight gets the path actually played, which is the old
                                // one in this branch.
                                setCurrentPlayBG(index, old_filePath);
                            }
                        });

                        Button each_listen = (Button) mp3_row.findViewById(R.id.each_listen);
                        each_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                View item = part_container.getChildAt(index);
                                TextView view = (TextView) item.findViewById(R.id.part_text);
                                String string = view.getText().toString();

                                goEachListening(33, index, string);
                                setCurrentPlayBG(index, old_filePath);
                            }
                        });

                        //파일이 하나뿐이면 개별 듣기 없이 전체 듣기만
                        if (file_number[i] == 1) {
                            all_listen.setVisibility(View.GONE);
                            each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                            each_listen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playerStop();
                                    startAllPlay(old_filePath);
                                    setCurrentPlayBG(index, old_filePath);
                                }
                            });
                        }

                    }else{
                        Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                        all_listen.setVisibility(View.GONE);

                        Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                        each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                        each_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v){
                                // The download target is always filePath, never old_filePath, even
                                // after the old root was checked.
                                showDownloadDialog(url[index], filePath, "temp.zip");
                            }
                        });
                    }

                }else{
                    Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                    all_listen.setVisibility(View.GONE);

                    Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                    each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                    each_listen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            showDownloadDialog(url[index], filePath, "temp.zip");
                        }
                    });
                }
            }
            // Rows are added in loop order, so child i is part i.
            part_container.addView(mp3_row);
        }
    }

    /**
     * Same row rules as the Begin LC list, with this book's roots, URL array and part counts.
     */
    private void setNewToeic600PlusList(){
        part_container.removeAllViews();

        LayoutInflater li = LayoutInflater.from(this);
        url = getResources().getStringArray(R.array.ets_new_600plus_mp3_url);

        // Final Test has a single file here, so its row shows only the whole-part button. The
        // Begin LC final test has 5 files and shows both buttons.
        int[] file_number = {14, 37, 17, 17, 1};
        String[] title_str = {"Part 1","Part 2","Part 3","Part 4","Final Test"};

        int COUNT = file_number.length;

        for(int i=0; i<COUNT; i++){
            final int index = i;
            final String filePath = ETS_NEW_TOEIC_600_PLUS_PATH+i+"/";
            boolean file_down = fileCheck(filePath,file_number[i]);

            RelativeLayout mp3_row = (RelativeLayout)li.inflate(R.layout.mp3_row, null);

            if(currentPlayIndex==index){
                mp3_row.setBackgroundResource(R.drawable.mp3_list_row_select);
            }

            TextView numView = (TextView)mp3_row.findViewById(R.id.part_text);
            numView.setTypeface(mTypeface);
            numView.setText(title_str[i]);

            if(file_down){
                Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                all_listen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        playerStop();
                        startAllPlay(filePath);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                each_listen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        playerStop();
                        View item = part_container.getChildAt(index);
                        TextView view = (TextView)item.findViewById(R.id.part_text);
                        String string = view.getText().toString();

                        // This book passes 35 to goEachListening.
                        goEachListening(35,index,string);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                //파일이 하나뿐이면 개별 듣기 없이 전체 듣기만
                if(file_number[i]==1){
                    all_listen.setVisibility(View.GONE);
                    each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                    each_listen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            playerStop();
                            startAllPlay(filePath);
                            setCurrentPlayBG(index, filePath);
                        }
                    });
                }

            }else{
                // The old root is tried only when the stored preference equals 1; otherwise the
                // row offers a download.
                SharedPreferences pref = getSharedPreferences("store",MODE_PRIVATE);
                int value = YBMUtil.getPrefs(pref, "value", -1);
                if(value==1){
                    final String old_filePath = OLD_ETS_NEW_TOEIC_600_PLUS_PATH+i+"/";
                    boolean isOldFile = fileCheck(old_filePath,file_number[i]);

                    if(isOldFile){
                        Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                        all_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                startAllPlay(old_filePath);
                                setCurrentPlayBG(index, old_filePath);
                            }
                        });

                        Button each_listen = (Button) mp3_row.findViewById(R.id.each_listen);
                        each_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                View item = part_container.getChildAt(index);
                                TextView view = (TextView) item.findViewById(R.id.part_text);
                                String string = view.getText().toString();

                                goEachListening(35, index, string);
                                setCurrentPlayBG(index, old_filePath);
                            }
                        });

                        //파일이 하나뿐이면 개별 듣기 없이 전체 듣기만
                        if (file_number[i] == 1) {
                            all_listen.setVisibility(View.GONE);
                            each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                            each_listen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playerStop();
                                    startAllPlay(old_filePath);
                                    setCurrentPlayBG(index, old_filePath);
                                }
                            });
                        }

                    }else{
                        Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                        all_listen.setVisibility(View.GONE);

                        Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                        each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                        each_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v){
                                // Downloads go to the new-root folder for this part.
                                showDownloadDialog(url[index], filePath, "temp.zip");
                            }
                        });
                    }

                }else{
                    Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                    all_listen.setVisibility(View.GONE);

                    Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                    each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                    each_listen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            showDownloadDialog(url[index], filePath, "temp.zip");
                        }
                    });
                }
            }
            part_container.addView(mp3_row);
        }
    }

    /**
     * Same row rules as the Begin LC list, with this book's roots, URL array and part counts.
     */
    private void setNewToeic750PlusList(){
        part_container.removeAllViews();

        LayoutInflater li = LayoutInflater.from(this);
        url = getResources().getStringArray(R.array.ets_new_750plus_mp3_url);

        // Expected file count per part for fileCheck. Final Test has 1, so it gets the
        // single-button layout. Must match title_str in length.
        int[] file_number = {11, 25, 21, 17, 1};
        String[] title_str = {"Part 1","Part 2","Part 3","Part 4","Final Test"};

        int COUNT = file_number.length;

        for(int i=0; i<COUNT; i++){
            final int index = i;
            final String filePath = ETS_NEW_TOEIC_750_PLUS_PATH+i+"/";
            boolean file_down = fileCheck(filePath,file_number[i]);

            RelativeLayout mp3_row = (RelativeLayout)li.inflate(R.layout.mp3_row, null);

            if(currentPlayIndex==index){
                mp3_row.setBackgroundResource(R.drawable.mp3_list_row_select);
            }

            TextView numView = (TextView)mp3_row.findViewById(R.id.part_text);
            numView.setTypeface(mTypeface);
            numView.setText(title_str[i]);

            if(file_down){
                Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                all_listen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        playerStop();
                        startAllPlay(filePath);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                each_listen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        playerStop();
                        View item = part_container.getChildAt(index);
                        TextView view = (TextView)item.findViewById(R.id.part_text);
                        String string = view.getText().toString();

                        // This book passes 34 to goEachListening.
                        goEachListening(34,index,string);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                //파일이 하나뿐이면 개별 듣기 없이 전체 듣기만
                if(file_number[i]==1){
                    all_listen.setVisibility(View.GONE);
                    each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                    each_listen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            playerStop();
                            startAllPlay(filePath);
                            setCurrentPlayBG(index, filePath);
                        }
                    });
                }

            }else{
                // The old root is tried only when the stored preference equals 1; otherwise the
                // row offers a download.
                SharedPreferences pref = getSharedPreferences("store",MODE_PRIVATE);
                int value = YBMUtil.getPrefs(pref, "value", -1);
                if(value==1){
                    final String old_filePath = OLD_ETS_NEW_TOEIC_750_PLUS_PATH+i+"/";
                    boolean isOldFile = fileCheck(old_filePath,file_number[i]);

                    if(isOldFile){
                        Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                        all_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                startAllPlay(old_filePath);
                                setCurrentPlayBG(index, old_filePath);
                            }
                        });

                        Button each_listen = (Button) mp3_row.findViewById(R.id.each_listen);
                        each_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                View item = part_container.getChildAt(index);
                                TextView view = (TextView) item.findViewById(R.id.part_text);
                                String string = view.getText().toString();

                                goEachListening(34, index, string);
                                setCurrentPlayBG(index, old_filePath);
                            }
                        });

                        //파일이 하나뿐이면 개별 듣기 없이 전체 듣기만
                        if (file_number[i] == 1) {
                            all_listen.setVisibility(View.GONE);
                            each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                            each_listen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playerStop();
                                    startAllPlay(old_filePath);
                                    setCurrentPlayBG(index, old_filePath);
                                }
                            });
                        }

                    }else{
                        Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                        all_listen.setVisibility(View.GONE);

                        Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                        each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                        each_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v){
                                // Downloads go to the new-root folder for this part.
                                showDownloadDialog(url[index], filePath, "temp.zip");
                            }
                        });
                    }

                }else{
                    Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                    all_listen.setVisibility(View.GONE);

                    Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                    each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                    each_listen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            showDownloadDialog(url[index], filePath, "temp.zip");
                        }
                    });
                }
            }
            part_container.addView(mp3_row);
        }
    }
}
