/*
 * Shows a cover-flow gallery of books and, for the selected book, a grid of menu buttons that open
 * the book's study screens. The intent extras book_name, book_menu_index and book_isbn are
 * parallel arrays indexed by book index. A resource int array maps each gallery position to one of
 * those indexes. The two toggle buttons and the category dialog each pick a different resource
 * array. Every switch goes through getInfoFromArray, which rebuilds the adapter and both gallery
 * listeners around the new array.
 */
package com.PelmeRa.ETSbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.PelmeRa.Manager.GoManager;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.DBHelper;
import com.PelmeRa.views.FancyCoverFlow;
import com.PelmeRa.views.FancyCoverFlowSampleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookStudyActivity_Coverflow extends BaseActivity implements View.OnClickListener
{
	/**
	 * Public and static, so it outlives this instance; it holds the book index (a value taken from
	 * book_array, not the gallery position) that was last clicked.
	 */
	public static int CURRENT_BOOK_POSITION = 0;
	
	FancyCoverFlow mFlowCover;
	FancyCoverFlowSampleAdapter mFlowAdapter;
	private DBHelper dbHelper;
	private TypedArray mTypeArr;
	private String[] book_name;
	private String[] book_isbn;
	private String[] book_menu_index;
	/**
	 * Maps gallery position to book index: with {3, 7}, position 1 shows book_name[7],
	 * book_menu_index[7] and book_isbn[7].
	 */
	private int [] book_array;
	private int [] store_array;
	private LinearLayout sub_container1;
	private LinearLayout sub_container2;
	private TextView bookname;
	private ToggleButton toeicBtn;
	private ToggleButton toeicSpkBtn;
	TextView kindText;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before init, because init looks up the views with findViewById.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.book_study_main_coverflow_layout);
        dbHelper = new DBHelper(this, 0);
        init();
    }
    @Override
    protected void onPause()
    {			
    	// Closes the database helper as soon as the activity is finishing; onDestroy calls close
    	// again.
    	if(this.isFinishing())
    		dbHelper.close();
    	super.onPause();
    }
    @Override
    protected void onDestroy()
    {
    	dbHelper.close();
    	super.onDestroy();
    }
    /**
     * The three string-array extras must be present and cover every index listed in every book
     * array, otherwise the gallery listeners fail when they index into them.
     */
    private void init()
    {
    	findViewById(R.id.home).setOnClickListener(this);
    	bookname = (TextView) findViewById(R.id.book_name);
    	
    	bookname.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf" ));
    	Intent intent = this.getIntent();
    	book_name = intent.getStringArrayExtra("book_name");
    	book_menu_index = intent.getStringArrayExtra("book_menu_index");
    	book_isbn = intent.getStringArrayExtra("book_isbn");
    	
    	book_array = this.getResources().getIntArray(R.array.book_toeic_array);
    	
    	sub_container1 = (LinearLayout)findViewById(R.id.sub_container1);
		sub_container2 = (LinearLayout)findViewById(R.id.sub_container2);
		((Button) findViewById(R.id.scroll_button)).setOnClickListener(this);
    	toeicBtn = (ToggleButton) findViewById(R.id.flow_toeic_button);
    	toeicBtn.setOnClickListener(this);
    	toeicSpkBtn = (ToggleButton) findViewById(R.id.flow_toeic_spk_button);
    	toeicSpkBtn.setOnClickListener(this);
    	kindText = (TextView) findViewById(R.id.flow_choice_book_text);
    	((RelativeLayout) findViewById(R.id.flow_choice_book_layout)).setOnClickListener(this);
    	// Starts on the first book array, and the toggle is checked to match what is shown.
    	getInfoFromArray(book_array);
    	toeicBtn.setChecked(true);
    }

    private void goListMain()
	{
		startActivity(new Intent(BookStudyActivity_Coverflow.this,BookStudyActivity_List.class));
		// The fade animation is applied after finish, so it also covers this screen's exit.
		this.finish();
		//애니메이션 
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.scroll_button:
			goListMain();
			break;
		
		case R.id.home:
			this.finish();
			break;
	
		case R.id.flow_choice_book_layout:
			// The category dialog is offered only while the first toggle is on; the speaking list
			// has no categories.
			if(toeicBtn.isChecked())
			{
				showListDialog();
			}
			break;
			
		case R.id.flow_toeic_button:
			// A ToggleButton flips its own state on click, so the code reloads only when the other
			// list was showing and then forces both states, keeping exactly one toggle on even
			// after repeated clicks.
			if(toeicSpkBtn.isChecked())
			{
				getInfoFromArray(getResources().getIntArray(R.array.book_toeic_array));
				mFlowCover.setAdapter(mFlowAdapter);
				mFlowAdapter.notifyDataSetChanged();
				kindText.setText("전체");
			}
			toeicBtn.setChecked(true);
			toeicSpkBtn.setChecked(false);
			break;
			
		case R.id.flow_toeic_spk_button:
			if(toeicBtn.isChecked())
			{
				getInfoFromArray(getResources().getIntArray(R.array.book_speaking_array));
				mFlowCover.setAdapter(mFlowAdapter);
				mFlowAdapter.notifyDataSetChanged();
				kindText.setText("전체");
			}
			toeicBtn.setChecked(false);
			toeicSpkBtn.setChecked(true);
			break;
		}
	}
	
	/**
	 * The parameter shadows the field, so both anonymous listeners capture the array passed to
	 * this call. A new adapter and new listeners replace the old ones each time.
	 */
	private void getInfoFromArray(int[] book_array)
	{
		this.book_array = book_array;
    	mFlowCover = (FancyCoverFlow)findViewById(R.id.book_gallery);
    	mFlowAdapter = new FancyCoverFlowSampleAdapter(this,this.book_array,mFlowCover);
    	mFlowCover.setAdapter(mFlowAdapter);
    	
    	mFlowCover.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Tapping a cover opens the introduce screen directly, passing the book's full
				// menu code list.
				CURRENT_BOOK_POSITION = book_array[position];
				GoManager.goBookIntroduce(BookStudyActivity_Coverflow.this, false, 
						book_name[CURRENT_BOOK_POSITION], book_menu_index[CURRENT_BOOK_POSITION].split(","), CURRENT_BOOK_POSITION, 0, book_isbn[CURRENT_BOOK_POSITION]);
			}
		});
    	mFlowCover.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id)
			{
				// Both button rows are cleared first; otherwise the buttons of each newly selected
				// book would pile up after the old ones.
				sub_container1.removeAllViews();
				sub_container2.removeAllViews();
				
				bookname.setText(book_name[book_array[position]]);
				// Menu codes come from a comma-separated string. Integer.parseInt throws on
				// spaces, so "0,1,2" parses but "0, 1" does not.
				final String[] index = book_menu_index[book_array[position]].split(",");
				int length = index.length;
				// Each menu code is also the index of its icon in this typed array. The array is
				// recycled only after the loop, once every drawable has been read.
				TypedArray menuImages = getResources().obtainTypedArray(R.array.book_menu_image_large);
				for (int i = 0; i < length; i++)
				{
					final int menu_index = Integer.parseInt(index[i]);
					Button newBtn = new Button(BookStudyActivity_Coverflow.this);
					
					switch(menu_index)
					{
						case 4:
							// Book index 11 uses its own icons for codes 4 and 5; every other book
							// takes them from the typed array.
							if(book_array[position] == 11)
							{
								newBtn.setBackgroundResource(R.drawable.selector_study_main_ico5l_1);
							}
							else
							{
								newBtn.setBackgroundDrawable(menuImages.getDrawable(menu_index));
							}
							break;
							
						case 5:
								if(book_array[position] == 11)
								{
									newBtn.setBackgroundResource(R.drawable.selector_study_main_ico6l_1);
								}
								else
								{
									newBtn.setBackgroundDrawable(menuImages.getDrawable(menu_index));
					
								}
								break;
								
							default:
								
								newBtn.setBackgroundDrawable(menuImages.getDrawable(menu_index));
								break;
					}
					
					newBtn.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The book index is read again at click time from the captured
								// position and array, rather than trusting the static, which a
								// later tap may have changed.
								CURRENT_BOOK_POSITION = book_array[position];
								
								switch (menu_index)
								{
									case 0:
										GoManager.goBookIntroduce(BookStudyActivity_Coverflow.this, false,
												book_name[CURRENT_BOOK_POSITION], index, CURRENT_BOOK_POSITION, 0, book_isbn[CURRENT_BOOK_POSITION]);
										
										break;
									case 1:
										GoManager.goBookVod(BookStudyActivity_Coverflow.this, false,book_name[CURRENT_BOOK_POSITION].trim(), index, 0, book_isbn[CURRENT_BOOK_POSITION]);
										break;
									case 2:
										GoManager.goMp3Main(BookStudyActivity_Coverflow.this, false, book_name[CURRENT_BOOK_POSITION].trim(), index, book_isbn[CURRENT_BOOK_POSITION]);
										break;
									case 3:
										GoManager.goDictation(BookStudyActivity_Coverflow.this, false, book_name[CURRENT_BOOK_POSITION].trim(), index, book_isbn[CURRENT_BOOK_POSITION]);
										break;
									case 4:
										// For code 4, book index 11 opens the mock-exam screen and
										// every other book opens answer input.
										if(CURRENT_BOOK_POSITION == 11)
										{
											GoManager.goMockExp(BookStudyActivity_Coverflow.this, false,book_name[CURRENT_BOOK_POSITION].trim(), index, book_isbn[CURRENT_BOOK_POSITION]);
										}
										else
										GoManager.goAnswerInput(BookStudyActivity_Coverflow.this, false,book_name[CURRENT_BOOK_POSITION].trim(), index, book_isbn[CURRENT_BOOK_POSITION]);
										break;
									case 5:
										//교재 위치에 따른 단어 레벨
										int level = 0;
										
										// Word level follows the book index. Indexes 0, 1 and 2
										// give levels 1, 2 and 3; 11 gives 3; 12 gives 1 and 13
										// gives 2; 17 gives 1 and 18 gives 2; any other index,
										// such as 5, gives 0.
										if(CURRENT_BOOK_POSITION < 3)
										{
											level = CURRENT_BOOK_POSITION + 1;
										}
										else if(CURRENT_BOOK_POSITION == 11)
										{
											level = 3;
										}
										else if(CURRENT_BOOK_POSITION == 12 || CURRENT_BOOK_POSITION == 13)
										{
											level = (CURRENT_BOOK_POSITION == 12) ? 1 : 2;
										}
										else
										{
											level = (CURRENT_BOOK_POSITION == 17) ? 1 : ((CURRENT_BOOK_POSITION == 18) ? 2 : 0);
										}
										
										//교재 위치에 따른 교재 구분
										int bookKind = 0;
										
										// Book kind is 4 for index 17 and above, 3 for 12 and 13,
										// and 2 otherwise. Index 11 therefore goes to the word
										// screen with level 3 and kind 2.
										if (CURRENT_BOOK_POSITION >= 17)
										{
											bookKind = 4;
										}
										else if (CURRENT_BOOK_POSITION >= 12 && CURRENT_BOOK_POSITION <= 13)
										{
											bookKind = 3;
										}
										else
										{
											bookKind = 2;
										}
										
										GoManager.goWord(BookStudyActivity_Coverflow.this, false, index, level, bookKind, 0);
										
										break;
									case 6:
										GoManager.goStudySchedule(BookStudyActivity_Coverflow.this, false, book_name[CURRENT_BOOK_POSITION], index,book_isbn[CURRENT_BOOK_POSITION]);
										break;
									case 7:
										String nameAppPackage = "com.pelmera.etsvoca";
										
											switch(1)
											{
												case 1:
													GoManager.goVocaApp(BookStudyActivity_Coverflow.this, nameAppPackage, null, 0, 1);
													break;
												case 2:
													GoManager.goVocaApp(BookStudyActivity_Coverflow.this, nameAppPackage, "0000000000", 0, 0);
													break;
												case 3:
													GoManager.goVocaApp(BookStudyActivity_Coverflow.this, nameAppPackage, null, 0, 2);
													break;
												default:
													GoManager.goVocaApp(BookStudyActivity_Coverflow.this, nameAppPackage, null, 0, 1);
													break;
												}
										
										break;
									case 8:
										Intent noticeIntent = null;
										
										// For codes 8 and 9, book index 25 opens the first web
										// page and every other book opens the second, each in an
										// external viewer.
										if (book_array[position] == 25)
										{
											noticeIntent = new Intent(Intent.ACTION_VIEW,  
													Uri.parse("http://www.courseportal.example/tos.asp"));
										}
										else
										{
											noticeIntent = new Intent(Intent.ACTION_VIEW,  
													Uri.parse("http://m.courseportal.example/toeic/course_view_detail.asp?intIdx=430"));
										}
										
										startActivity(noticeIntent);
										break;
									case 9:
										Intent speakingEvaluationIntent = null;
										
										if (book_array[position] == 25)
										{
											speakingEvaluationIntent = new Intent(Intent.ACTION_VIEW,  
													Uri.parse("http://www.bookstore.example/mobile/toeicSpeaking/season01/main01.html"));
										}
										else
										{
											speakingEvaluationIntent = new Intent(Intent.ACTION_VIEW,  
													Uri.parse("http://www.bookstore.example/mobile/toeicSpeaking/season02/main01.html"));
										}
										
										startActivity(speakingEvaluationIntent);
										break;
								}
							}
						});

					// Row split by button count. Five or six buttons give three in the first row,
					// so six codes split 3+3. Any other count fills the first row up to four, so
					// seven codes split 4+3 and three codes all go in the first row.
					switch(length)
					{
						case 5:
						case 6:
							//첫번째 버튼 row 3개
							if(i < 3)
							{
								sub_container1.addView(newBtn);
								
							}
							else
							{
								sub_container2.addView(newBtn);
							}
							break;
						
						default:
							//첫번째버튼 row 4개
							if (i < 4)
							{
								sub_container1.addView(newBtn);
							}
							else
							{
								sub_container2.addView(newBtn);
							}
							break;
					}
				}
				menuImages.recycle();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
    	
    	((Button) findViewById(R.id.scroll_button)).setOnClickListener(this);
	}
	
	/**
	 * The dialog positions map in order to five book arrays. The chosen text becomes the category
	 * label.
	 */
	private void showListDialog()
    {
		final String[] dialog_items = getResources().getStringArray(R.array.select_dialog_items);
		
		List<String> list = Arrays.asList(dialog_items);
		ArrayList<String> myItems = new ArrayList<String>(list);
        	
        // The Holo light dialog theme is applied through a wrapper context, so only this dialog is
        // restyled.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        builder.setAdapter(new ArrayAdapter<String>(this,android.R.layout.select_dialog_item, myItems), new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				kindText.setText(dialog_items[which]);
				switch (which)
				{
					case 0: // 토익
						getInfoFromArray(getResources().getIntArray(R.array.book_toeic_array));
						break;
					case 1: // 실전
						getInfoFromArray(getResources().getIntArray(R.array.book_actual_array));
						break;
					case 2: // 레벨별
						getInfoFromArray(getResources().getIntArray(R.array.book_level_array));
						break;
					case 3: // 비기너
						getInfoFromArray(getResources().getIntArray(R.array.book_start_array));
						break;
					case 4: // 공식
						getInfoFromArray(getResources().getIntArray(R.array.book_official_array));
						break;
				}
				// A position past 4 changes only the label and re-sets the adapter that is already
				// showing.
				mFlowCover.setAdapter(mFlowAdapter);
		    	mFlowAdapter.notifyDataSetChanged();
			}
		});
        builder.show();
    }
}
