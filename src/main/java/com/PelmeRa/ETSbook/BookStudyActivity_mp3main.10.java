package com.PelmeRa.ETSbook;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

/**
 * Lists downloadable mp3 sets. Each builder fills part_container with one row per folder. A row
 * gets play buttons when its folder passes fileCheck; otherwise it gets a single download button.
 */
public class BookStudyActivity_mp3main extends BaseActivity implements OnClickListener, OnSeekBarChangeListener {
    private String[] url;
    private LinearLayout part_container;
    /**
     * Compared with each row index as rows are built. Only the matching row gets the selected
     * background.
     */
    private int currentPlayIndex;
    /**
     * A row folder is the base path + index + "/". The OLD_ bases are checked only when the
     * preference allows it and are never download targets.
     */
    private String ETS_NEW_TOEIC_WORKBOOK_LC_PATH;
    private String ETS_NEW_TOEIC_LC_PATH;
    private String ETS_NEW_TOEIC_PART7_PATH;
    private String OLD_ETS_NEW_TOEIC_WORKBOOK_LC_PATH;
    private String OLD_ETS_NEW_TOEIC_LC_PATH;
    private String OLD_ETS_NEW_TOEIC_PART7_PATH;

    /**
     * 신토익 워크북 리스트 만들기
     */
    private void setNewToeicWorkBookLCList() {
        // Clearing first keeps exactly one row per index. Click handlers depend on that when they
        // look rows up with getChildAt(index).
        part_container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        // url is replaced on every rebuild. Download handlers index into whatever array it holds
        // when clicked.
        url = this.getResources().getStringArray(R.array.ets_new_workbook_lc_mp3_url);

        // fileCount and part_txt are paired by index and must be the same length, because the loop
        // bound comes from fileCount alone. Each count is passed to fileCheck with the row folder.
        // A count of 1 changes the row's buttons.
        int fileCount[] = {54, 54, 54, 54, 54};
        String part_txt[] = {"TEST 1", "TEST 2", "TEST 3", "TEST 4", "TEST 5"};
        for (int i = 0, size = fileCount.length; i < size; i++) {
            final int index = i;
            // Folders are zero-based but labels are not. Row 0 ("TEST 1") uses base + "0/", and
            // row 2 ("TEST 3") uses base + "2/".
            final String filePath = ETS_NEW_TOEIC_WORKBOOK_LC_PATH + index + "/";
            final boolean fileCheckFlag = fileCheck(filePath, fileCount[index]);

            // Inflating with a null parent drops the layout_ attributes of the row's root. addView
            // then applies part_container's default layout parameters.
            RelativeLayout mediaLayout = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);

            // The highlight is matched by row index alone, not by list or folder. The same row
            // position is highlighted in whichever list is built.
            if(currentPlayIndex == index )
                mediaLayout.setBackgroundResource(R.drawable.mp3_list_row_select);

            TextView text = (TextView)mediaLayout.findViewById(R.id.part_text);
            text.setTypeface(mTypeface);
            text.setText(part_txt[index]);

            if (fileCheckFlag) {
                Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                allListen.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each play handler stops first, then starts, then highlights the row,
                        // always using the same path it played from.
                        playerStop();
                        startAllPlay(filePath);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                eachListen.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playerStop();
                        // The label is read at click time from the row at position index in
                        // part_container. Rows must therefore stay in the order they were added,
                        // one per index, with no other view placed before them.
                        TextView text = (TextView) part_container.getChildAt(index).findViewById(R.id.part_text);
                        // Each list passes its own fixed first argument: 37 here, 38 for Part 7,
                        // and 40 for the test list. The new-path and old-folder branches use the
                        // same value.
                        goEachListening(37, index, text.getText().toString());
                        setCurrentPlayBG(index, filePath);
                    }
                });

                // A single-file row hides all-listen and rebinds each-listen to play the whole
                // folder. This must run after the listener set above, because it replaces it.
                if(fileCount[index] == 1) {
                    allListen.setVisibility(View.GONE);
                    eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                    eachListen.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playerStop();
                            startAllPlay(filePath);
                            setCurrentPlayBG(index, filePath);
                        }
                    });
                }

            } else {
                SharedPreferences store = getSharedPreferences("store", MODE_PRIVATE);
                int fberase = YBMUtil.getPrefs(store, "value", -1);
                // Only a stored value of exactly 1 enables the old-folder lookup. Any other value,
                // including the -1 passed as the fallback argument, leads straight to the download
                // row.
                if (fberase == 1) {
                    // Old-folder rows play and highlight with mp3oldpath. Their download buttons
                    // still use filePath.
                    final String mp3oldpath = OLD_ETS_NEW_TOEIC_WORKBOOK_LC_PATH + index + "/";
                    boolean oldfileCheckFlag = fileCheck(mp3oldpath, fileCount[index]);
                    if (oldfileCheckFlag) {
                        Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                        allListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                startAllPlay(mp3oldpath);
                                setCurrentPlayBG(index, mp3oldpath);
                            }
                        });

                        Button eachListen = (Button) mediaLayout.findViewById(R.id.each_listen);
                        eachListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                TextView text = (TextView) part_container.getChildAt(index).findViewById(R.id.part_text);
                                goEachListening(37, index, text.getText().toString());
                                setCurrentPlayBG(index, mp3oldpath);
                            }
                        });

                        if(fileCount[index] == 1) {
                            allListen.setVisibility(View.GONE);
                            eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                            eachListen.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playerStop();
                                    startAllPlay(mp3oldpath);
                                    setCurrentPlayBG(index, mp3oldpath);
                                }
                            });
                        }
                    } else {
                        // When the old folder also fails fileCheck, the row falls back to a
                        // download into the new-path folder.
                        Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                        allListen.setVisibility(View.GONE);

                        Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                        eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                        eachListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The download always targets the new-path folder filePath, even
                                // on the old-folder branch. url is read when the button is clicked
                                // and needs an entry for every row index, 0 to 4 here.
                                showDownloadDialog(url[index],filePath, "temp.zip");
                            }
                        });
                    }
                } else {
                    Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                    allListen.setVisibility(View.GONE);

                    Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                    eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                    eachListen.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDownloadDialog(url[index],filePath, "temp.zip");
                        }
                    });
                }
            }

            part_container.addView(mediaLayout);
        }
    }

    /**
     * PART7리스트 만들기
     */
    private void setNewToeicPart7List() {
        // Cleared for the same reason as the workbook list: handlers find rows by position.
        part_container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        url = this.getResources().getStringArray(R.array.ets_new_part7_mp3_url);

        // Section counts differ per row, so each Section folder is checked against its own count.
        // For example, Section 1 is checked against 21 and Section 4 against 75.
        int fileCount[] = {21, 69, 40, 75};
        String part_txt[] = {"Section 1", "Section 2", "Section 3", "Section 4"};
        for (int i = 0, size = fileCount.length; i < size; i++) {
            final int index = i;
            final String filePath = ETS_NEW_TOEIC_PART7_PATH + index + "/";
            final boolean fileCheckFlag = fileCheck(filePath, fileCount[index]);

            RelativeLayout mediaLayout = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);

            if(currentPlayIndex == index )
                mediaLayout.setBackgroundResource(R.drawable.mp3_list_row_select);

            TextView text = (TextView)mediaLayout.findViewById(R.id.part_text);
            text.setTypeface(mTypeface);
            text.setText(part_txt[index]);

            if (fileCheckFlag) {
                Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                allListen.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playerStop();
                        startAllPlay(filePath);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                eachListen.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playerStop();
                        TextView text = (TextView) part_container.getChildAt(index).findViewById(R.id.part_text);
                        goEachListening(38, index, text.getText().toString());
                        setCurrentPlayBG(index, filePath);
                    }
                });

                if(fileCount[index] == 1) {
                    allListen.setVisibility(View.GONE);
                    eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                    eachListen.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playerStop();
                            startAllPlay(filePath);
                            setCurrentPlayBG(index, filePath);
                        }
                    });
                }

            } else {
                SharedPreferences store = getSharedPreferences("store", MODE_PRIVATE);
                int fberase = YBMUtil.getPrefs(store, "value", -1);
                if (fberase == 1) {
                    final String mp3oldpath = OLD_ETS_NEW_TOEIC_PART7_PATH + index + "/";
                    boolean oldfileCheckFlag = fileCheck(mp3oldpath, fileCount[index]);
                    if (oldfileCheckFlag) {
                        Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                        allListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                startAllPlay(mp3oldpath);
                                setCurrentPlayBG(index, mp3oldpath);
                            }
                        });

                        Button eachListen = (Button) mediaLayout.findViewById(R.id.each_listen);
                        eachListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                TextView text = (TextView) part_container.getChildAt(index).findViewById(R.id.part_text);
                                goEachListening(38, index, text.getText().toString());
                                setCurrentPlayBG(index, mp3oldpath);
                            }
                        });

                        if(fileCount[index] == 1) {
                            allListen.setVisibility(View.GONE);
                            eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                            eachListen.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playerStop();
                                    startAllPlay(mp3oldpath);
                                    setCurrentPlayBG(index, mp3oldpath);
                                }
                            });
                        }
                    } else {
                        Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                        allListen.setVisibility(View.GONE);

                        Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                        eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                        eachListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDownloadDialog(url[index],filePath, "temp.zip");
                            }
                        });
                    }
                } else {
                    Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                    allListen.setVisibility(View.GONE);

                    Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                    eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                    eachListen.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDownloadDialog(url[index],filePath, "temp.zip");
                        }
                    });
                }
            }

            part_container.addView(mediaLayout);
        }
    }

    /**
     * 신토익실전
     */
    private void setNewToeicTestList() {
        part_container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        url = this.getResources().getStringArray(R.array.ets_new_toeic_lc_mp3_url);

        // Every test folder is checked against 58 files, while the workbook list uses 54.
        int fileCount[] = {58, 58, 58, 58, 58};
        String part_txt[] = {"TEST 1", "TEST 2", "TEST 3", "TEST 4", "TEST 5"};
        for (int i = 0, size = fileCount.length; i < size; i++) {
            final int index = i;
            final String filePath = ETS_NEW_TOEIC_LC_PATH + index + "/";
            final boolean fileCheckFlag = fileCheck(filePath, fileCount[index]);

            RelativeLayout mediaLayout = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);

            if(currentPlayIndex == index )
                mediaLayout.setBackgroundResource(R.drawable.mp3_list_row_select);

            TextView text = (TextView)mediaLayout.findViewById(R.id.part_text);
            text.setTypeface(mTypeface);
            text.setText(part_txt[index]);

            if (fileCheckFlag) {
                Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                allListen.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playerStop();
                        startAllPlay(filePath);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                // Only rows whose files are on the new path make the part button visible. The
                // old-folder branch below binds just all-listen and each-listen.
                Button partListen = (Button)mediaLayout.findViewById(R.id.part_listen);
                partListen.setVisibility(View.VISIBLE);
                partListen.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playerStop();
                        TextView text = (TextView) part_container.getChildAt(index).findViewById(R.id.part_text);
                        // The last argument is the only difference from the each-listen button
                        // below: 1 here, 2 there.
                        goPartTypeListening(40, index, text.getText().toString(), 1);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                eachListen.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playerStop();
                        TextView text = (TextView) part_container.getChildAt(index).findViewById(R.id.part_text);
                        goPartTypeListening(40, index, text.getText().toString(), 2);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                if(fileCount[index] == 1) {
                    allListen.setVisibility(View.GONE);
                    partListen.setVisibility(View.GONE);
                    eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                    eachListen.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playerStop();
                            startAllPlay(filePath);
                            setCurrentPlayBG(index, filePath);
                        }
                    });
                }
            } else {
                SharedPreferences store = getSharedPreferences("store", MODE_PRIVATE);
                int fberase = YBMUtil.getPrefs(store, "value", -1);
                if (fberase == 1) {
                    final String mp3oldpath = OLD_ETS_NEW_TOEIC_LC_PATH + index + "/";
                    boolean oldfileCheckFlag = fileCheck(mp3oldpath, fileCount[index]);
                    if (oldfileCheckFlag) {
                        Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                        allListen.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                playerStop();
                                startAllPlay(mp3oldpath);
                                setCurrentPlayBG(index, mp3oldpath);
                            }
                        });

                        Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                        eachListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                TextView text = (TextView) part_container.getChildAt(index).findViewById(R.id.part_text);
                                // This branch uses goEachListening with 40, not
                                // goPartTypeListening as the new-path branch does.
                                goEachListening(40, index, text.getText().toString());
                                setCurrentPlayBG(index, mp3oldpath);
                            }
                        });

                        if(fileCount[index] == 1) {
                            allListen.setVisibility(View.GONE);
                            eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                            eachListen.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playerStop();
                                    startAllPlay(mp3oldpath);
                                    setCurrentPlayBG(index, mp3oldpath);
                                }
                            });
                        }
                    } else {
                        Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                        allListen.setVisibility(View.GONE);

                        Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                        eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                        eachListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDownloadDialog(url[index],filePath, "temp.zip");
                            }
                        });
                    }
                } else {
                    Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                    allListen.setVisibility(View.GONE);

                    Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                    eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                    eachListen.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDownloadDialog(url[index],filePath, "temp.zip");
                        }
                    });
                }
            }

            part_container.addView(mediaLayout);
        }
    }
}
