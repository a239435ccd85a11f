/*
 * Hosts the main screen, which starts with the action bar hidden. Three seconds later a handler
 * message flips the ViewFlipper to its next child, installs a custom action bar, picks the
 * starting fragment from intent extras and opens the local SQLite database. A radio group then
 * swaps Zalreza and IndentList into main_content. The database handle, its helper,
 * erase_all_records and orderNum are public static fields, so they keep their last values across
 * instances of this activity.
 */
package com.zalreza;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.valvatec.viewpage.ViewPagerActivity;

public class BaseActivity extends FragmentActivity {

	private final String TAG = getClass().getName();
	private Cursor cursor;
	public static SQLiteDatabase sqLiteDatabase;
	private ContentValues contentValues;
	public static BoxSQLite boxSQLite;

	private boolean back_boolean = false;

	private int fragmentId;

	private Zalreza zalreza;
	private IndentList indentList;
	private RadioGroup navBarRg;
	private VerifyPhoneNum verifyPhoneNum;

	private ViewFlipper allFlipper;

	public static final boolean DEBUG = false;

	public static boolean erase_all_records = true;

	public static String orderNum = "";

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				allFlipper.showNext();
				getActionBar().show();
				ActionBar acBar = getActionBar();
				acBar.setCustomView(R.layout.actionbar_baseactivity);
				acBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				acBar.setDisplayShowCustomEnabled(true);
				getActionBar().setDisplayShowHomeEnabled(false);
				// setUpViewComponent must run before createDataBase because it loads
				// erase_all_records from the intent, which createDataBase then tests; in the other
				// order the stale static value would decide whether records are erased.
				setUpViewComponent();
				createDataBase();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getApplication();
		getActionBar().hide();
		setContentView(R.layout.baseactivity);
		allFlipper = (ViewFlipper) findViewById(R.id.allFlipper);
		// The 3000 ms delay posts a runnable that sends message 1; onDestroy removes both the
		// pending runnable and any queued message, so this setup never runs against a destroyed
		// activity.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 3000);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	/** 退出 **/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press only sets back_boolean and shows the exit toast; the second clears
		// it, sets ViewPagerActivity.flag_back and returns true to consume the event. back_boolean
		// stays set until that second press, however much time passes between them.
		boolean result = false;
		super.onKeyDown(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!back_boolean) {
				back_boolean = true;
				Toast.makeText(this, getString(R.string.exit_app),
						Toast.LENGTH_SHORT).show();
			} else {
				back_boolean = false;
				if (!ViewPagerActivity.flag_back) {
					ViewPagerActivity.flag_back = true;
				}
				result = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/** 获取View组件 **/
	private void setUpViewComponent() {

		Intent intent = getIntent();
		// The extra defaults to -1, so a missing extra shows Zalreza. A value above 0 other than
		// 2 commits no fragment.
		fragmentId = intent.getIntExtra("tagFragment", -1);
		// Unlike the field's initial true, a missing extra yields false here, so createDataBase
		// erases only when the launching intent asks for it.
		erase_all_records = intent.getBooleanExtra("erase_all_records", false);
		
		// orderNum is replaced only when the extra is present; otherwise the value from an earlier
		// launch stays.
		if (intent.getStringExtra("orderNum")!=null) {
			orderNum = intent.getStringExtra("orderNum");
		}
		
		
		
		if (fragmentId > 0) {
			if (fragmentId == 2) {
				indentList = new IndentList();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.main_content, indentList).commit();
			}
		} else {
			zalreza = new Zalreza();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_content, zalreza).commit();
		}

		navBarRg = (RadioGroup) findViewById(R.id.navBarRg);
		navBarRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.boxRb:
					zalreza = new Zalreza();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.main_content, zalreza).commit();
					break;
				// IndentList is created once and reused across tab switches. Zalreza is rebuilt
				// on every switch.
				case R.id.indentRb:
					if (indentList == null) {
						indentList = new IndentList();
					}
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.main_content, indentList).commit();
					break;
				}
			}
		});
	}

	/** 建立数据库 **/
	private void createDataBase() {
		boxSQLite = new BoxSQLite(this);
		sqLiteDatabase = boxSQLite.getWritableDatabase();

		// Drops and recreates boxTB, then makes sure a row with an empty name exists. After a
		// successful drop the new table is empty, so the query finds nothing and one placeholder
		// row with empty name, count, price and goodsId is inserted.
		if (erase_all_records) {
			boxSQLite.dropTable(sqLiteDatabase);
			sqLiteDatabase.execSQL(boxSQLite.createTableCommand);
			cursor = sqLiteDatabase.query(boxSQLite.tableName, null, "name"
					+ "=" + "''", null, null, null, null);

			if (cursor.getCount() == 0) {
				contentValues = new ContentValues();
				contentValues.put("name", "");
				contentValues.put("count", "");
				contentValues.put("price", "");
				contentValues.put("goodsId", "");
				sqLiteDatabase.insert(boxSQLite.tableName, null, contentValues);

			}
			cursor.close();
		}
	}

}
