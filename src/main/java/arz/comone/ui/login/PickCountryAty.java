/*
 * Loads the countries supported by SMSSDK, sorts them with PinyinComparator and lists them, with a
 * side letter bar for jumping through the list. onCreate registers an SMSSDK event handler that
 * forwards each event to mobHandler. mobHandler dismisses the progress dialog and, for event 1
 * with a result of -1, caches and sorts the countries and refreshes the adapter. Tapping a row
 * returns that SortModel under "jump_data" with result 107, and onDestroy unregisters the SMSSDK
 * handlers.
 */
package arz.comone.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.base.BaseActivtiy;
import arz.comone.utils.Llog;
import arz.comone.utils.PinyinComparator;
import arz.comone.utils.TipToast;
import arz.comone.utils.cache.CountryDataCache;
import arz.comone.widget.SideLitterBar;
import arz.comone.widget.SortAdapter;
import arz.comone.widget.SortModel;

import cn.fuego.uush.R;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/***
 * 选择国家，获取手机号对应国家码
 */
public class PickCountryAty extends BaseActivtiy implements View.OnClickListener {
	private ListView sortListView;
	private SideLitterBar sideLetterBar;
	private TextView letterPopTV;
	private ProgressDialog pd;

	/**
	 * Starts empty so the adapter has a list before any countries arrive; on event 1 the field is
	 * replaced by the list from the cache.
	 */
	private List<SortModel> sourceDateList = new ArrayList<>();
	private PinyinComparator pinyinComparator;
	private SortAdapter adapter;

	public static void jump(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, PickCountryAty.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void initRes() {
		activityRes.setAvtivityView(R.layout.register_pick_country_aty);
		activityRes.setName(getString(R.string.pick_country_aty_title));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

		// Packs event, result and data into a Message so that mobHandler, created on the main
		// thread, does the work there.
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				mobHandler.sendMessage(msg);
			}
		};

		SMSSDK.registerEventHandler(eh); //注册短信回调
		SMSSDK.getSupportedCountries();
		// The dialog is cancelable, and mobHandler dismisses it on the first callback of any kind.
		pd = ProgressDialog.show(this, null, getString(R.string.pick_country_loading_list));
		pd.setCancelable(true);
	}

	private void initView() {
		//实例化汉字转拼音转化器
		pinyinComparator = new PinyinComparator();

		sideLetterBar = (SideLitterBar) findViewById(R.id.pick_country_letter_bar);
		letterPopTV = (TextView) findViewById(R.id.pick_country_letter_pop_tv);
		sideLetterBar.setTextView(letterPopTV);
		//设置  右侧字母 滑动的监听回调
		sideLetterBar.setOnLetterChangeListener(new SideLitterBar.OnLetterChangeListener() {
			@Override
			public void onLetterChange(String letter) {
				// A position of -1 is skipped, so the list stays where it is for a letter with no
				// match.
				int position = adapter.getPositionForSection(letter.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		sortListView = (ListView) findViewById(R.id.pick_country_list_view);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				TipToast.show(AppComOne.getInstance(), ((SortModel) adapter.getItem(position)).getName());
				Intent intent = new Intent();
				// The key and the result code 107 are the ones LoginAty.onActivityResult checks.
				intent.putExtra("jump_data", (SortModel) adapter.getItem(position));
				setResult(107, intent);
				finish();
			}
		});

		adapter = new SortAdapter(this, sourceDateList);
		sortListView.setAdapter(adapter);
	}

	Handler mobHandler = new Handler() { //SMSSDK.getSupportedCountries方法的回调
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Llog.waring("event = " + event);
			if (pd != null && pd.isShowing()) pd.dismiss();
			if (result == -1) {//回调完成
				switch (event) {
					case 1://获取国家列表
						ArrayList<HashMap<String, Object>> countries = (ArrayList<HashMap<String, Object>>) data;
						CountryDataCache.getInstance().updateSupportData(countries);

						// The sort and the adapter update act on the list returned by the cache.
						sourceDateList = CountryDataCache.getInstance().getSupportList();
						//根据a-z进行排序源数据
						Collections.sort(sourceDateList, pinyinComparator);
						adapter.updateListView(sourceDateList);
						Llog.debug("获取到国家列表：" + sourceDateList.toString());
						break;
					case 2:
						if (pd != null && pd.isShowing()) pd.dismiss();
						break;
					case 3:
						break;
					default:
						Llog.waring("未知事件类型");
						break;
				}
			} else {
				((Throwable) data).printStackTrace();
				Llog.error("Mob network error");
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters every SMSSDK handler, not only the one registered in onCreate.
		SMSSDK.unregisterAllEventHandler();
		super.onDestroy();
	}
}
