/*
 * Lets the signed-in user view and edit their offer profile, then upload the changes. On start it
 * fetches the saved profile on a background task and fills the form, while a second task downloads
 * the current logo. Tapping a field opens a single- or multi-choice dialog, a date picker, a
 * school list activity, or a camera or gallery picker whose image goes through a system crop step
 * before it is shown as a round image. Saving checks the fields in form order, builds a UserBean
 * and posts it on a third task, which closes the activity on success. The chosen work-intent ids
 * and college id pass between handlers through the MyApplication.prefrence store as well as
 * through fields.
 */
package com.elvolix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;
import com.elvolix.javabean.UserBean;
import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.RoundImageView;
import com.elvolix.utils.Tool;
import com.elvolix.view.ImageViewTool;
import com.loopj.android.image.WebImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该页面用于修改我的报盘信息 EditMyOffer
 * 
 */
public class EditOfferActivity extends Activity implements View.OnClickListener {

	private LinearLayout backButton;
	/**
	 * Used only by LoadLogoTask to download the current logo bitmap.
	 */
	private ImageViewTool tool = new ImageViewTool();
	private String path = "";
	/**
	 * Holds the bitmap returned by the crop step and stays null until a crop succeeds; while it is
	 * null, saving leaves the bean's head picture unset.
	 */
	private Bitmap logoBitmap = null;
	private ImageView logoImageView;
	private ImageView selectLogoImageView;
	private EditText userNameEt;
	private EditText userPhoneEt;
	private TextView userGenderTv;
	private TextView userBirthdayTv;
	private EditText userHeightTv;
	private EditText userWeightTv;
	private TextView userSelectWorkOrSchoolTv;
	private LinearLayout selectSchoolLayout;
	private TextView selectSchoolTv;
	private TextView workIntentTv;
	private TextView isHaveHealthCardTv;
	private TextView goodLanguageTv;
	private EditText clothNumerEt;
	private EditText shoeNumEt;
	private EditText sanWeiEt;
	private EditText experienceEt;
	private Button saveDataBt;

	/**
	 * 使用照相机拍照获取图片
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/**
	 * 使用相册中的图片
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;

	/**
	 * 裁剪图片
	 */
	private static final int PHOTO_REQUEST_CUT = 3;
	/** 获取Sd卡路径 */
	File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
	/** 性别数组 */
	private String[] genderArray = { "男", "女" };
	/** 用户性别 */
	private String gender = "";

	/** 是否在校 */
	private String[] workOrSchoolArray = { "工作", "在校生" };
	// 工作或在校 ID=0 工作ID=1 在校生
	private String status = "";
	/**
	 * Checked state for each work-intent index, keyed 0 to 13; it is reset to all false each time
	 * the dialog opens.
	 */
	private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	/** 感兴趣的职位 */
	private String[] workIntentArray = { "实习", "模特", "派单", "文员", "设计", "校内", "临时工", "服务员", "销售", "安保", "礼仪", "促销", "翻译", "其他" };
	/** 职位意向 */
	private StringBuffer workIntent;
	/**
	 * Display text for the chosen positions; it is recreated together with workIntent each time
	 * the dialog opens.
	 */
	private StringBuffer buffer;

	/** 是否有健康证 */
	private String[] healthArray = { "有健康证", "无健康证" };

	/**
	 * Set by the health dialog, but saving reads the TextView text rather than this field.
	 */
	private String healthCard = "";

	/** 擅长语言 */

	private String[] languageArray = { "无", "英语", "日语", "韩语", "法语", "俄语" };
	/**
	 * Set by the language dialog; saving reads goodLanguageTv instead.
	 */
	private String language = "";

	/** 初始化日期 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * College id returned by the school list this session; while it is empty, saving does not set
	 * a college id on the bean.
	 */
	private String coId = "";
	/**
	 * Set by the date picker; saving reads the label text, which holds the same string.
	 */
	private String birthday = "";

