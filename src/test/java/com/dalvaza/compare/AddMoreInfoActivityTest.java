package com.dalvaza.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.dalvaza.user.CutPictureActivity;
import com.dalvaza.user.FixPhotoBugActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/**
 * A product the server does not know is added from its result page, with a photo taken by the camera and
 * cropped (the camera's part, writing the picture to the file the app names, is done here); a known one takes a
 * supplement from its details.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMoreInfoActivityTest {

	private static final String CODE = "6970000000013";

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@Test
	public void unknownProductIsAddedWithACroppedPhoto() throws Exception {
		WccCommodityActivity result = Flow.open(WccCommodityActivity.class,
				new Intent().putExtra("scan_result", CODE).putExtra("RequireAction", 11469302));
		TextView none = result.findViewById(R.id.tv_commodity_barcode_nomanufacturer);
		// The lookup runs asynchronously, and the add button is pressed only once the text reports
		// no data.
		Flow.waitFor(() -> none.getText().toString().endsWith("未找到相关数据"));
		result.findViewById(R.id.btn_commodity_addinfo).performClick();
		AddMoreInfoActivity form = Flow.follow(result);

		form.findViewById(R.id.addmoreinfo_image_layout).performClick();
		// Item 0 of the picture-source dialog starts the camera, as the next two lines check.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 640x480 bitmap filled with one colour, so the file decodes to a real picture for the
		// crop step.
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 60, 40));
		// The photo is written to the path of the output Uri. This uses getPath, so it works only
		// when the form names a plain file there.
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries an empty intent, so the form has to take the picture from the file it
		// named, not from the result data.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());

		// the app hands the picture to its crop screen; saving the default frame returns the cropped photo
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		// setup runs the crop screen with the form's intent, so it loads the photo written above.
		CutPictureActivity cut = Robolectric.buildActivity(CutPictureActivity.class, crop).setup().get();
		cut.findViewById(R.id.cutpicture).performClick();
		assertTrue(cut.isFinishing());
		// The result data is null. The form gets the cropped picture without any extras and shows
		// it, as the next line checks.
		shadowOf(form).receiveResult(crop, shadowOf(cut).getResultCode(), null);
		assertNotNull(((ImageView) form.findViewById(R.id.addmoreinfo_image)).getDrawable());
		// then the empty screen that closes at once (the camera-return workaround)
		Intent fix = Flow.started(form);
		assertEquals(FixPhotoBugActivity.class.getName(), fix.getComponent().getClassName());
		assertTrue(Flow.open(fix).isFinishing());

		((EditText) form.findViewById(R.id.addmoreinfo_product_name)).setText("山泉矿泉水 550ml");
		((EditText) form.findViewById(R.id.et_addmoreinfo_price)).setText("1.50");
		form.findViewById(R.id.btn_addmoreinfo_submit).performClick();
		// Submitting waits for the server, and the form finishes only after it answers.
		Flow.waitFor(form::isFinishing);
		assertEquals("商品信息已提交，积分+20", ShadowToast.getTextOfLatestToast());
		// A type 1 search for the code returns a results array. Its first entry is the product
		// just added.
		JSONObject added = ProductKnowledgeTest.answer("/search/list?type=1&keyword=" + CODE).getJSONArray("results")
				.getJSONObject(0);
		// the name goes as typed; the photo is the product's picture now
		assertEquals("山泉矿泉水 550ml", added.getString("name"));
		// The stored picture path points into the server's upload folder, which shows the cropped
		// photo was uploaded as the product image.
		assertTrue(added.getJSONObject("img").getString("pt_image").contains("/upload/up_"));
	}

	@Test
	public void aNewProductsPriceGoesToThePickedBranch() {
		WccCommodityActivity result = Flow.open(WccCommodityActivity.class,
				new Intent().putExtra("scan_result", "6970000000020").putExtra("RequireAction", 11469302));
		TextView none = result.findViewById(R.id.tv_commodity_barcode_nomanufacturer);
		Flow.waitFor(() -> none.getText().toString().endsWith("未找到相关数据"));
		result.findViewById(R.id.btn_commodity_addinfo).performClick();
		AddMoreInfoActivity form = Flow.follow(result);
		((Spinner) form.findViewById(R.id.addmoreinfo_spinner_mallname)).setSelection(1);
		Spinner branches = form.findViewById(R.id.addmoreinfo_spinner_storename);
		// Three entries once the branches of the chosen mall are in, so index 1 below is a real
		// branch.
		Flow.waitFor(() -> branches.getCount() == 3);
		branches.setSelection(1);
		((EditText) form.findViewById(R.id.addmoreinfo_product_name)).setText("苏打水 330ml");
		((EditText) form.findViewById(R.id.et_addmoreinfo_price)).setText("2.50");
		form.findViewById(R.id.btn_addmoreinfo_submit).performClick();
		Flow.waitFor(form::isFinishing);

		// The product page lists one row per mall. The submitted price shows in the chosen mall's
		// row as "￥2.50".
		ListView malls = Flow.product("6970000000020").findViewById(R.id.commodityprice_list);
		assertTrue(ProductResultTest.rowText(malls, "家乐福").contains("￥2.50"));
	}

	@Test
	public void knownProductTakesASupplementFromItsDetails() {
		// a product without prices opens straight on its details
		WccCommodityDetailActivity detail = Flow.follow(Flow.open(WccCommodityActivity.class,
				new Intent().putExtra("scan_result", "6941122334458").putExtra("RequireAction", 11469302)));
		detail.findViewById(R.id.btn_commoditydetail_addinfo).performClick();
		AddMoreInfoActivity form = Flow.follow(detail);
		// The form comes prefilled with the known product's name.
		assertEquals("手工香皂 100g", ((EditText) form.findViewById(R.id.addmoreinfo_product_name)).getText().toString());
		((EditText) form.findViewById(R.id.addmoreinfo_product_standard)).setText("100g 玫瑰");
		((EditText) form.findViewById(R.id.et_addmoreinfo_price)).setText("6.50");
		form.findViewById(R.id.btn_addmoreinfo_submit).performClick();
		Flow.waitFor(form::isFinishing);
		assertEquals("商品信息已提交，积分+20", ShadowToast.getTextOfLatestToast());
	}
}
