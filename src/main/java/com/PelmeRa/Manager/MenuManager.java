/*
 * Builds rows of menu buttons into a supplied LinearLayout and wires each button either to a
 * GoManager navigation call or to a browser intent. Both builders clear the layout first and
 * inflate menu_row for each entry. Each button first gets a background from a typed array of
 * images. The entry that matches current then has that background replaced with a pressed
 * drawable. Clicking that same entry does nothing, because its code is swapped for -1 and no case
 * handles -1.
 */
package com.PelmeRa.Manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.PelmeRa.ETSbook.R;

public class MenuManager {
	/**
	 * Each entry of book_menu_index is a numeric string, and that code serves as both the index
	 * into book_menu_image and the value the click handler switches on; a non-numeric entry makes
	 * Integer.parseInt throw. The array order sets the button order, and the whole array is passed
	 * on to each GoManager call.
	 */
	public static void makeIntroduceMenuButton(final Context context, LinearLayout linearLayout, final String[] book_menu_index, final String book_name, final int current , final String book_isbn)
	{
		// Clearing first lets the method run again on the same layout without stacking duplicate
		// rows.
		linearLayout.removeAllViews();
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);

		int button_count = book_menu_index.length;

		// Obtained once for the loop and recycled after it; the click listeners never read it, so
		// recycling does not affect later clicks.
		TypedArray menu_images = context.getResources().obtainTypedArray(R.array.book_menu_image);