	/**
	 * Shared by the load and save tasks to post form maps to the server.
	 */
	private PostDataService service = new PostDataService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_my_offer_layout);

		// init must run before EditOfferTask starts, because the task's onPostExecute writes into
		// the views that init looks up.
		init();

		new EditOfferTask().execute();

	}

	/** 控件初始化 */
	private void init() {
		backButton = (LinearLayout) findViewById(R.id.edit_my_offer_layout_back_button);
		backButton.setOnClickListener(this);
		logoImageView = (ImageView) findViewById(R.id.edit_offer_logo_iv);

		// logoImageView is assigned just above because this task's onPostExecute writes to it on
		// the main thread.
		new LoadLogoTask().execute();

		selectLogoImageView = (ImageView) findViewById(R.id.edit_offer_select_image_iv);
		selectLogoImageView.setOnClickListener(this);
		userNameEt = (EditText) findViewById(R.id.edit_offer_name_et);
		userPhoneEt = (EditText) findViewById(R.id.edit_offer_phone_et);
		userGenderTv = (TextView) findViewById(R.id.edit_offer_gender_tv);
		userGenderTv.setOnClickListener(this);
		userBirthdayTv = (TextView) findViewById(R.id.edit_offer_birthday_tv);
		userBirthdayTv.setOnClickListener(this);
		userHeightTv = (EditText) findViewById(R.id.edit_offer_hight_et);
		userWeightTv = (EditText) findViewById(R.id.edit_offer_weight_et);
		userSelectWorkOrSchoolTv = (TextView) findViewById(R.id.edit_offer_school_or_work_tv);
		userSelectWorkOrSchoolTv.setOnClickListener(this);
		selectSchoolLayout = (LinearLayout) findViewById(R.id.edit_offer_select_school_layout);
		selectSchoolTv = (TextView) findViewById(R.id.edit_offer_select_school_tv);
		selectSchoolTv.setOnClickListener(this);
		workIntentTv = (TextView) findViewById(R.id.edit_offer_like_pos_tv);
		workIntentTv.setOnClickListener(this);
		isHaveHealthCardTv = (TextView) findViewById(R.id.edit_offer_health_tv);
		isHaveHealthCardTv.setOnClickListener(this);
		goodLanguageTv = (TextView) findViewById(R.id.edit_offer_language_tv);
		goodLanguageTv.setOnClickListener(this);
		clothNumerEt = (EditText) findViewById(R.id.edit_offer_cloth_num_et);
		shoeNumEt = (EditText) findViewById(R.id.edit_offer_shoe_num_et);
		sanWeiEt = (EditText) findViewById(R.id.edit_offer_sanwei_num_et);
		experienceEt = (EditText) findViewById(R.id.edit_offer_exprience_et);
		saveDataBt = (Button) findViewById(R.id.save_offer_bt);
		saveDataBt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each case matches the id of a view whose listener init set to this activity.
		switch (v.getId()) {
		case R.id.edit_my_offer_layout_back_button: // 返回按钮
			finish();
			break;
		case R.id.edit_offer_select_image_iv: // 设置Logo图像
			// Both buttons start an activity for a result, so the chosen image arrives in
			// onActivityResult under the camera or gallery request code.
			new AlertDialog.Builder(EditOfferActivity.this).setTitle("头像设置").setPositiveButton("拍照", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) { // 打开相机
					dialog.dismiss();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT set, the camera writes the photo to tempFile, so
					// onActivityResult crops from that file rather than from the returned intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);// 直接使用，没有不会返回数据

				}
			}).setNegativeButton("相册", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { // 打开手机相册
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				}
			}).show();
			break;
		case R.id.edit_offer_gender_tv: // 选择性别
			AlertDialog.Builder genderBuilder = new AlertDialog.Builder(EditOfferActivity.this);
			// Item 0 is preselected, but a value is stored only when an item is tapped; closing
			// the dialog without a tap leaves gender and the label unchanged.
			genderBuilder.setSingleChoiceItems(genderArray, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gender = genderArray[which];
					userGenderTv.setText(gender);
					dialog.dismiss();
				}
			}).show();
			break;
		case R.id.edit_offer_birthday_tv: // 生日

			DatePickerDialog dp = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int mounth, int day) {
					// DatePicker months are 0-based, hence the +1, and no zero padding is added:
					// year 1995, month 0, day 7 gives "1995-1-7".
					birthday = year + "-" + (mounth + 1) + "-" + day;
					userBirthdayTv.setText(year + "-" + (mounth + 1) + "-" + day);
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dp.show();
			break;
		case R.id.edit_offer_school_or_work_tv: // 是否在校
			AlertDialog.Builder workOrSchoolBuilder = new AlertDialog.Builder(EditOfferActivity.this);
			workOrSchoolBuilder.setSingleChoiceItems(workOrSchoolArray, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					status = workOrSchoolArray[which];
					userSelectWorkOrSchoolTv.setText(status);
					// The school row is shown only for students and hidden again if work is
					// chosen.
					if (status.equals("在校生")) {
						selectSchoolLayout.setVisibility(View.VISIBLE);
					} else {
						selectSchoolLayout.setVisibility(View.GONE);
					}
					dialog.dismiss();
				}
			}).show();
			break;
		case R.id.edit_offer_select_school_tv: // 选择学校
			// Request code 0 is handled by case 0 in onActivityResult, which reads coId and coName
			// from the result.
			Intent pro = new Intent(getApplicationContext(), ProvinceListActivity.class);
			startActivityForResult(pro, 0);
			break;
		case R.id.edit_offer_like_pos_tv: // 选择工作意向
			// New buffers each time, so the label and the id string hold only this dialog's picks.
			workIntent = new StringBuffer();
			buffer = new StringBuffer();

			for (int i = 0; i < workIntentArray.length; i++) {
				map.put(i, false); // 初始化
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(EditOfferActivity.this);
			builder.setTitle("感兴趣的职位");
			// The dialog always opens with nothing checked, even when the loaded profile already
			// has intents stored.
			boolean[] isCheck = new boolean[workIntentArray.length];
			for (int i = 0; i < isCheck.length; i++) {
				isCheck[i] = false;
			}

			builder.setMultiChoiceItems(workIntentArray, isCheck, new DialogInterface.OnMultiChoiceClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {

					// Every toggle is recorded; unchecking stores false rather than removing the
					// key, so the confirm loop must test the value.
					map.put(which, isChecked);

				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.prefrence.edit().putString("intent", "").commit();
					for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
						if (entry.getValue()) {
							buffer.append(workIntentArray[entry.getKey()] + " | ");
							// Each checked index i is sent as i + 6534 and the ids are joined by
							// "-": checking items 1 and 3 builds "-6535-6537", and substring(1)
							// drops the leading dash so "6535-6537" is stored. An empty selection
							// stores "", the value cleared before this loop.
							workIntent.append("-" + (entry.getKey() + 6534));
							// The preference is rewritten for each checked entry, so the last
							// write holds the full joined id string.
							MyApplication.prefrence.edit().putString("intent", workIntent.toString().substring(1)).commit();
						}
					}
					workIntentTv.setText("");
					// Each chosen name is followed by " | ", so picking two items shows two names,
					// each with a trailing separator; cancelling the dialog keeps the previous
					// label and stored ids.
					workIntentTv.setText(buffer.toString());
				}
			});
			builder.show();

			break;
		case R.id.edit_offer_health_tv: // 健康证
			AlertDialog.Builder healthBuilder = new AlertDialog.Builder(EditOfferActivity.this);
			healthBuilder.setSingleChoiceItems(healthArray, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					healthCard = healthArray[which];
					isHaveHealthCardTv.setText(healthCard);
					dialog.dismiss();
				}
			}).show();
			break;
		case R.id.edit_offer_language_tv: // 选择擅长语言
			AlertDialog.Builder languageBuilder = new AlertDialog.Builder(EditOfferActivity.this);
			languageBuilder.setSingleChoiceItems(languageArray, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					language = languageArray[which];
					goodLanguageTv.setText(language);
					dialog.dismiss();
				}
			}).show();
			break;
		case R.id.save_offer_bt: // 保存数据
			// 添加数据
			UserBean bean = new UserBean();

			// 姓名
			if (userNameEt.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请填写姓名", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The checks run in form order, and each failure shows a toast and returns, so
				// only the first missing field is reported and nothing is uploaded.
				bean.setApplyerName(userNameEt.getText().toString());
				// The name is written to preferences as soon as it passes, even if a later check
				// rejects the form.
				MyApplication.prefrence.edit().putString("userName", userNameEt.getText().toString()).commit();
			}

			// 电话
			if (userPhoneEt.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请填写手机号", Toast.LENGTH_SHORT).show();
				return;
			} else {
				bean.setMobile(userPhoneEt.getText().toString());
			}

			// 性别
			if (userGenderTv.getText().toString().equals("男/女")) {
				Toast.makeText(getApplicationContext(), "请选择性别!", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (userGenderTv.getText().toString().equals("男")) {
					bean.setGender("1");
				} else {
					bean.setGender("2");
				}
			}

			// 生日
			if (userBirthdayTv.getText().toString().equals("请选择")) {
				Toast.makeText(getApplicationContext(), "请选择生日", Toast.LENGTH_SHORT).show();
				return;
			} else {
				bean.setBirthDay(userBirthdayTv.getText().toString());
			}

			// 身高
			String high = userHeightTv.getText().toString();
			// Input with no digits at all is rejected, for example "cm" or "abc".
			if (high.equals("") || high.equals("cm") || high.replaceAll("[^0-9]", "").equals("")) {
				Toast.makeText(getApplicationContext(), "请填写身高", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// 提取数字
				Pattern p = Pattern.compile("[^0-9]");
				Matcher m = p.matcher(high);
				// Every non-digit is removed before parsing, so "170cm" becomes 170 and "1.75m"
				// becomes 175; a digit run beyond int range, such as eleven nines, makes
				// Integer.valueOf throw.
				bean.setHigh(Integer.valueOf(m.replaceAll("").trim()));
			}
			// 体重
			if (userWeightTv.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请填写体重", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Weight is sent as typed text, with no digit check.
				bean.setWeight(userWeightTv.getText().toString());
			}
			// 学校
			if (!"".equals(coId)) {
				// Integer.valueOf needs coId to be a plain decimal string, as returned by the
				// school list.
				bean.setCollegeId(Integer.valueOf(coId));
			}

			// The ids come either from this session's intent dialog or from the value stored when
			// the profile loaded; if neither set them, "" is sent.
			bean.setWorkIntentIdStr(MyApplication.prefrence.getString("intent", ""));
			// 健康信息
			bean.setHealthNum(isHaveHealthCardTv.getText().toString());
			// 擅长语言
			bean.setGoodatLan(goodLanguageTv.getText().toString());
			// 衬衣号
			bean.setShirtNum(clothNumerEt.getText().toString());
			// 鞋号
			bean.setShoeNum(shoeNumEt.getText().toString());
			// 三围
			bean.setThreeLen(sanWeiEt.getText().toString());
			// 兼职经历
			if (experienceEt.getText().toString().length() < 30) {
				Toast.makeText(getApplicationContext(), "兼职经历字数不能少于30个字!", Toast.LENGTH_SHORT).show();
				return;
			} else {
				bean.setWorkExperience(experienceEt.getText().toString());
			}
			// 状态
			if ("在校生".equals(userSelectWorkOrSchoolTv.getText().toString())) {
				bean.setStuOrWork("1");
			} else {
				bean.setStuOrWork("2");
			}

			if (logoBitmap != null) {
				// A copy is encoded because Bitmap2StrByBase64 recycles its argument; this keeps
				// logoBitmap usable if the save is attempted again.
				bean.setHeadPic(Bitmap2StrByBase64(logoBitmap.copy(logoBitmap.getConfig(), false)));
			}

			new UpdateMyOfferTask().execute(bean);
			break;
		default:
			break;
		}
	}

	/**
	 * 对于结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera path checks resultCode, but the gallery and crop paths check only that data
		// is present; both images are cropped to 150 by 150.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:

			if (resultCode == RESULT_OK)
				startPhotoZoom(Uri.fromFile(tempFile), 150);

			break;

		case PHOTO_REQUEST_GALLERY:
			if (data != null)
				startPhotoZoom(data.getData(), 150);
			break;

		case PHOTO_REQUEST_CUT:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The "data" extra holds the cropped bitmap because startPhotoZoom asks for
					// return-data.
					logoBitmap = bundle.getParcelable("data");
					logoImageView.setImageBitmap(RoundImageView.toRoundBitmap(logoBitmap));
				}
			}

			break;
		case 0:
			// A school result is taken only with result code 0 and data; the id also goes to the
			// collegeId preference, which the upload uses as a fallback.
			if (resultCode == 0 && data != null) {
				coId = data.getStringExtra("coId");
				MyApplication.prefrence.edit().putString("collegeId", coId).commit();
				String coName = data.getStringExtra("coName");
				selectSchoolTv.setText(coName);
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @param context
	 * @param uri
	 * @return 从相册返回照片路径，供外部调用
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		// Turns a Uri into a file path: scheme-less and file URIs give their path, content URIs
		// are queried for the DATA column, and any other scheme or a missing row gives null.
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Bitmap转换为String
	 */
	public String Bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The image is encoded as JPEG at quality 40.
		bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);// 参数100表示不压缩
		// The argument is recycled here, so callers must pass a bitmap they no longer need.
		bit.recycle();
		byte[] bytes = bos.toByteArray();
		// Base64.DEFAULT wraps the output with line breaks.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is a literal, so names look like IMG_ followed by date and time digits
		// and .jpg; this runs once when tempFile is initialised, so every capture in this activity
		// reuses the same file.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void showDialog() {
		// Builds the same camera or gallery choice as the logo click handler, using the same
		// request codes.
		new AlertDialog.Builder(EditOfferActivity.this).setTitle("头像设置").setPositiveButton("拍照", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) { // 打开相机
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);// 直接使用，没有不会返回数据

			}
		}).setNegativeButton("相册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { // 打开手机相册
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		}).show();
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// Asks the system crop action for a square crop of size by size pixels; return-data makes
		// it return the bitmap in the result extras, which PHOTO_REQUEST_CUT reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 加载简历数据
	 */
	class EditOfferTask extends AsyncTask<Void, Void, String> {

		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, whatever the result.
		 */
		final ProgressDialog dialog = new ProgressDialog(EditOfferActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 删除原有图片缓存
			WebImage.removeFromCache(MyUrl.getMyLogoUrl + "&LOGINID=" + Tool.getNewLoginId(getApplicationContext()));
			// 清除系统缓存
			Tool.cleanInternalCache(getApplicationContext());

			dialog.setMessage("正在加载...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			// The load request carries only the login id.
			map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
			return service.postData(MyUrl.editMyOfferUrl, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			dialog.dismiss();
			try {
				// The response is expected to be a JSON array whose first object has SUCCESS and
				// whose second has a FORM string. A null result, or no SUCCESS key, leaves the
				// form unfilled with no message, while malformed JSON or a missing second element
				// shows the timeout toast.
				if (result != null) {
					JSONArray array = new JSONArray(result);
					if (array.getJSONObject(0).has("SUCCESS")) {
						String data = array.getJSONObject(1).getString("FORM");
						// 使用Gson解析
						Gson gson = new Gson();
						UserBean userBean = gson.fromJson(data, UserBean.class);
						// Concatenating with "" turns a null field into the text "null".
						userNameEt.setText(userBean.getApplyerName() + "");// 姓名
						userPhoneEt.setText(userBean.getMobile() + "");// 手机号
						if ("2".equals(userBean.getGender())) { // 性别
							userGenderTv.setText("女");
						} else {
							userGenderTv.setText("男");
						}

						userBirthdayTv.setText(userBean.getBirthDay() + ""); // 生日

						// A height of 0 and a weight of "0" are shown blank rather than as zero.
						userHeightTv.setText(userBean.getHigh() == 0 ? "" : userBean.getHigh() + ""); // 身高

						userWeightTv.setText("0".equals(userBean.getWeight()) ? "" : userBean.getWeight() + ""); // 体重

						// The school row is made visible only for "1"; otherwise its visibility is
						// left as it was.
						if ("1".equals(userBean.getStuOrWork())) { // 是否在校生
							selectSchoolLayout.setVisibility(View.VISIBLE);
							selectSchoolTv.setText(userBean.getCollegeName() + ""); // 学校
							userSelectWorkOrSchoolTv.setText("在校生");
						} else {
							userSelectWorkOrSchoolTv.setText("工作");
						}

						workIntentTv.setText(userBean.getWorkIntent() + ""); // 工作意向
						isHaveHealthCardTv.setText(userBean.getHealthNum() + "");// 健康证
						goodLanguageTv.setText(userBean.getGoodatLan() + "");// 擅长语言
						clothNumerEt.setText(userBean.getShirtNum() + "");// 衬衣号
						shoeNumEt.setText(userBean.getShoeNum() + ""); // 鞋号
						sanWeiEt.setText(userBean.getThreeLen() + "");// 三围
						experienceEt.setText(userBean.getWorkExperience() + "");// 兼职经历
						// These two preferences seed what saving sends when the user does not pick
						// a school or intents again this session.
						MyApplication.prefrence.edit().putString("collegeId", userBean.getCollegeId() + "").commit();
						MyApplication.prefrence.edit().putString("intent", userBean.getWorkIntentIdStr()).commit();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "请求数据超时，请重试", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 保存简历数据
	 */
	class UpdateMyOfferTask extends AsyncTask<UserBean, Void, String> {

		final ProgressDialog dialog = new ProgressDialog(EditOfferActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.setMessage("正在保存...");
			dialog.show();
		}

		@Override
		protected String doInBackground(UserBean... params) {
			Map<String, String> map = new HashMap<String, String>();

			// The single bean built by the save handler in onClick.
			UserBean temp = params[0];
			// 添加信息到提交数据
			map.put("LOGINID", Tool.getNewLoginId(getApplicationContext()));
			map.put("headPic", temp.getHeadPic());
			map.put("applyerName", temp.getApplyerName());
			map.put("mobile", temp.getMobile());
			// Copies of name, phone, gender and age are kept under test_ keys alongside the
			// upload.
			MyApplication.prefrence.edit().putString("test_name", temp.getApplyerName()).commit();
			MyApplication.prefrence.edit().putString("test_phone", temp.getMobile()).commit();

			map.put("gender", temp.getGender());
			MyApplication.prefrence.edit().putString("test_gender", temp.getGender()).commit();
			map.put("high", temp.getHigh() + "");
			map.put("weight", temp.getWeight() + "");
			map.put("age", temp.getAge() + "");
			MyApplication.prefrence.edit().putString("test_age", temp.getAge() + "").commit();
			map.put("workIntentIdStr", temp.getWorkIntentIdStr());
			map.put("workExperience", temp.getWorkExperience());
			map.put("birthDay", temp.getBirthDay());
			map.put("healthNum", temp.getHealthNum());
			map.put("goodatLan", temp.getGoodatLan());
			map.put("shirtNum", temp.getShirtNum());
			map.put("shoeNum", temp.getShoeNum());
			map.put("threeLen", temp.getThreeLen());
			// 在校或在职生
			map.put("stuOrWork", temp.getStuOrWork());
			// Without a college id on the bean, the stored collegeId preference is sent, or "0001"
			// if none is stored.
			if (temp.getCollegeId() == null) {
				map.put("collegeId", MyApplication.prefrence.getString("collegeId", "0001"));
			} else {
				map.put("collegeId", temp.getCollegeId() + "");
			}

			return service.postData(MyUrl.updateMyOfferUrl, map);
		}

		@Override
		protected void onPostExecute(String result) {

			System.out.println(result);
			dialog.dismiss();
			try {
				// Only the first object of the response array is checked.
				JSONObject obj = new JSONArray(result).getJSONObject(0);
				// On success the cache is cleared and the activity closes. Otherwise the server's
				// ERROR text is shown; if that key is missing, getString throws and the timeout
				// toast appears instead.
				if (obj.has("SUCCESS")) {
					Toast.makeText(getApplicationContext(), "简历修改成功", Toast.LENGTH_SHORT).show();
					Tool.cleanInternalCache(getApplicationContext());
					finish();
				} else {// 请重新登录
					Toast.makeText(getApplicationContext(), obj.getString("ERROR"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "请求数据超时，请重试", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 加载Logo并缓存
	 */
	class LoadLogoTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Downloads the logo for the current login id; a null result leaves the image view
			// unchanged.
			return tool.getImageFromUrl(MyUrl.getMyLogoUrl + "&LOGINID=" + Tool.getNewLoginId(getApplicationContext()));
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				logoImageView.setImageBitmap(RoundImageView.toRoundBitmap(result));
			}
		}

	}
}
