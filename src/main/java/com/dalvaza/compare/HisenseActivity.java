/*
 * Shows store and price rows for one scanned barcode. onCreate reads the launching intent, then
 * takes one of three routes: an already cached BarcodeInfo is fetched from DataProvider when a
 * "barcodeInfokey" extra is present; otherwise a barcode found in a built-in static demo table is
 * posted with arg2 = 1; otherwise a data request keyed by this activity's hash code goes to the
 * application handler. All routes end in the local handler, which fills the title and list
 * adapter, shows or hides the progress dialog, and closes the screen. Before finishing, each exit
 * path calls beforeExit, which unregisters the handler, cancels requests under str_key and frees
 * cached data.
 */
package com.dalvaza.compare;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaza.BaseActivity;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.BarcodeInfo;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.MallGroupInfo;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccProgressDialog;
import com.cydalia.util.WccViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HisenseActivity extends BaseActivity {
	private Handler handler;
	/**
	 * Kept as a field so the anonymous handler, listeners and dialog code can reach the activity
	 * as a Context.
	 */
	private Context context = this;
	private ListView listView;
	private WccListAdapter adapter;
	private DataProvider dataprovider;
	private WccProgressDialog wccProgressDialog;
	private Button btnBack, btnAdd;
	public Bitmap bmp_commodity;
	/**
	 * Filled from the "RequireAction" extra and forwarded unchanged as the "Action" entry of the
	 * data request.
	 */
	private int requireAction;
	private TextView tvName;
	/**
	 * Static, so the demo table is built by the first instance's init and reused by every later
	 * instance in the same process.
	 */
	private static DemoGoodsInfo[] goodsInfo;
	private DemoGoodsInfo demoGoodsInfo;
	private List<MallGroupInfo> list_mallGroupInfo;
	private BarcodeInfo barcodeInfo;
	private CommodityInfo commodityDetailInfo;
	/**
	 * str_key is the hash code of this instance as text; it tags the data request and is the base
	 * of every cancel key sent by beforeExit.
	 */
	private String str_barcode = "", pkid = "", format = "", barcodekey, str_key = "";
	private String TAG = "HisenseActivity", barcode_type = "";
	private String str_commodity_name = "";

	private ImagesNotifyer imagesnotifyer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hisense);
		imagesnotifyer = new ImagesNotifyer();
		// str_key must be set before init and the request below, and before any beforeExit call,
		// or the request and its cancels would use different keys.
		str_key = String.valueOf(this.hashCode());
		// findViews must run before setListeners, which attaches to the buttons it finds; init
		// must run before the lookup below, which reads str_barcode, barcodekey and goodsInfo.
		findViews();
		setListeners();
		init();
		dataprovider = DataProvider.getInstance(getApplicationContext());
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Any exception while handling a message, including one thrown inside the show
				// methods, is reported and the screen is closed.
				try {

					super.handleMessage(msg);
					switch (msg.what) {
					// Only arg1 = 5 is handled, which matches the "DataType" 5 placed in the
					// request and the value this class posts to itself.
					case MessageConstant.SearchFinished:
						switch (msg.arg1) {
						case 5:
							if (msg.arg2 == 1) { // demo模式
								// The entry is read from the demoGoodsInfo field, not from
								// msg.obj, and str_commodity_name stays empty, so the add button
								// is hidden.
								btnAdd.setVisibility(View.GONE);
								showContentOfDemoBarcode();
							} else {
								// For live or cached results the BarcodeInfo arrives in msg.obj
								// and replaces the field before showing.
								barcodeInfo = (BarcodeInfo) msg.obj;
								btnAdd.setVisibility(View.VISIBLE);
								showContentOfBarcode();
							}
							break;
						}
						break;
					case MessageConstant.ImageChanged:
						// The key is the string ImageListener builds from info.toString(), so only
						// views bound to that key are refreshed.
						imagesnotifyer.UpdateView((String) msg.obj);
						break;
					case MessageConstant.SHOW_DIALOG:
						// Messages whose arg1 is 22 or 19 leave the progress dialog alone; every
						// other arg1 opens it. The same test guards the close case.
						if (22 != msg.arg1 && 19 != msg.arg1) {
							showAdvDialog();
						}
						break;
					case MessageConstant.CLOSE_DIALOG:
						if (22 != msg.arg1 && 19 != msg.arg1) {
							closeAdvDialog();
						}
						break;
					case MessageConstant.ACTIVITY_CLOSE:
						finish();
						// Unlike CloseActivitySpecial, this case also passes ACTIVITY_CLOSE on
						// through the application's hardware object after cleanup.
						beforeExit();
						((WccApplication) getApplication()).getHardware().sendMessage(MessageConstant.ACTIVITY_CLOSE);
						break;
					case MessageConstant.CloseActivitySpecial:
						finish();
						beforeExit();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					HardWare.ToastShort(context, "获取信息失败,请扫描其他商品!");
					beforeExit();
					finish();
				}
			}
		};
		// Registered under this instance's hash code; beforeExit unregisters with the same value,
		// so the two must stay in step.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler, this.hashCode());

		// No cached key means the barcode is first looked up in the demo table and only then
		// requested.
		if (barcodekey == null) {
			demoGoodsInfo = null;
			for (int i = 0; i < goodsInfo.length; i++) {
				DemoGoodsInfo goods = goodsInfo[i];
				// Matches when the table entry contains the scanned text, not only on equality. A
				// 12-digit scan "611269991000" is contained in entry 0's "0611269991000" and
				// matches it. The first match in table order wins.
				if (goods.barcode.contains(str_barcode)) {
					demoGoodsInfo = goods;
					break;
				}
			}
			if (demoGoodsInfo != null) {
				// Sends the demo entry through the same handler path as real results, with arg2 =
				// 1 marking it as demo.
				HardWare.sendMessage(handler, MessageConstant.SearchFinished, 5, 1, demoGoodsInfo);
			} else {
				// Request arguments: "Callback" is where results arrive, and "MapKey" equals
				// str_key so beforeExit can cancel it.
				WccMapCache mapArgs = new WccMapCache();
				mapArgs.put("MapKey", str_key);
				mapArgs.put("Callback", handler);
				mapArgs.put("DataType", 5);
				mapArgs.put("Barcode", str_barcode); // 条码号
				mapArgs.put("Format", format); // 条码类型
				mapArgs.put("Pkid", pkid);
				mapArgs.put("Action", requireAction);
				// 发送消息
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);

			}
		} else {
			// The cached entry is read, then freed from the provider; the activity keeps its own
			// reference in barcodeInfo and posts it with arg2 = 0.
			barcodeInfo = DataProvider.getInstance(getApplicationContext()).getCurBarcodeInfo(barcodekey);
			DataProvider.getInstance(getApplicationContext()).freeBarcode(barcodekey);
			HardWare.sendMessage(handler, MessageConstant.SearchFinished, 5, 0, barcodeInfo);
		}
	}

	private void init() {
		Intent intent = getIntent();
		// Barcode text, format, cache key and pkid all come from intent extras; any of them may be
		// absent and then stay null.
		str_barcode = intent.getStringExtra("scan_result");
		format = intent.getStringExtra("result_type");
		// When no format is passed, an 8-character barcode is tagged "EAN-8"; a 13-character one
		// such as "0611269991000" leaves format null.
		if (format == null) {
			if (str_barcode != null && str_barcode.length() == 8) {
				format = "EAN-8";
			}
		}
		barcodekey = intent.getStringExtra("barcodeInfokey");
		pkid = intent.getStringExtra("pkid_result");
		// Without a "RequireAction" extra, the default 11469301 is used.
		requireAction = intent.getIntExtra("RequireAction", 11469301);

		// The table is built only once; later instances skip this block because the static array
		// is already set.
		if (goodsInfo == null) {
			// The size must equal the number of entries filled below, 0 through 38; an empty slot
			// would throw at goods.barcode in onCreate's search loop.
			goodsInfo = new DemoGoodsInfo[39];
			// US market
			goodsInfo[0] = new DemoGoodsInfo();
			goodsInfo[0].barcode = "0611269991000";
			goodsInfo[0].brand = "Red Bull";
			goodsInfo[0].name = "Red Bull";
			goodsInfo[0].mart = "Kroger";
			goodsInfo[0].price = "US$2.19";

			goodsInfo[1] = new DemoGoodsInfo();
			goodsInfo[1].barcode = "0012000141096";
			goodsInfo[1].brand = "Lipton";
			goodsInfo[1].name = "Sparking iced tea";
			goodsInfo[1].mart = "Kroger";
			goodsInfo[1].price = "US$1.49";

			goodsInfo[2] = new DemoGoodsInfo();
			goodsInfo[2].barcode = "0011110037329";
			goodsInfo[2].brand = "Kroger";
			goodsInfo[2].name = "Deviled egg potato salad";
			goodsInfo[2].mart = "Kroger";
			goodsInfo[2].price = "2 FOR $5";

			goodsInfo[3] = new DemoGoodsInfo();
			goodsInfo[3].barcode = "0830415001909";
			goodsInfo[3].brand = "donatos";
			goodsInfo[3].name = "take & bake pizza";
			goodsInfo[3].mart = "Kroger";
			goodsInfo[3].price = "US$7.99";

			goodsInfo[4] = new DemoGoodsInfo();
			goodsInfo[4].barcode = "0042421160789";
			goodsInfo[4].brand = "boar's head";
			goodsInfo[4].name = "tradititional pepperon";
			goodsInfo[4].mart = "Kroger";
			goodsInfo[4].price = "US$4.99";

			goodsInfo[5] = new DemoGoodsInfo();
			goodsInfo[5].barcode = "0042421500158";
			goodsInfo[5].brand = "boar's head";
			goodsInfo[5].name = "genoa salami";
			goodsInfo[5].mart = "Kroger";
			goodsInfo[5].price = "US$3.79";

			goodsInfo[6] = new DemoGoodsInfo();
			goodsInfo[6].barcode = "0042421500097";
			goodsInfo[6].brand = "boar's head";
			goodsInfo[6].name = "vermont cheddar cheese";
			goodsInfo[6].mart = "Kroger";
			goodsInfo[6].price = "US$5.49";

			goodsInfo[7] = new DemoGoodsInfo();
			goodsInfo[7].barcode = "0042421058581";
			goodsInfo[7].brand = "boar's head";
			goodsInfo[7].name = "pecorino romana";
			goodsInfo[7].mart = "Kroger";
			goodsInfo[7].price = "US$6.99";

			goodsInfo[8] = new DemoGoodsInfo();
			goodsInfo[8].barcode = "0042421059731";
			goodsInfo[8].brand = "boar's head";
			goodsInfo[8].name = "Gouda";
			goodsInfo[8].mart = "Kroger";
			goodsInfo[8].price = "US$5.49";

			goodsInfo[9] = new DemoGoodsInfo();
			goodsInfo[9].barcode = "0657891700207";
			goodsInfo[9].brand = "LIBERTY SCHOOL";
			goodsInfo[9].name = "WINE";
			goodsInfo[9].mart = "Kroger";
			goodsInfo[9].price = "US$14.29";

			goodsInfo[10] = new DemoGoodsInfo();
			goodsInfo[10].barcode = "0072890004789";
			goodsInfo[10].brand = "HEINEKEN";
			goodsInfo[10].name = "BEER";
			goodsInfo[10].mart = "Kroger";
			goodsInfo[10].price = "US$2.99";

			goodsInfo[11] = new DemoGoodsInfo();
			goodsInfo[11].barcode = "0020735093863";
			goodsInfo[11].brand = "TURKEY HILL";
			goodsInfo[11].name = "SWEET TEA";
			goodsInfo[11].mart = "Kroger";
			goodsInfo[11].price = "US$1.50";

			goodsInfo[12] = new DemoGoodsInfo();
			goodsInfo[12].barcode = "0071464200800";
			goodsInfo[12].brand = "BOLTHOUSE";
			goodsInfo[12].name = "CARROT JUICE";
			goodsInfo[12].mart = "Kroger";
			goodsInfo[12].price = "US$5.99";

			goodsInfo[13] = new DemoGoodsInfo();
			goodsInfo[13].barcode = "0082592660640";
			goodsInfo[13].brand = "NAKED";
			goodsInfo[13].name = "MANGO JUICE";
			goodsInfo[13].mart = "Kroger";
			goodsInfo[13].price = "US$8.49";

			goodsInfo[14] = new DemoGoodsInfo();
			goodsInfo[14].barcode = "0082592633569";
			goodsInfo[14].brand = "NAKED";
			goodsInfo[14].name = "JUICE";
			goodsInfo[14].mart = "Kroger";
			goodsInfo[14].price = "US$3.49";

			goodsInfo[15] = new DemoGoodsInfo();
			goodsInfo[15].barcode = "0014054030586";
			goodsInfo[15].brand = "ODWALLA";
			goodsInfo[15].name = "CHAI VANILLA PROTEIN";
			goodsInfo[15].mart = "Kroger";
			goodsInfo[15].price = "US$2.99";

			goodsInfo[16] = new DemoGoodsInfo();
			goodsInfo[16].barcode = "0014054030517";
			goodsInfo[16].brand = "ODWALLA";
			goodsInfo[16].name = "BLUEBERRY PROTEIN";
			goodsInfo[16].mart = "Kroger";
			goodsInfo[16].price = "US$2.49";

			goodsInfo[17] = new DemoGoodsInfo();
			goodsInfo[17].barcode = "0070200550469";
			goodsInfo[17].brand = "MARZETTI";
			goodsInfo[17].name = "SIMPLY DRESSED";
			goodsInfo[17].mart = "Kroger";
			goodsInfo[17].price = "US$2.99";

			goodsInfo[18] = new DemoGoodsInfo();
			goodsInfo[18].barcode = "0071840050807";
			goodsInfo[18].brand = "MARIE'S";
			goodsInfo[18].name = "CHUNKY BLUE CHEESE";
			goodsInfo[18].mart = "Kroger";
			goodsInfo[18].price = "US$3.69";

			goodsInfo[19] = new DemoGoodsInfo();
			goodsInfo[19].barcode = "0071464402501";
			goodsInfo[19].brand = "BOLTHOUSE";
			goodsInfo[19].name = "YOGURT DRESSING";
			goodsInfo[19].mart = "Kroger";
			goodsInfo[19].price = "US$3.49";

			goodsInfo[20] = new DemoGoodsInfo();
			goodsInfo[20].barcode = "0070200550711";
			goodsInfo[20].brand = "MARZETTI";
			goodsInfo[20].name = "SIMPLY DRESSED";
			goodsInfo[20].mart = "Kroger";
			goodsInfo[20].price = "US$2.99";

			goodsInfo[21] = new DemoGoodsInfo();
			goodsInfo[21].barcode = "0854181005220";
			goodsInfo[21].brand = "TESSEMAE'S";
			goodsInfo[21].name = "LEMON GARLIC";
			goodsInfo[21].mart = "Kroger";
			goodsInfo[21].price = "US$3.99";

			goodsInfo[22] = new DemoGoodsInfo();
			goodsInfo[22].barcode = "0011110822222";
			goodsInfo[22].brand = "KROGER";
			goodsInfo[22].name = "SLICED RIPE OLIVES";
			goodsInfo[22].mart = "Kroger";
			goodsInfo[22].price = "US$1.39";

			goodsInfo[23] = new DemoGoodsInfo();
			goodsInfo[23].barcode = "0011110863959";
			goodsInfo[23].brand = "KROGER";
			goodsInfo[23].name = "CHOCOLATE CANDY";
			goodsInfo[23].mart = "Kroger";
			goodsInfo[23].price = "US$3.19";

			goodsInfo[24] = new DemoGoodsInfo();
			goodsInfo[24].barcode = "0011110868367";
			goodsInfo[24].brand = "KROGER";
			goodsInfo[24].name = "STORAGE BAGS";
			goodsInfo[24].mart = "Kroger";
			goodsInfo[24].price = "US$1.99";

			goodsInfo[25] = new DemoGoodsInfo();
			goodsInfo[25].barcode = "0644209414925";
			goodsInfo[25].brand = "DUNCAN HINES";
			goodsInfo[25].name = "CRANBERRY ORANGE BAR";
			goodsInfo[25].mart = "Kroger";
			goodsInfo[25].price = "US$2.99";

			goodsInfo[26] = new DemoGoodsInfo();
			goodsInfo[26].barcode = "0644209307500";
			goodsInfo[26].brand = "DUNCAN HINES";
			goodsInfo[26].name = "CLASSIC WHITE";
			goodsInfo[26].mart = "Kroger";
			goodsInfo[26].price = "US$1.49";

			goodsInfo[27] = new DemoGoodsInfo();
			goodsInfo[27].barcode = "0044000031138";
			goodsInfo[27].brand = "RITZ";
			goodsInfo[27].name = "FRESH STACKS";
			goodsInfo[27].mart = "Kroger";
			goodsInfo[27].price = "2 FOR $5";

			goodsInfo[28] = new DemoGoodsInfo();
			goodsInfo[28].barcode = "0011110788719";
			goodsInfo[28].brand = "KROGER";
			goodsInfo[28].name = "LIGHT CORN SGRUP";
			goodsInfo[28].mart = "Kroger";
			goodsInfo[28].price = "2 FOR $4";

			goodsInfo[29] = new DemoGoodsInfo();
			goodsInfo[29].barcode = "0011110856050";
			goodsInfo[29].brand = "KROGER";
			goodsInfo[29].name = "PURE VEGETABLE OIL";
			goodsInfo[29].mart = "Kroger";
			goodsInfo[29].price = "US$1.99";

			goodsInfo[30] = new DemoGoodsInfo();
			goodsInfo[30].barcode = "0028400199148";
			goodsInfo[30].brand = "LAY'S";
			goodsInfo[30].name = "CLASSIC";
			goodsInfo[30].mart = "Kroger";
			goodsInfo[30].price = "US$2.69";

			goodsInfo[31] = new DemoGoodsInfo();
			goodsInfo[31].barcode = "0718604972349";
			goodsInfo[31].brand = "NONNI'S";
			goodsInfo[31].name = "PISTACHIO";
			goodsInfo[31].mart = "Kroger";
			goodsInfo[31].price = "US$2.99";

			goodsInfo[32] = new DemoGoodsInfo();
			goodsInfo[32].barcode = "0028400147408";
			goodsInfo[32].brand = "SUN CHIPS";
			goodsInfo[32].name = "GARDEN SALSA";
			goodsInfo[32].mart = "Kroger";
			goodsInfo[32].price = "2 FOR $4";

			goodsInfo[33] = new DemoGoodsInfo();
			goodsInfo[33].barcode = "0044000042585";
			goodsInfo[33].brand = "OREO";
			goodsInfo[33].name = "THINS";
			goodsInfo[33].mart = "Kroger";
			goodsInfo[33].price = "US$2.99";

			// Germany Market
			goodsInfo[34] = new DemoGoodsInfo();
			goodsInfo[34].barcode = "3179732361202";
			goodsInfo[34].brand = "Vittel";
			goodsInfo[34].name = "Still 1,5L";
			goodsInfo[34].mart = "EDEKA";
			goodsInfo[34].price = "€0.69";

			goodsInfo[35] = new DemoGoodsInfo();
			goodsInfo[35].barcode = "8718612000166";
			goodsInfo[35].brand = "Arizona";
			goodsInfo[35].name = "Green Tea 0,5L";
			goodsInfo[35].mart = "REWE";
			goodsInfo[35].price = "€1.49";

			goodsInfo[36] = new DemoGoodsInfo();
			goodsInfo[36].barcode = "5449000134059";
			goodsInfo[36].brand = "Coca cole";
			goodsInfo[36].name = "Coke-zero 0,5L";
			goodsInfo[36].mart = "EDEKA";
			goodsInfo[36].price = "€0.99";

			goodsInfo[37] = new DemoGoodsInfo();
			// This is the only 8-digit barcode in the table, so scanning it without a format also
			// gets "EAN-8" in init.
			goodsInfo[37].barcode = "90162565";
			goodsInfo[37].brand = "Red bull";
			goodsInfo[37].name = "0,35L";
			goodsInfo[37].mart = "EDEKA";
			goodsInfo[37].price = "€1.69";

			goodsInfo[38] = new DemoGoodsInfo();
			goodsInfo[38].barcode = "5000112573367";
			goodsInfo[38].brand = "Coca cole";
			goodsInfo[38].name = "Coke 0,25L";
			goodsInfo[38].mart = "REWE";
			goodsInfo[38].price = "€0.69";
		}
	}

	private void findViews() {
		tvName = (TextView) findViewById(R.id.tv_hisense_name);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnAdd = (Button) findViewById(R.id.btn_add);
		listView = (ListView) findViewById(R.id.lv_hisense_content);
	}

	private void setListeners() {
		// Broadcasts the commodity name, barcode and format, then runs the normal exit. The name
		// is filled only by showContentOfBarcode.
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.cydalia.hisense.food"); 
                intent.putExtra("result", str_commodity_name);
                intent.putExtra("barcode", str_barcode);               
                intent.putExtra("type", format);               
                sendBroadcast(intent); 
                // Cleanup runs before finish, as on every other exit path in this class.
                beforeExit();
                finish();
			}
		});
		// The rows only display data; taps on them are turned off.
		listView.setClickable(false);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beforeExit();
				finish();
			}
		});
	}

	/**
	 * 显示条码信息
	 */
	private void showContentOfBarcode() {
		if (barcodeInfo != null) { 
			// barcodekey is replaced with the result's own hash code, so the later freeBarcode in
			// beforeExit uses this new key.
			barcodekey = barcodeInfo.hashCode() + "";
			str_barcode=barcodeInfo.getBarcode(); 
			commodityDetailInfo = barcodeInfo.getCommodity();
			if (commodityDetailInfo != null) {
				// Listeners are attached only when a commodity exists; image updates then reach
				// the handler through ImageListener.
				commodityDetailInfo.setListener(((WccApplication) getApplication()).getDataProvider().getUserDataListener());
				commodityDetailInfo.setImageUpdateListener(new ImageListener(commodityDetailInfo));
			}
			list_mallGroupInfo = barcodeInfo.getAllMalls();
			barcode_type = barcodeInfo.getErrorType();
			pkid = barcodeInfo.getPkid();
			// The temporary directory is wiped each time a live result is shown.
			FileManager.deleteDir(FileManager.getTmpDirPath()); 
			// The error type picks the outcome: missing or not effective shows a network toast and
			// closes; "0" or "4" fills the list; any other value shows a failure toast and closes.
			if (!Validator.isEffective(barcode_type)) {
				HardWare.ToastShort(context, "网络服务异常,请检查网络环境!");
				beforeExit();
				finish();
			} else if ("0".equals(barcode_type) || "4".equals(barcode_type)) {
				if (commodityDetailInfo != null) {
					// The title is set only when a commodity exists; with a null commodity the
					// list still shows under an empty title.
					str_commodity_name = commodityDetailInfo.getName();
					tvName.setText(str_commodity_name);
				} 
				// Each call builds a fresh adapter with images on and default images off, so rows
				// without an image show none.
				adapter = new WccListAdapter(LayoutInflater.from(context), handler, imagesnotifyer, WccViewHolder.HolderType.Hisense, true, context);
				listView.setAdapter(adapter);
				adapter.setIsShowImage(true);
				adapter.setShowDefaultImage(false);
				// list_mallGroupInfo must be non-null here. A null would throw, and the handler's
				// catch would report it and close the screen.
				adapter.setData(list_mallGroupInfo.toArray());
				adapter.notifyDataSetChanged();
			} else {
				HardWare.ToastShort(context, "获取信息失败,请扫描其他商品!");
				beforeExit();
				finish();
			}
		} else {
			HardWare.ToastShort(context, "暂时无法获取该商品的信息,请扫描其它商品!");
			beforeExit();
			finish();
		}
	}

	/**
	 * 显示条码demo信息
	 */
	private void showContentOfDemoBarcode() {
		// Length of "brand name" with its joining space. For a brand of 5 characters and a name of
		// 11, size is 17, so both are shown; past 30, or when brand equals name, only the name is
		// used.
		int size = demoGoodsInfo.brand.length() + demoGoodsInfo.name.length() + 1;
		if (!demoGoodsInfo.brand.equals(demoGoodsInfo.name) && size <= 30) {
			tvName.setText(demoGoodsInfo.brand + " " + demoGoodsInfo.name);
		} else {
			tvName.setText(demoGoodsInfo.name);
		}
		// A demo entry yields exactly one mall row, built from the table's store name and price
		// text.
		list_mallGroupInfo = new ArrayList<MallGroupInfo>();
		MallGroupInfo mall = new MallGroupInfo();
		// The logo is chosen by exact match on the three store names used in the table; any other
		// name leaves the drawable unset.
		if ("EDEKA".equals(demoGoodsInfo.mart)) {
			mall.setDrawableResid(R.drawable.edeka);
		} else if ("REWE".equals(demoGoodsInfo.mart)) {
			mall.setDrawableResid(R.drawable.rewe);
		} else if ("Kroger".equals(demoGoodsInfo.mart)) {
			mall.setDrawableResid(R.drawable.kroger);
		}
		mall.setName(demoGoodsInfo.mart);
		mall.setDemoPrice(demoGoodsInfo.price);
		list_mallGroupInfo.add(mall);
		// The adapter is set up exactly as on the live path, so both paths render with the same
		// row layout.
		adapter = new WccListAdapter(LayoutInflater.from(context), handler, imagesnotifyer, WccViewHolder.HolderType.Hisense, true, context);
		listView.setAdapter(adapter);
		adapter.setIsShowImage(true);
		adapter.setShowDefaultImage(false);
		adapter.setData(list_mallGroupInfo.toArray());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Turns an image update on a commodity into an ImageChanged message carrying info.toString(),
	 * the key the handler passes to imagesnotifyer.
	 */
	class ImageListener implements OnImageUpdateListener {
		ImageAble info;

		ImageListener(ImageAble Image) {
			info = Image;
		}

		@Override
		public void OnImageUpdate() {
			// A null target sends nothing.
			if (info != null) {
				HardWare.sendMessage(handler, MessageConstant.ImageChanged, info.toString());
			}
		}
	}

	/**
	 * Can run more than once, for example from both a click and the handler's catch; nulling
	 * barcodeInfo below keeps the second run from releasing it again.
	 */
	private void beforeExit() {
		HardWare.getInstance(getApplicationContext()).UnRegisterHandler(this.hashCode());
		// cancel pending requests registered under this activity's key
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key);
		// Besides the plain key, requests tagged with suffixes are cancelled too: a str_key of
		// "12345" also sends "12345@7", "12345@41" and so on for each listed number.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key + "@" + 7);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key + "@" + 41);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key + "@" + 22);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key + "@" + 10);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key + "@" + 19);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key + "@" + 23);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key + "@" + 24);
		
		// Failures during cleanup are only printed, so the caller's finish still runs afterwards.
		try {
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			// Clearing the adapter data empties the list before the views go away.
			if (adapter != null) {
				adapter.setData(null);
				adapter.notifyDataSetChanged();
			}
			if (dataprovider != null) {
				if (barcodeInfo != null) {
					dataprovider.freeHoroscope(barcodeInfo.getLuckyEventName());
				}
				dataprovider.freeNearbys();
				// Frees under barcodekey, which is the intent's key or the hash code set in
				// showContentOfBarcode, whichever was assigned last.
				dataprovider.freeBarcode(barcodekey);
			}

			if (imagesnotifyer != null) {
				imagesnotifyer.Clear();
			}
			if (barcodeInfo != null) {
				barcodeInfo.Release();
				barcodeInfo = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAdvDialog() {
		// A new dialog is created on every show message; closeAdvDialog acts on the latest one
		// only.
		wccProgressDialog = new WccProgressDialog(context, R.style.WccProgressDialog);
		wccProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog, for example with the back key, stops its animation and
				// leaves the screen.
				wccProgressDialog.stopAnim();
				beforeExit();
				finish();
			}
		});
		wccProgressDialog.show();
		wccProgressDialog.setMeeage(getResources().getString(R.string.hisense_load));
		wccProgressDialog.startAnim();
	}

	private void closeAdvDialog() {
		// Dismisses only a dialog that exists and is showing, so close messages that arrive
		// without a prior show do nothing.
		if (wccProgressDialog != null && wccProgressDialog.isShowing()) {
			wccProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so it does not outlive the activity when the screen is
		// closed while it is showing.
		if(wccProgressDialog != null) wccProgressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Plain holder for one demo table row; barcode is tested with contains, and brand, name, mart
	 * and price are shown as given.
	 */
	public static class DemoGoodsInfo {
		public String barcode;
		public String brand;
		public String mart;
		public String name;
		public String price;
	}
}
