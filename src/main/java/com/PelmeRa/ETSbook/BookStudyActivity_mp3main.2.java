package com.PelmeRa.ETSbook;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.PelmeRa.Manager.MenuManager;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

/**
 * Screen for a book's mp3 study. It builds the audio folder paths, title, cover and menu, and
 * receives both button clicks and seek bar changes.
 */
public class BookStudyActivity_mp3main extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
    
    /**
     * Title passed in the "book_name" extra. It is shown in the header and used as the lookup key
     * in getBookIndex().
     */
    private String book_name;
    // ETS 
    private String ETS_TOEIC_LISTENING_PATH;
    private String ETS_TOEIC_READING_PATH;
    private String ETS_TOEIC_VOCA_PATH;
    private String ETS_TOEIC_TEST1_PATH;
    private String ETS_TOEIC_TEST2_PATH;
    private String ETS_TOEIC_TEST3_PATH;
    private String ETS_TOEIC_TEST4_PATH;
    private String ETS_TACTICS_SPEAKING_PATH;
    private String ETS_TOEIC_SPEAKING_PATH;
    private String ETS_TOEIC_STARTER_LC_PATH;
    private String ETS_TOEIC_STARTER_RC_PATH;
    private String ETS_TOEIC_TEST_LC_PATH;
    private String ETS_TOEIC_TEST5_PATH;
    private String ETS_TOEIC_NEW_LISTENING_PATH;
    private String ETS_TOEIC_NEW_READING_PATH;  
    private String ETS_TOEIC_NEW_LC_RC_PATH;
    private String ETS_TOEIC_PART1234_PATH;
    private String ETS_TOEIC_PART7_PATH;
    private String ETS_TOEIC_600_PLUS_PATH;
    private String ETS_TOEIC_750_PLUS_PATH;
    private String ETS_NEW_TOEIC_GUIDE_PATH;
    private String ETS_NEW_TOEIC_REAL_LC_PATH;
    private String ETS_NEW_TOEIC_TOTAL_RC_PATH;
    private String ETS_NEW_TOEIC_TOTAL_LC_PATH;
    private String ETS_NEW_TOEIC_BEGIN_RC_PATH;
    private String ETS_NEW_TOEIC_BEGIN_LC_PATH;
    private String ETS_NEW_TOEIC_600_PLUS_PATH;
    private String ETS_NEW_TOEIC_750_PLUS_PATH;
    private String ETS_NEW_TOEIC_WORKBOOK_RC_PATH;
    private String ETS_NEW_TOEIC_WORKBOOK_LC_PATH;
    private String ETS_NEW_TOEIC_PART7_PATH;
    private String ETS_NEW_TOEIC_RC_PATH;
    private String ETS_NEW_TOEIC_LC_PATH;
    private String ETS_BEGIN_RC_PATH;
    private String ETS_BEGIN_LC_PATH;
    private String ETS_SYNTHESIS_RC_PATH;
    private String ETS_SYNTHESIS_LC_PATH;
    private String ETS_1000_LC_TEST_PATH;
    private String ETS_SPEAKING_OUTFLOW_PATH;
    private String ETS_SPEAKING_OUTFLOW_12_PATH;
    private String ETS_SPEAKING_SHORT_ATTACK_PATH;
    private String ETS_LC_TEST_1000_2_PATH;
    private String ETS_TOEIC_SHORT_550_PATH;
    private String ETS_TOEIC_SHORT_650_PATH;
    private String ETS_TOEIC_SHORT_750_PATH;
    private String ETS_TOEIC_REGULAR_EXPECTED_PATH;
    private String ETS_SPEAKING_BEGIN_ATTACK_PATH;

    // old ETS    
    private String OLD_ETS_TACTICS_SPEAKING_PATH;
    private String OLD_ETS_TOEIC_600_PLUS_PATH;
    private String OLD_ETS_NEW_TOEIC_GUIDE_PATH;
    private String OLD_ETS_NEW_TOEIC_REAL_LC_PATH;
    private String OLD_ETS_NEW_TOEIC_TOTAL_RC_PATH;
    private String OLD_ETS_NEW_TOEIC_TOTAL_LC_PATH;
    private String OLD_ETS_NEW_TOEIC_BEGIN_RC_PATH;
    private String OLD_ETS_NEW_TOEIC_BEGIN_LC_PATH;
    private String OLD_ETS_NEW_TOEIC_600_PLUS_PATH;
    private String OLD_ETS_NEW_TOEIC_750_PLUS_PATH;
    private String OLD_ETS_NEW_TOEIC_WORKBOOK_RC_PATH;
    private String OLD_ETS_NEW_TOEIC_WORKBOOK_LC_PATH;
    private String OLD_ETS_NEW_TOEIC_PART7_PATH;
    private String OLD_ETS_NEW_TOEIC_LC_PATH;
    private String OLD_ETS_BEGIN_RC_PATH;
    private String OLD_ETS_BEGIN_LC_PATH;
    private String OLD_ETS_SYNTHESIS_RC_PATH;
    private String OLD_ETS_SYNTHESIS_LC_PATH;
    private String OLD_ETS_1000_LC_TEST_PATH;
    private String OLD_ETS_SPEAKING_OUTFLOW_PATH;
    private String OLD_ETS_SPEAKING_OUTFLOW_12_PATH;
    private String OLD_ETS_SPEAKING_SHORT_ATTACK_PATH;
    private String OLD_ETS_LC_TEST_1000_2_PATH;
    private String OLD_ETS_SPEAKING_BEGIN_ATTACK_PATH;

    
    /**
     * Builds every path before any view work. The current root depends on the "store" preference,
     * with 0 selecting primary external storage and any other value selecting YBMUtil.externalSD.
     */
    private void init() {

        // storage root: internal storage unless the "store" preference selects the external SD card
        SD_PATH = YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", 0) == 0 ? Environment
                .getExternalStorageDirectory().getAbsolutePath() : YBMUtil.externalSD;
                
        getSharedPreferences("store", MODE_PRIVATE);
        // Every path below is a fixed position in R.array.mp3_local_path. Some positions (7, 8,
        // 10, 15, 21, 25, 26, 28, 45, 50, 55) are never read, so inserting or removing an entry
        // shifts every later path. The array must hold at least 58 entries, or index 57 throws.
        String[] tableNames = getResources().getStringArray(R.array.mp3_local_path);
        ETS_TOEIC_LISTENING_PATH = SD_PATH + tableNames[0];
        ETS_TOEIC_READING_PATH = SD_PATH + tableNames[1];
        ETS_TOEIC_VOCA_PATH = SD_PATH + tableNames[2];
        ETS_TOEIC_TEST1_PATH = SD_PATH + tableNames[3];
        ETS_TOEIC_TEST2_PATH = SD_PATH + tableNames[4];
        ETS_TOEIC_TEST3_PATH = SD_PATH + tableNames[5];
        ETS_TOEIC_TEST4_PATH = SD_PATH + tableNames[6];
        ETS_TACTICS_SPEAKING_PATH = SD_PATH + tableNames[9];
        ETS_TOEIC_SPEAKING_PATH = SD_PATH + tableNames[11];
        ETS_TOEIC_STARTER_LC_PATH = SD_PATH + tableNames[12];
        ETS_TOEIC_STARTER_RC_PATH = SD_PATH + tableNames[13];
        ETS_TOEIC_TEST_LC_PATH = SD_PATH + tableNames[14];
        ETS_TOEIC_TEST5_PATH = SD_PATH + tableNames[16];
        
        
        ETS_TOEIC_NEW_LISTENING_PATH = SD_PATH + tableNames[17];
        ETS_TOEIC_NEW_READING_PATH = SD_PATH + tableNames[18];
        ETS_TOEIC_NEW_LC_RC_PATH = SD_PATH + tableNames[19];
        ETS_TOEIC_PART1234_PATH = SD_PATH + tableNames[20];
        ETS_TOEIC_PART7_PATH = SD_PATH + tableNames[22];
        ETS_TOEIC_600_PLUS_PATH = SD_PATH + tableNames[23];
        ETS_TOEIC_750_PLUS_PATH = SD_PATH + tableNames[24];
        ETS_NEW_TOEIC_GUIDE_PATH = SD_PATH + tableNames[27];
        ETS_NEW_TOEIC_REAL_LC_PATH = SD_PATH + tableNames[29];
        ETS_NEW_TOEIC_TOTAL_RC_PATH = SD_PATH + tableNames[30];
        ETS_NEW_TOEIC_TOTAL_LC_PATH = SD_PATH + tableNames[31];
        ETS_NEW_TOEIC_BEGIN_RC_PATH = SD_PATH + tableNames[32];
        ETS_NEW_TOEIC_BEGIN_LC_PATH = SD_PATH + tableNames[33];
        // The 600-plus path reads index 35 and the 750-plus path reads index 34, so array order
        // does not match field order here; check both lines before reordering mp3_local_path.
        ETS_NEW_TOEIC_600_PLUS_PATH = SD_PATH + tableNames[35];
        ETS_NEW_TOEIC_750_PLUS_PATH = SD_PATH + tableNames[34];
        ETS_NEW_TOEIC_WORKBOOK_RC_PATH = SD_PATH + tableNames[36];
        ETS_NEW_TOEIC_WORKBOOK_LC_PATH = SD_PATH + tableNames[37];
        ETS_NEW_TOEIC_PART7_PATH = SD_PATH + tableNames[38];
        ETS_NEW_TOEIC_RC_PATH = SD_PATH + tableNames[39];
        ETS_NEW_TOEIC_LC_PATH = SD_PATH + tableNames[40];
        ETS_BEGIN_RC_PATH = SD_PATH + tableNames[41];
        ETS_BEGIN_LC_PATH = SD_PATH + tableNames[42];
        ETS_SYNTHESIS_RC_PATH = SD_PATH + tableNames[43];
        ETS_SYNTHESIS_LC_PATH = SD_PATH + tableNames[44];
        ETS_1000_LC_TEST_PATH = SD_PATH + tableNames[46];
        ETS_SPEAKING_OUTFLOW_PATH = SD_PATH + tableNames[47];
        ETS_SPEAKING_OUTFLOW_12_PATH = SD_PATH + tableNames[48];
        ETS_SPEAKING_SHORT_ATTACK_PATH = SD_PATH + tableNames[49];
        ETS_LC_TEST_1000_2_PATH = SD_PATH + tableNames[51];
        ETS_TOEIC_SHORT_550_PATH = SD_PATH + tableNames[52];
        ETS_TOEIC_SHORT_650_PATH = SD_PATH + tableNames[53];
        // The short-750 path reads index 56 and the regular-expected path reads 54, out of field
        // order; each line must keep its own index.
        ETS_TOEIC_SHORT_750_PATH = SD_PATH + tableNames[56];
        ETS_TOEIC_REGULAR_EXPECTED_PATH = SD_PATH + tableNames[54];
        ETS_SPEAKING_BEGIN_ATTACK_PATH = SD_PATH + tableNames[57];

        // old 토익
        OLD_SD_PATH = YBMUtil.SD;
        OLD_ETS_TOEIC_LISTENING_PATH = OLD_SD_PATH + tableNames[0];
        OLD_ETS_TOEIC_READING_PATH = OLD_SD_PATH + tableNames[1];
        OLD_ETS_TOEIC_VOCA_PATH = OLD_SD_PATH + tableNames[2];
        OLD_ETS_TOEIC_TEST1_PATH = OLD_SD_PATH + tableNames[3];
        OLD_ETS_TOEIC_TEST2_PATH = OLD_SD_PATH + tableNames[4];
        OLD_ETS_TOEIC_TEST3_PATH = OLD_SD_PATH + tableNames[5];
        OLD_ETS_TOEIC_TEST4_PATH = OLD_SD_PATH + tableNames[6];                               
        OLD_ETS_TACTICS_SPEAKING_PATH = OLD_SD_PATH + tableNames[9];
        OLD_ETS_TOEIC_SPEAKING_PATH = OLD_SD_PATH + tableNames[11];
        OLD_ETS_TOEIC_STARTER_LC_PATH = OLD_SD_PATH + tableNames[12];
        OLD_ETS_TOEIC_STARTER_RC_PATH = OLD_SD_PATH + tableNames[13];
        OLD_ETS_TOEIC_TEST_LC_PATH = OLD_SD_PATH + tableNames[14];
        OLD_ETS_TOEIC_TEST5_PATH = OLD_SD_PATH + tableNames[16];
        OLD_ETS_TOEIC_NEW_LISTENING_PATH = OLD_SD_PATH + tableNames[17];
        OLD_ETS_TOEIC_NEW_READING_PATH = OLD_SD_PATH + tableNames[18];
        OLD_ETS_TOEIC_NEW_LC_RC_PATH = OLD_SD_PATH + tableNames[19];
        OLD_ETS_TOEIC_PART1234_PATH = OLD_SD_PATH + tableNames[20];
        OLD_ETS_TOEIC_PART7_PATH = OLD_SD_PATH + tableNames[22];
        OLD_ETS_TOEIC_600_PLUS_PATH = OLD_SD_PATH + tableNames[23];
        OLD_ETS_TOEIC_750_PLUS_PATH = OLD_SD_PATH + tableNames[24];
        OLD_ETS_NEW_TOEIC_GUIDE_PATH = OLD_SD_PATH + tableNames[27];
        OLD_ETS_NEW_TOEIC_REAL_LC_PATH = OLD_SD_PATH + tableNames[29];
        OLD_ETS_NEW_TOEIC_TOTAL_RC_PATH = OLD_SD_PATH + tableNames[30];
        OLD_ETS_NEW_TOEIC_TOTAL_LC_PATH = OLD_SD_PATH + tableNames[31];
        OLD_ETS_NEW_TOEIC_BEGIN_RC_PATH = OLD_SD_PATH + tableNames[32];
        OLD_ETS_NEW_TOEIC_BEGIN_LC_PATH = OLD_SD_PATH + tableNames[33];
        OLD_ETS_NEW_TOEIC_600_PLUS_PATH = OLD_SD_PATH + tableNames[35];
        OLD_ETS_NEW_TOEIC_750_PLUS_PATH = OLD_SD_PATH + tableNames[34];
        OLD_ETS_NEW_TOEIC_WORKBOOK_RC_PATH = OLD_SD_PATH + tableNames[36];
        OLD_ETS_NEW_TOEIC_WORKBOOK_LC_PATH = OLD_SD_PATH + tableNames[37];
        OLD_ETS_NEW_TOEIC_PART7_PATH = OLD_SD_PATH + tableNames[38];
        OLD_ETS_NEW_TOEIC_LC_PATH = OLD_SD_PATH + tableNames[40];
        OLD_ETS_BEGIN_RC_PATH = OLD_SD_PATH + tableNames[41];
        OLD_ETS_BEGIN_LC_PATH = OLD_SD_PATH + tableNames[42];
        OLD_ETS_SYNTHESIS_RC_PATH = OLD_SD_PATH + tableNames[43];
        OLD_ETS_SYNTHESIS_LC_PATH = OLD_SD_PATH + tableNames[44];
        OLD_ETS_1000_LC_TEST_PATH = OLD_SD_PATH + tableNames[46];
        OLD_ETS_SPEAKING_OUTFLOW_PATH = OLD_SD_PATH + tableNames[47];
        OLD_ETS_SPEAKING_OUTFLOW_12_PATH = OLD_SD_PATH + tableNames[48];
        OLD_ETS_SPEAKING_SHORT_ATTACK_PATH = OLD_SD_PATH + tableNames[49];
        OLD_ETS_LC_TEST_1000_2_PATH = OLD_SD_PATH + tableNames[51];
        OLD_ETS_LC_TEST_1000_2_PATH = OLD_SD_PATH + tableNames[51];
        OLD_ETS_TOEIC_SHORT_550_PATH = OLD_SD_PATH + tableNames[52];
        OLD_ETS_TOEIC_SHORT_650_PATH = OLD_SD_PATH + tableNames[53];
        OLD_ETS_TOEIC_SHORT_750_PATH = OLD_SD_PATH + tableNames[56];
        OLD_ETS_TOEIC_REGULAR_EXPECTED_PATH = OLD_SD_PATH + tableNames[54];
        OLD_ETS_SPEAKING_BEGIN_ATTACK_PATH = OLD_SD_PATH + tableNames[57];


        
        // part 맨왼쪽 딤처리용 버튼
        View dim = findViewById(R.id.disable_view);
        // Tapping the dimmed area calls showOrHideMenu(), so a tap outside an open menu toggles
        // it.
        dim.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showOrHideMenu();
            }
        });
        
        // The extras may be absent. A missing "book_name" leaves the title blank and makes
        // getBookIndex() throw, and "book_menu_index" goes to MenuManager as is.
        Intent intent = getIntent();
        String[] menuNameArray = intent.getStringArrayExtra("book_menu_index");
        book_name = intent.getStringExtra("book_name");
        book_isbn = intent.getStringExtra("book_isbn");

        // The list and menu buttons share this activity's onClick, so they are told apart there by
        // view.
        list_button = (Button) findViewById(R.id.list_button);
        list_button.setOnClickListener(this);

        menu_button = (Button) findViewById(R.id.menu_button);
        menu_button.setOnClickListener(this);
        

        // Both time labels start at "00:00" so they show a zero time until playback updates them.
        current_time = (TextView) findViewById(R.id.current_time);
        current_time.setText("00:00");
        full_time = (TextView) findViewById(R.id.full_time);
        full_time.setText("00:00");
        
        btn_notice = (ImageButton) findViewById(R.id.notice_button);
        btn_notice.setOnClickListener(this);

        Button btn_downmp3 = (Button) findViewById(R.id.mp3down_button);
        btn_downmp3.setOnClickListener(this);
        
        String tmpsubBookName = book_name;
        TextView book_name_text = (TextView) findViewById(R.id.bookname_text);
        // createFromAsset throws a RuntimeException when the font asset is missing, which stops
        // the whole screen setup.
        Typeface bookNameFont = Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf");
        book_name_text.setTypeface(bookNameFont);
        book_name_text.setText(tmpsubBookName);
        
        ImageView book_image = (ImageView) findViewById(R.id.book_image);
        TypedArray book_cover_img = getResources().obtainTypedArray(R.array.book_cover_img);
        // The cover comes from the static coverflow position, not from the intent extras. That
        // position must lie inside R.array.book_cover_img, or getDrawable fails.
        int book_cover_img_index = BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION;
        Drawable drawable = book_cover_img.getDrawable(book_cover_img_index);
        book_image.setBackgroundDrawable(drawable);

        count_text = (TextView) findViewById(R.id.count_text);
        mediaControllerInit();

        part_container = (LinearLayout) findViewById(R.id.part_container);

        setList();

        menu_container = (LinearLayout) findViewById(R.id.menu_layout);
        // making menu
        MenuManager.makeIntroduceMenuButton(this, menu_container, menuNameArray, book_name, 2,
                book_isbn);

        mediaControllerInit();
        
    }

    /**
     * Returns the position of book_name in R.array.book_name, or -1 when it is absent. The match
     * is exact and case-sensitive, and a duplicate name yields its first position. book_name must
     * already be set by init(), since a null value throws here.
     */
    private int getBookIndex() {
        String[] booknames = getResources().getStringArray(R.array.book_name);
        for (int i = 0; i < booknames.length; i++){
            if (book_name.equals(booknames[i])){
                return i;
            }
        }
        return -1;
    }
 
}