		for (int i = 0; i < button_count; i++)
		{
			View rowLayout = layoutInflater.inflate(R.layout.menu_row, null);
			
			// A final copy of i is needed so the anonymous listener below can capture the loop
			// position.
			final int what = i;
			Button merge_menu_button = (Button) rowLayout.findViewById(R.id.menu_button);



			// Some codes take a title-specific selector instead of the typed-array image, and code
			// 8 always uses its own selector; for example, code 4 on a title containing 기출문제집 gets
			// selector_study_menu11.
			switch(Integer.parseInt(book_menu_index[i])) {
			case 4:
				if(book_name.equals("ETS TOEIC® Speaking Prep Book"))
					merge_menu_button.setBackgroundResource(R.drawable.selector_study_menu5_1);
				else if(book_name.contains("기출문제집"))
					merge_menu_button.setBackgroundResource(R.drawable.selector_study_menu11);
				else
					merge_menu_button.setBackgroundDrawable(menu_images.getDrawable(Integer.parseInt(book_menu_index[what])));
				break;
			case 5:
				if(book_name.equals("ETS TOEIC® Speaking Prep Book"))
					merge_menu_button.setBackgroundResource(R.drawable.selector_study_menu6_1);
				else
					merge_menu_button.setBackgroundDrawable(menu_images.getDrawable(Integer.parseInt(book_menu_index[what])));
				break;
			case 8:
				merge_menu_button.setBackgroundResource(R.drawable.selector_study_menu9);
				break;
			case 9:
				if(book_name.equals("ETS TOEIC® Speaking 공식실전 10회"))
					merge_menu_button.setBackgroundResource(R.drawable.selector_study_menu3);
				else
					merge_menu_button.setBackgroundDrawable(menu_images.getDrawable(Integer.parseInt(book_menu_index[what])));
				break;
			default:
				merge_menu_button.setBackgroundDrawable(menu_images.getDrawable(Integer.parseInt(book_menu_index[what])));
				break;
			}

			merge_menu_button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					int get_menu_index = Integer.parseInt(book_menu_index[what]);
					// Turning the current screen's code into -1 makes its own button do nothing;
					// with current 2, code 2 gives -1 while code 3 stays 3 and dispatches.
					int real = (get_menu_index==current)?-1 : get_menu_index;

					switch (real)
					{
					//책 소개
					case 0:
						String[] books = context.getResources().getStringArray(R.array.book_name);
						int in = 0;
						int store_kind = 0;

						// The variable in stays 0 when book_name is not found in the book_name
						// array, so an unknown title is treated as the first entry.
						for(int i=0;i<books.length;i++){
							String temp = books[i];
							if(temp.equals(book_name))
							{
								in = i;
								break;
							}
						}
						// "Speaking" is matched in any case, e.g. "ETS TOEIC® Speaking Prep Book".
						if(book_name.contains("스피킹") || book_name.toLowerCase().contains("speaking")) {
							int[] book_index = context.getResources().getIntArray(R.array.book_speaking_array);
							int[] book_store_kind = context.getResources().getIntArray(R.array.book_speaking_store_kind);
							// There is no break, so if the position appears twice the later store
							// kind wins, and store_kind stays 0 when the position is absent.
							for(int i=0;i<book_index.length;i++) {
								if(book_index[i] == in) {
									store_kind = book_store_kind[i];
								}
							}
						} else {
							int[] book_index = context.getResources().getIntArray(R.array.book_new_toeic_array);
							int[] book_store_kind = context.getResources().getIntArray(R.array.book_new_toeic_store_kind);
							for(int i=0;i<book_index.length;i++) {
								if(book_index[i] == in) {
									store_kind = book_store_kind[i];
								}
							}
						}

						// Only this call and the video call receive the trimmed title; the other
						// targets get book_name as given.
						GoManager.goBookIntroduce(context,true,book_name.trim(), book_menu_index, in, store_kind, book_isbn);
						break;
					case 1:
						GoManager.goBookVod(context,true,book_name.trim(), book_menu_index, 0, book_isbn);
						break;
					case 2:
						GoManager.goMp3Main(context,true,book_name, book_menu_index, book_isbn);
						break;
					case 3:
						GoManager.goDictation(context,true,book_name, book_menu_index, book_isbn);
						break;
					case 4:
						if(book_name.equals("ETS TOEIC® Speaking Prep Book"))
						{
							GoManager.goMockExp(context,true,book_name, book_menu_index, book_isbn);
						}
						else
						{
							GoManager.goAnswerInput(context,true,book_name, book_menu_index, book_isbn);
						}
						break;

					case 5:
						// A title not listed below keeps book_kind 0 and question_kind 2.
						// Listening titles set kind 1, reading titles 2 and the speaking title 3,
						// while the starter pair uses question kind 3 and the revised pair 4.
						int book_kind = 0;
						int question_kind = 2;

						if(book_name.equals("ETS TOEIC® Listening Prep Book"))
						{
							book_kind = 1;
							question_kind = 2;
						}
						else if(book_name.equals("ETS TOEIC® Reading Prep Book"))
						{
							book_kind = 2;
							question_kind = 2;
						}
						else if(book_name.equals("ETS TOEIC® Speaking Prep Book"))
						{
							book_kind = 3;
							question_kind = 2;
						}
						else if(book_name.equals("ETS TOEIC® Starter Listening"))
						{
							book_kind = 1;
							question_kind = 3;
						}
						else if(book_name.equals("ETS TOEIC® Starter Reading"))
						{
							book_kind = 2;
							question_kind = 3;
						}
						else if(book_name.equals("ETS TOEIC® Listening Prep Book 최신개정판"))
						{
							book_kind = 1;
							question_kind = 4;
						}
						else if(book_name.equals("ETS TOEIC® Reading Prep Book 최신개정판"))
						{
							book_kind = 2;
							question_kind = 4;
						}

						GoManager.goWord(context,true,book_menu_index, book_kind, question_kind, 0);
						break;
					case 6:
						GoManager.goStudySchedule(context,true,book_name,book_menu_index, book_isbn);
						break;

					case 7:
						int vocaApp = 1;

						//해당단어시험.
						switch (vocaApp)
						{
						case 1:
							GoManager.goVocaApp(context,"com.pelmera.etsvoca", null, 0, 1);
							break;

						case 2:
							GoManager.goVocaApp(context,"com.pelmera.etsvoca", "0000000000", 0, 0);

							break;

						case 3:
							GoManager.goVocaApp(context,"com.pelmera.etsvoca", null, 0, 2);
							break;

						default:
							GoManager.goVocaApp(context,"com.pelmera.etsvoca", null, 0, 1);
							break;
						}
						break;
					case 8:

						// Codes 8 to 10 leave the app by opening a web page with ACTION_VIEW; for
						// codes 8 and 9, the exact title check picks which page opens.
						Intent intent = null;
						if(book_name.equals("ETS TOEIC® Speaking 공식실전 10회")){
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lecture.example/tos.asp"));
						}else{
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.lecture.example/toeic/course_view_detail.asp?intIdx=430"));
						}
						context.startActivity(intent);
						break;
					case 9:
						Intent intent2 = null;
						if(book_name.equals("ETS TOEIC® Speaking 공식실전 10회")){
							intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bookstore.example/mobile/toeicSpeaking/season01/main01.html"));
						}
						else{
							intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bookstore.example/mobile/toeicSpeaking/season02/main01.html"));
						}
						context.startActivity(intent2);
						break;
					case 10:
						Intent navercafe = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.cafe.naver.com/ArticleList.nhn?search.clubid=22858198&search.menuid=215&search.boardtype=L"));
						context.startActivity(navercafe);
						break;
					} // switch ()
				}
			});

			// This runs after the default background is set, so the pressed drawable replaces it
			// for the current entry; codes above 7 have no pressed image and keep their selector.
			if(Integer.parseInt(book_menu_index[what])==current) {
				switch(current) {
				case 0:
					merge_menu_button.setBackgroundResource(R.drawable.study_menu1_press);
					break;
				case 1:
					merge_menu_button.setBackgroundResource(R.drawable.study_menu2_press);
					break;
				case 2:
					merge_menu_button.setBackgroundResource(R.drawable.study_menu3_press);
					break;
				case 3:
					merge_menu_button.setBackgroundResource(R.drawable.study_menu4_press);
					break;
				case 4:
					if(book_name.equals("ETS TOEIC® Speaking Prep Book")) {
						merge_menu_button.setBackgroundResource(R.drawable.study_menu5_1_press);
					} else if (book_name.contains("기출문제집")) {
						merge_menu_button.setBackgroundResource(R.drawable.study_menu11_press);
					} else {
						merge_menu_button.setBackgroundResource(R.drawable.study_menu5_press);
					}
					break;
				case 5:
					if(book_name.equals("ETS TOEIC® Speaking Prep Book")) {
						merge_menu_button.setBackgroundResource(R.drawable.study_menu6_1_press);
					} else {
						merge_menu_button.setBackgroundResource(R.drawable.study_menu6_press);
					}
					break;
				case 6:
					merge_menu_button.setBackgroundResource(R.drawable.study_menu7_press);
					break;
				case 7:
					merge_menu_button.setBackgroundResource(R.drawable.study_menu8_press);
					break;
				default:
					break;
				}
			}
			linearLayout.addView(rowLayout);
		}// for
		// Recycling happens only after every row has read its drawable.
		menu_images.recycle();
	}

	/**
	 * @param current
	 *            (어떤 메뉴가 current 인지)
	 */
	public static void makeDailyMenu(final Context context, LinearLayout linearLayout, final int daily_menu_index, final int current) {
		// Clearing first keeps repeated calls from adding a second set of three rows.
		linearLayout.removeAllViews();
		
		/* 레이아웃을 인플레이션 하기위해 사용 */
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// The button count is fixed at three, positions 0 to 2, each dispatching to the LC, RC or
		// vocabulary daily screen.
		int button_count = 3; // 버튼의 개수
		
		for (int i = 0; i < button_count; i++) {
			
			View rowLayout = layoutInflater.inflate(R.layout.menu_row, null);
			// Here the typed array is obtained and recycled inside each iteration, after its
			// single drawable has been read.
			final TypedArray menu_images = context.getResources().obtainTypedArray(R.array.daily_menu_image);
			final int what = i;
			Button merge_menu_button = (Button) rowLayout.findViewById(R.id.menu_button);
			merge_menu_button.setBackgroundDrawable(menu_images.getDrawable(what));
			menu_images.recycle();
			
			
			merge_menu_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The loop position of the current screen maps to -1, which matches no case,
					// so tapping the active button has no effect.
					int real = (what == current)?-1 : what;
					
					switch (real) {
					case 0:
						GoManager.goDailyLC(context);
						break;
					case 1:
						GoManager.goDailyRC(context);
						break;
					case 2:
						GoManager.goDailyVOCA(context);
						break;
					}
				}
			});
			

			// This mapping is the reverse of the listener's: only the current index keeps its
			// value, and every other index becomes -1 and falls to default with the plain image.
			// With current 1, only button 1 gets daily_menu2_press.
			int real = (i == current)?i : -1;
			
			switch(real) {
			case 0:
				merge_menu_button.setBackgroundResource(R.drawable.daily_menu1_press);
				break;
			case 1:
				merge_menu_button.setBackgroundResource(R.drawable.daily_menu2_press);
				break;
			case 2:
				merge_menu_button.setBackgroundResource(R.drawable.daily_menu3_press);
				break;
				default:
					break;
			}
			
			
			// Rows are appended in loop order, so button 0 comes first in the layout.
			linearLayout.addView(rowLayout);
		} // for
		
	}
}
