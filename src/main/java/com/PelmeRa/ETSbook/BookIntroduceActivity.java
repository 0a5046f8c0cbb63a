/*
 * Shows an introduction screen for one book. It reads the book's name, index, store kind and ISBN
 * from the launching Intent, then draws the cover and a two-line title and builds a slide-in menu
 * through MenuManager. Two introduction images are paged in a ViewPager, with dot indicators kept
 * in step with the page. The purchase button opens a BookStoreListDialog, a store web page chosen
 * by book index, or a notice. Whether the menu is open is read from the disable_view overlay's
 * visibility, which the menu button, the overlay itself and the back key all toggle through
 * showOrHideMenu.
 */
package com.PelmeRa.ETSbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PelmeRa.Manager.MenuManager;
import com.PelmeRa.utils.BaseFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BookIntroduceActivity extends BaseFragmentActivity implements
android.view.View.OnClickListener{

	private String book_name;
	/**
	 * Index into the per-book resource arrays (introduction images and store URLs); it is 0 when
	 * the extra is absent.
	 */
	private int book_num;
	/**
	 * Selects the purchase behaviour in showBookStore: 0 dialog, 1 to 3 a store URL, 4 a notice;
	 * any other value does nothing.
	 */
	private int book_store_kind;
	private String book_isbn;
	private LinearLayout menu_container;
	private ViewPager pager;
	/**
	 * One dot per pager page, so a list index equals a page position.
	 */
	private ArrayList<Button> navi_dot = new ArrayList<Button>();
	private LinearLayout navi_layout;
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("BookIntroduceActivity", "start");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_introduce_layout);
		init();
	}

	/**
	 * Reads the extras before building the title, so the Intent must carry book_name; the pager is
	 * set up last, after the menu and images.
	 */
	private void init() {
		// Tapping the overlay shown behind the open menu closes the menu.
		findViewById(R.id.disable_view).setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				showOrHideMenu();				
			}
		});


		Intent intent = getIntent();
		book_name = intent.getStringExtra("book_name");
		book_num = intent.getIntExtra("book_num", 0);
		book_store_kind = intent.getIntExtra("book_store_kind", 0);
		book_isbn = intent.getStringExtra("book_isbn");
		String [] book_menu_index = intent.getStringArrayExtra("book_menu_index");

		Button list_button = (Button)findViewById(R.id.list_button);
		list_button.setOnClickListener(this);
		Button menu_button = (Button)findViewById(R.id.menu_button);
		menu_button.setOnClickListener(this);
		Button purchase_button = (Button)findViewById(R.id.purchase_button);
		purchase_button.setOnClickListener(this);		

		final TypedArray book_covers = getResources().obtainTypedArray(R.array.book_cover_img);
		ImageView book_cover = (ImageView)findViewById(R.id.book_image);
		// The cover is picked by the coverflow screen's static current position, not by book_num;
		// recycle returns the TypedArray after the drawable is taken.
		book_cover.setBackgroundDrawable(book_covers.getDrawable(BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION));			
		book_covers.recycle();
	

		// Break the book title into two lines for display
		String book_name_split = "";

		// Branch order matters because prefixes overlap: "ETS 신토익 공식대비서" must be tested before
		// "ETS 신토익", or it would get a break inserted. Most branches insert a newline a fixed
		// count from the end; for a 20-character name, insert(length-8) puts it at index 12,
		// leaving 8 characters on line two.
		if(book_name.startsWith("ETS TOEIC\u00ae Test")){
			
			// The break goes just after the space following "Test": with "Test" at index 11, temp
			// is 16, so line one keeps "Test " and line two starts at index 16.
			int temp = book_name.indexOf("Test")+5;
			book_name_split = book_name.substring(0,temp) +"\n"+ book_name.substring(temp);

		}
		else if(book_name.startsWith("ETS 신토익 공식대비서"))
			book_name_split = book_name;

		else if(book_name.startsWith("ETS 신토익"))
			book_name_split = new StringBuffer(book_name)
			.insert(book_name.length()-8, "\n").toString();

		else if(book_name.startsWith("ETS TOEIC 공식"))
			book_name_split = new StringBuffer(book_name)
			.insert(book_name.length()-8, "\n").toString();

		else if(book_name.startsWith("ETS 토익 단기 공략"))
			book_name_split = new StringBuffer(book_name)
			.insert(book_name.length()-13, "\n").toString();

		else if(book_name.startsWith("ETS 토익 단기공략"))
			book_name_split = new StringBuffer(book_name)
			.insert(book_name.length()-9, "\n").toString();

		else if(book_name.startsWith("ETS 토익 공식문제집"))
			book_name_split = new StringBuffer(book_name)
			.insert(book_name.length()-8, "\n").toString();

		else if(book_name.startsWith("ETS 토익 파트 7"))
			book_name_split = new StringBuffer(book_name)
			.insert(book_name.length()-9, "\n").toString();     

		else if(book_name.startsWith("ETS 토익기출"))
			book_name_split = new StringBuffer(book_name)
			.insert(book_name.length()-8, "\n").toString();

		else if(book_name.startsWith("ETS 토익스피킹"))
			book_name_split = book_name.replaceFirst("ETS 토익스피킹", "ETS 토익스피킹\n");

		else if(book_name.contains("기출문제집"))
			book_name_split = book_name.replaceFirst("TOEIC ", "TOEIC\n");

		else if(book_name.contains("예상문제집"))
			book_name_split = new StringBuffer(book_name)
			.insert(book_name.length()-8, "\n").toString();

		else if(book_name.startsWith("ETS 토익라이팅"))
			book_name_split = book_name.replaceFirst("ETS 토익라이팅", "ETS 토익라이팅\n");

		else{
			// Fallback for names matching none of the patterns above; it splits relative to the
			// first "TOEIC".
			int temp = book_name.indexOf("TOEIC")+6;  
			book_name_split = book_name.substring(0,temp) +"\n"+ book_name.substring(temp+1);
		}

		TextView book_name_text = (TextView)findViewById(R.id.book_name_text);
		// The font is loaded from assets each time the screen is created.
		Typeface halve_text = Typeface.
				createFromAsset(getAssets(), "font/halvettmedium.ttf");
		book_name_text.setTypeface(halve_text);
		book_name_text.setText(book_name_split);		

		menu_container = (LinearLayout)findViewById(R.id.menu_layout);		
		// MenuManager fills menu_container with the book's menu buttons from the index passed in
		// the Intent.
		MenuManager.makeIntroduceMenuButton(this, 
				menu_container, book_menu_index, book_name, 0, book_isbn);		

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.introduce_image, null);
		ImageView image1 = (ImageView)view.findViewById(R.id.introduce_image);
		final TypedArray book_introduce_image = getResources().obtainTypedArray(R.array.book_introduce_image1);
		image1.setBackgroundDrawable(book_introduce_image.getDrawable(book_num));
		book_introduce_image.recycle();

		View view2 = layoutInflater.inflate(R.layout.introduce_image, null);
		ImageView image2 = (ImageView)view2.findViewById(R.id.introduce_image);						
		try{
			final TypedArray book_introduce_image2 = getResources().obtainTypedArray(R.array.book_introduce_image2);
			image2.setBackgroundDrawable(book_introduce_image2.getDrawable(book_num));		
			book_introduce_image2.recycle();
		}catch (OutOfMemoryError e) {				
		}		
		
		// Runs after the title and menu are in place, so the pager and dots are built last.
		initFragment();
	}

	private void initFragment() {
		pager = (ViewPager) findViewById(R.id.viewpager);
		// Only two dots change per page switch: the previously lit one and the newly selected one.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Starts at 0 to match dot 0, which is lit at the end of initFragment.
			private int pre_position = 0;

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {				
				navi_dot.get(pre_position).setBackgroundResource(R.drawable.main_navi_off);
				navi_dot.get(arg0).setBackgroundResource(R.drawable.main_navi_on);				
				pre_position = arg0;				
			}
		});		

		ViewPagerAdapter mAdapter = new ViewPagerAdapter(this.getSupportFragmentManager());
		pager.setAdapter(mAdapter);		

		navi_layout = (LinearLayout)findViewById(R.id.navi_layout);
		// Clearing both the layout and the list keeps dot indices aligned with page positions if
		// this runs again.
		navi_layout.removeAllViews();
		navi_dot.clear();

		// The count of 2 must equal getCount, since onPageSelected indexes navi_dot by page
		// position.
		for(int i=0; i<2; i++)
		{	Button navi = new Button(this);
		// The size is 13 by 13 in pixels, because LayoutParams take raw pixels.
		navi.setLayoutParams(new LinearLayout.LayoutParams(13, 13));

		//버튼간 margin을 적용해보아요~
		LinearLayout.MarginLayoutParams params =
				new LinearLayout.MarginLayoutParams(navi.getLayoutParams());
		params.setMargins(0, 0, 10, 0); // (왼, 위, 오, 아래)
		// Wraps the margin params back into LinearLayout params so the 10-pixel right gap applies
		// inside navi_layout.
		navi.setLayoutParams(new LinearLayout.LayoutParams(params));

		navi.setBackgroundResource(R.drawable.main_navi_off);
		navi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
			}
		});
		
		navi_dot.add(navi);
		navi_layout.addView(navi);		
		}

		// The first page is shown initially, so its dot starts lit.
		navi_dot.get(0).setBackgroundResource(R.drawable.main_navi_on);		
	}

	/**
	 * One pager page. Position and book index travel in the arguments Bundle, so
	 * FragmentStatePagerAdapter can recreate the page after its state is restored.
	 */
	public static class UnitFragment extends Fragment {
		private int mPosition;
		private int mbook_num;		

		public static UnitFragment create(int position, int book_num) {
			UnitFragment f = new UnitFragment();
			Bundle args = new Bundle();
			args.putInt("book_num", book_num);
			args.putInt("position", position);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The framework restores the arguments set in create when it recreates the fragment.
			Bundle b = getArguments();
			mPosition = (b != null) ? b.getInt("position") : 0;
			mbook_num = b.getInt("book_num");
			

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.introduce_image, null);
			ImageView image = (ImageView)view.findViewById(R.id.introduce_image);
			// Page 0 draws from book_introduce_image1 and every other page from
			// book_introduce_image2, both indexed by the book index.
			if(mPosition == 0){
				final TypedArray book_introduce_image = getResources().obtainTypedArray(R.array.book_introduce_image1);
				image.setImageDrawable(book_introduce_image.getDrawable(mbook_num));
				book_introduce_image.recycle();
				
			}
			else{	
				if(((BitmapDrawable)image.getDrawable()) != null){
					Bitmap bitmap = ((BitmapDrawable)image.getDrawable()).getBitmap();
					bitmap.recycle();
				}
				
				// If decoding the second image runs out of memory, the page is returned without
				// that image and a garbage collection is requested.
				try{
				final TypedArray book_introduce_image2 = getResources().obtainTypedArray(R.array.book_introduce_image2);				
				image.setImageDrawable(book_introduce_image2.getDrawable(mbook_num));				
				book_introduce_image2.recycle();
				}catch(OutOfMemoryError e){
					System.gc();
				}	
				
			}	
			

			return view;
		}		
	}

	/**
	 * The overlay's visibility is the open/closed state. Opening shows both views at once; closing
	 * plays slide_out_right on the menu before hiding it.
	 */
	private void showOrHideMenu() {
		View disable_view = findViewById(R.id.disable_view);
		LinearLayout menu_view = (LinearLayout)findViewById(R.id.menu_layout);
		if(disable_view.getVisibility() != View.VISIBLE){
			disable_view.setVisibility(View.VISIBLE);
			menu_view.setVisibility(View.VISIBLE);
		}
		else{
			Animation ani = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			menu_view.setAnimation(ani);

			// The overlay goes INVISIBLE and keeps its layout space, while the menu goes GONE.
			disable_view.setVisibility(View.INVISIBLE);
			menu_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Each URL array is indexed by book_num, so for store kinds 1 to 3 every array needs an entry
	 * for each book index.
	 */
	private void showBookStore() {

		String bookstore_url_yes[] = getResources().getStringArray(R.array.bookstore_url_yes24);
		String bookstore_url_inter[] = getResources().getStringArray(R.array.bookstore_url_interpark);
		String bookstore_url_kyobo[] = getResources().getStringArray(R.array.bookstore_url_kyobo);

		if(book_store_kind == 0)
		{
			BookStoreListDialog bookstore = new BookStoreListDialog(this, book_num);
			bookstore.show();
		}

		else if(book_store_kind == 1){
			Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(bookstore_url_yes[book_num]));
			startActivity(web);
		}

		else if(book_store_kind == 2){
			Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(bookstore_url_inter[book_num]));
			startActivity(web);
		}

		else if(book_store_kind == 3){
			Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(bookstore_url_kyobo[book_num]));
			startActivity(web);
		}

		else if(book_store_kind == 4){
			AlertDialog.Builder ad;
			ad = new AlertDialog.Builder(
					new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));		

			ad.setMessage("준비중입니다.");
			// The notice cannot be cancelled, so only the confirm button closes it.
			ad.setCancelable(false);
			ad.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});
			ad.show();	
		}
	}

	/**
	 * Shared handler for the three toolbar buttons registered in init: list closes the screen,
	 * menu toggles the menu, purchase opens the store choice.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.list_button:

			finish();
			break;
		case R.id.menu_button:
			showOrHideMenu();	
			break;
		case R.id.purchase_button:
			showBookStore();
			break;		

		default:
			break;
		}
	}
	
	/**
	 * Back first closes an open menu and only finishes the activity when the menu is already
	 * hidden; returning true stops the default back handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(findViewById(R.id.disable_view).getVisibility() == View.VISIBLE )
				showOrHideMenu();		
			else 				
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A non-static inner class so that getItem can read the activity's book_num; getCount must
	 * match the two dots built in initFragment.
	 */
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {
			ViewPagerAdapter(FragmentManager fm) {
				super(fm);
				
				
			}

			@Override
			public Fragment getItem(int pos) {
				return UnitFragment.create(pos, book_num);
			
			}

			@Override
			public int getCount() {
				return 2;			}

			

		}
}
