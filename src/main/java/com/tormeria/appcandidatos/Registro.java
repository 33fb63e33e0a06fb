/*
 * Runs the candidate sign-up screen: onCreate wires the form fields, legal-notice links and photo
 * button, and the register button calls attemptRegister, which validates the fields locally and
 * only then starts RegistroTask. RegistroTask posts the form through EndPoints, parses the markup
 * reply with Jsoup into the shared doc field, and on an OK status chains into PoliticaTask, whose
 * JSON reply in the shared obj field decides whether the success dialog leads on to Login. The two
 * task fields act as busy flags, cleared by onPostExecute or CloseRegistroTask, and dialogGeneral
 * holds at most one open alert. The profile photo goes from a permission check through the image
 * picker and cropper into profile_image.
 */
package com.tormeria.appcandidatos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kyleduo.switchbutton.SwitchButton;
import com.tormeria.bean.PaisBean;
import com.tormeria.bean.ParametrosBean;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.TextViewLinkHandler;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Registro extends AppCompatActivity {
	/**
	 * Request code for the combined camera and storage permission request made in
	 * checkPermissionCameraMemory; onRequestPermissionsResult matches on it to decide whether to
	 * open the picker.
	 */
	public static final int MY_PERMISSIONS_CAMERA_READ_EXTERNAL_STORAGE = 231;
	private EditText register_user;
	private EditText register_name;
	private EditText register_last_name;
	private EditText register_last_name_m;
	private EditText register_email;
	private EditText register_phone;
	private EditText register_cellphone;
	private EditText register_password;
	private EditText register_curp;
	private EditText register_rfc;
	private EditText register_nss;
	private EditText register_password_conf;
	private SwitchButton register_accept;
	private SwitchButton register_accept_privacy;
	private CircleImageView profile_image;
	/**
	 * Non-null while a registration is in flight; attemptRegister returns early in that case, so
	 * it doubles as a guard against a second tap starting a second request.
	 */
	private RegistroTask registroTask = null;
	private PoliticaTask politicaTask = null;
	/**
	 * Written by RegistroTask on its background thread and read by its onPostExecute on the UI
	 * thread; null means no usable reply.
	 */
	private Document doc = null;
	private JSONObject obj = null;
	/**
	 * Keeps the picked image URI across the storage permission request, because
	 * onRequestPermissionsResult has no other way to learn which image was picked.
	 */
	private Uri mImageCaptureUri;
	/**
	 * The single alert currently shown by either task; every path that builds a new one dismisses
	 * and nulls the old one first, so at most one is open.
	 */
	private Dialog dialogGeneral;
	private Toolbar toolbar;
	private EndPoints httpEndpoints;
	private ApplicationManpower applicationManpower = null;
	private PaisBean countryConfig = null;

	/**
	 * Four capitals, six digits, six capitals, two digits: 4 + 6 + 6 + 2 = 18 characters, the same
	 * limit the CURP field's LengthFilter enforces, so a typed value is either short or exactly
	 * the right length.
	 */
	private static final String CURP_REGEX = "^[A-Z]{4,4}[0-9]{6}[A-Z]{6,6}[0-9]{2}$";
	/**
	 * Three or four leading characters from the bracket class, six digits, then optionally any
	 * three characters, so a match is 9 to 13 characters long, in line with the RFC field's
	 * 13-character filter.
	 */
	private static final String RFC_REGEX = "^[A-Z,\u00d1,&]{3,4}(\\d{6})((\\D|\\d){3})?$";
	/**
	 * Ten or eleven digits only; the NSS field's LengthFilter(11) keeps input from going past the
	 * upper bound.
	 */
	private static final String NSS_REGEX = "^[0-9]{10,11}$";

	private static final String URL_notification = "https://www.employer.example/legales/politicas-de-privacidad";
	private static final String URL_notification_privacy = "https://www.employer.example/legales/avisos-visitantes-unidades-de-negocio";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registro);
		// A VmPolicy built with no detect calls turns on no checks, so this replaces any VM policy
		// set earlier with one that reports nothing.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		// The Application object is cast to ApplicationManpower; setActivity registers this screen
		// with it, and the country settings read here decide which extra ID fields are shown and
		// validated.
		applicationManpower = ((ApplicationManpower) getApplicationContext());
		applicationManpower.setActivity(this);
		countryConfig = applicationManpower.getCountryConfig();

		//Google Analytics
		try {
			// Analytics is optional: any exception from the tracker is only printed so that the
			// rest of onCreate still builds the screen.
			Tracker mTracker = applicationManpower.getDefaultTracker();
			mTracker.setScreenName("Registro");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The endpoint helper is built from the token, user, password, business line and URL that
		// Utils reads for this context; both background tasks later call it off the UI thread.
		httpEndpoints = new EndPoints(Registro.this, Utils.getToken(Registro.this), Utils.getUser(Registro.this), Utils.getPassword(Registro.this), Utils.getBusinessLine(Registro.this), Utils.getUrl(Registro.this), "dataPfsManpowerApp");
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		mTitle.setText(getString(R.string.register_tt_bar));
		// The built-in title is hidden because the text goes into the toolbar's own toolbar_title
		// view instead.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		profile_image = (CircleImageView) findViewById(R.id.profile_image);
		ImageButton register_btn_photo = (ImageButton) findViewById(R.id.register_btn_photo);
		register_btn_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Below Marshmallow, permissions are granted at install time, so the picker opens
				// directly; from Marshmallow on, checkPermissionCameraMemory may ask first.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					CropImage.startPickImageActivity(Registro.this);
				} else {
					Registro.this.checkPermissionCameraMemory(Registro.this);
				}
			}
		});

		TextView register_tt_not = (TextView) findViewById(R.id.register_tt_not);
		// The string resource holds HTML, and SPANNABLE lets the link spans from Html.fromHtml
		// stay clickable through the movement method set next.
		register_tt_not.setText(Html.fromHtml(getString(R.string.register_tt_not)), TextView.BufferType.SPANNABLE);
		register_tt_not.setMovementMethod(new TextViewLinkHandler() {
			@Override
			public void onLinkClick(String url) {
				Tools.CerrarTeclado(register_user, Registro.this);
				Intent i = new Intent(Registro.this, Login.class);
				startActivity(i);
				Registro.this.overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});

		register_user = (EditText) findViewById(R.id.register_user);
		// Each field's touch listener calls enableEditText and returns false, so the touch is not
		// consumed and the EditText still takes focus and places the cursor as usual.
		register_user.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				enableEditText();
				return false;
			}
		});

		register_name = (EditText) findViewById(R.id.register_name);
		register_name.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				enableEditText();
				return false;
			}
		});

		register_last_name = (EditText) findViewById(R.id.register_last_name);
		register_last_name.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				enableEditText();
				return false;
			}
		});

		register_last_name_m = (EditText) findViewById(R.id.register_last_name_m);
		register_last_name_m.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				enableEditText();
				return false;
			}
		});

		register_email = (EditText) findViewById(R.id.register_email);
		register_email.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				enableEditText();
				return false;
			}
		});

		register_phone = (EditText) findViewById(R.id.register_phone);
		register_phone.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				enableEditText();
				return false;
			}
		});

		register_cellphone = (EditText) findViewById(R.id.register_cellphone);
		register_cellphone.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				enableEditText();
				return false;
			}
		});

		register_curp = (EditText) findViewById(R.id.register_curp);
		// AllCaps upper-cases what is typed, which the capital-only CURP pattern needs, and the
		// length filter stops input at the 18 characters a match requires.
		register_curp.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(18)});
		register_curp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				enableEditText();
				return false;
			}
		});

		register_rfc = (EditText) findViewById(R.id.register_rfc);
		// The 13-character limit is the longest string RFC_REGEX can match; AllCaps keeps letters
		// in the capital range the pattern accepts.
		register_rfc.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(13)});
		register_rfc.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				enableEditText();
				return false;
			}
		});

		register_nss = (EditText) findViewById(R.id.register_nss);
		// NSS_REGEX allows at most 11 digits, so the filter cuts off anything longer while typing.
		register_nss.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});
		register_nss.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				enableEditText();
				return false;
			}
		});

		register_password = (EditText) findViewById(R.id.register_password);
		register_password.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				enableEditText();
				return false;
			}
		});

		register_password_conf = (EditText) findViewById(R.id.register_password_conf);
		register_password_conf.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				enableEditText();
				return false;
			}
		});

		register_accept = (SwitchButton) findViewById(R.id.register_accept);
		// Flipping either consent switch only hides the keyboard; their state is read later by
		// attemptRegister.
		register_accept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Tools.CerrarTeclado(register_user, Registro.this);
			}
		});

		register_accept_privacy = (SwitchButton) findViewById(R.id.register_accept_privacy);
		register_accept_privacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Tools.CerrarTeclado(register_user, Registro.this);
			}
		});

		Button register_btn = (Button) findViewById(R.id.register_btn);
		register_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Tools.CerrarTeclado(register_user, Registro.this);
				// Registration needs the network, so without a connection the form is not even
				// validated and only the connection error is shown.
				if (Tools.comprobarConexion(Registro.this)) {
					attemptRegister();
				} else {
					Tools.ErrorConexionInternet(Registro.this);
				}
			}
		});

		TextView register_notification = (TextView) findViewById(R.id.register_notification);
		register_notification.setText(Html.fromHtml(getString(R.string.register_action_notification)), TextView.BufferType.SPANNABLE);
		register_notification.setMovementMethod(new TextViewLinkHandler() {
			@Override
			public void onLinkClick(String url) {
				Tools.CerrarTeclado(register_user, Registro.this);
				if (Tools.comprobarConexion(Registro.this)) {
					// Opens the in-app web screen with the notice page passed as the "url"
					// parameter, using request code 1; it is blocked without a connection just
					// like registration.
					Utils.changeScreen(Registro.this, WebGeneral.class, Arrays.asList(new ParametrosBean("url", URL_notification)), 1);
				} else {
					Tools.ErrorConexionInternet(Registro.this);
				}
			}
		});

		TextView register_notification_privacy = (TextView) findViewById(R.id.register_notification_privacy);
		register_notification_privacy.setText(Html.fromHtml(getString(R.string.register_action_notification_privacy)), TextView.BufferType.SPANNABLE);
		register_notification_privacy.setMovementMethod(new TextViewLinkHandler() {
			@Override
			public void onLinkClick(String url) {
				Tools.CerrarTeclado(register_user, Registro.this);
				if (Tools.comprobarConexion(Registro.this)) {
					// Same as the previous link but for the second notice page, so each switch has
					// its own document to read.
					Utils.changeScreen(Registro.this, WebGeneral.class, Arrays.asList(new ParametrosBean("url", URL_notification_privacy)), 1);
				} else {
					Tools.ErrorConexionInternet(Registro.this);
				}
			}
		});

		// CURP, RFC and NSS only apply to country 38
		if (countryConfig.getIdPais() != 38) {
            // Hiding whole rows with GONE also frees their space; attemptRegister and
            // enableEditText skip these fields under the same country test.
            LinearLayout ll_register_curp = (LinearLayout) findViewById(R.id.ll_register_curp);
            ll_register_curp.setVisibility(View.GONE);
            LinearLayout ll_register_rfc = (LinearLayout) findViewById(R.id.ll_register_rfc);
            ll_register_rfc.setVisibility(View.GONE);
			LinearLayout ll_register_nss = (LinearLayout) findViewById(R.id.ll_register_nss);
			ll_register_nss.setVisibility(View.GONE);
        }

	}

	/**
	 * Called on every touch of any field, it makes all visible fields focusable in touch mode so
	 * the user can move from one field to another; the ID fields are only touched when their rows
	 * are shown.
	 */
	public void enableEditText() {
		register_user.setFocusable(true);
		register_user.setFocusableInTouchMode(true);
		register_name.setFocusable(true);
		register_name.setFocusableInTouchMode(true);
		register_last_name.setFocusable(true);
		register_last_name.setFocusableInTouchMode(true);
		register_last_name_m.setFocusable(true);
		register_last_name_m.setFocusableInTouchMode(true);
		register_email.setFocusable(true);
		register_email.setFocusableInTouchMode(true);
		register_phone.setFocusable(true);
		register_phone.setFocusableInTouchMode(true);
		register_cellphone.setFocusable(true);
		register_cellphone.setFocusableInTouchMode(true);
		register_password.setFocusable(true);
		register_password.setFocusableInTouchMode(true);
		register_password_conf.setFocusable(true);
		register_password_conf.setFocusableInTouchMode(true);

		if (countryConfig.getIdPais() == 38) {
			register_curp.setFocusable(true);
			register_curp.setFocusableInTouchMode(true);
			register_rfc.setFocusable(true);
			register_rfc.setFocusableInTouchMode(true);
			register_nss.setFocusable(true);
			register_nss.setFocusableInTouchMode(true);
		}
	}

	public void attemptRegister() {
		// A registration or its chained PoliticaTask may still be running; ignoring the tap avoids
		// a second server request and a second loader.
		if (registroTask != null) {
			return;
		}

		// Reset errors.
		register_user.setError(null);
		register_name.setError(null);
		register_last_name.setError(null);
		register_last_name_m.setError(null);
		register_email.setError(null);
		register_phone.setError(null);
		register_cellphone.setError(null);
		register_password.setError(null);
		register_password_conf.setError(null);
		// Errors on the ID fields are only cleared when those fields are in use, matching the
		// check later in this method.
		if (countryConfig.getIdPais() == 38) {
            register_rfc.setError(null);
            register_curp.setError(null);
			register_nss.setError(null);
        }
		// Store values at the time of the register attempt.
		String user = register_user.getText().toString();
		String name = register_name.getText().toString();
		String last_name = register_last_name.getText().toString();
		String last_name_m = register_last_name_m.getText().toString();
		String email = register_email.getText().toString();
		String phone = register_phone.getText().toString();
		String cellphone = register_cellphone.getText().toString();
		String password = register_password.getText().toString();
		String password_conf = register_password_conf.getText().toString();
		String curp = register_curp.getText().toString();
		String rfc = register_rfc.getText().toString();
		String nss = register_nss.getText().toString();
		// Every check below runs even after one fails, so all invalid fields show their errors at
		// once; cancel only records that at least one failed.
		boolean cancel = false;

		// Check for a valid user.
		if (TextUtils.isEmpty(user)) {
			register_user.setError(getString(R.string.required));
			cancel = true;
		} else {
			// Length must be 6 to 15: for example "ana12" has 5 characters and gets the too-short
			// error, while a 16-character name gets the too-long one; both tests cannot fire for
			// the same value.
			if (user.length() < 6) {
				register_user.setError(getResources().getString(R.string.register_error_usuario_size));
				cancel = true;
			}
			if (user.length() > 15) {
				register_user.setError(getResources().getString(R.string.register_error_usuario_size_max));
				cancel = true;
			}

		}

		// Check for a valid name.
		if (TextUtils.isEmpty(name)) {
			register_name.setError(getString(R.string.required));
			cancel = true;
		}

		// Check for a valid last name.
		if (TextUtils.isEmpty(last_name)) {
			register_last_name.setError(getString(R.string.required));
			cancel = true;
		}

		// Check for a valid second last name.
		if (TextUtils.isEmpty(last_name_m)) {
			register_last_name_m.setError(getString(R.string.required));
			cancel = true;
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(email)) {
			register_email.setError(getString(R.string.required));
			cancel = true;
		} else if (!Tools.isEmailValid(email)) {
			register_email.setError(getString(R.string.login_error_invalid_email));
			cancel = true;
		}

		// Check for a valid phone.
		if (TextUtils.isEmpty(phone)) {
			register_phone.setError(getString(R.string.required));
			cancel = true;
		} else {
			// Only length is checked, with a minimum of 7 characters; for example "555123" with 6
			// characters is rejected.
			if (phone.length() < 7) {
				register_phone.setError(getResources().getString(R.string.register_error_phone));
				cancel = true;
			}
		}

		// Check for a valid cellphone.
		if (TextUtils.isEmpty(cellphone)) {
			register_cellphone.setError(getString(R.string.required));
			cancel = true;
		} else if (cellphone.length() < 12) {
			register_cellphone.setError(getResources().getString(R.string.register_error_register_prompt_cellphone));
			cancel = true;
		}

		// Check for a valid password.
		if (TextUtils.isEmpty(password)) {
			register_password.setError(getString(R.string.required));
			cancel = true;
		}

		// Check for a valid password confirmation.
		if (TextUtils.isEmpty(password_conf)) {
			register_password_conf.setError(getString(R.string.required));
			cancel = true;
		}

		if (countryConfig.getIdPais() == 38) {
			// RFC is required here, while CURP and NSS below are optional and only checked for
			// format when something was typed.
			if (TextUtils.isEmpty(rfc)) {
				register_rfc.setError(getString(R.string.required));
				cancel = true;
			} else if (!rfc.matches(RFC_REGEX)) {
				register_rfc.setError(getString(R.string.register_prompt_error));
				cancel = true;
			}

			if (!TextUtils.isEmpty(curp) && !curp.matches(CURP_REGEX)) {
				register_curp.setError(getString(R.string.register_prompt_error));
				cancel = true;
			}

			if (!TextUtils.isEmpty(nss) && !nss.matches(NSS_REGEX)) {
				register_nss.setError(getString(R.string.register_prompt_error));
				cancel = true;
			}
		}

		// Matching and length are only judged when both password fields are filled, since the
		// empty cases already got the required error; a mismatch marks both fields, and length is
		// only checked once they agree, with a minimum of 8.
		if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(password_conf)) {
			if (!password.equals(password_conf)) {
				register_password.setError(getResources().getString(R.string.register_error_password));
				register_password_conf.setError(getResources().getString(R.string.register_error_password));
				cancel = true;
			} else {
				if (password.length() < 8) {
					register_password.setError(getResources().getString(R.string.register_error_password_size));
					cancel = true;
				}
			}
		}

		// Each unchecked consent switch shows its own short toast and also blocks the request, on
		// top of the general error shown at the end.
		if (!register_accept.isChecked()) {
			Tools.showDlgToastShort(Registro.this, getString(R.string.register_error_notification));
			cancel = true;
		}

		if (!register_accept_privacy.isChecked()) {
			cancel = true;
			Tools.showDlgToastShort(Registro.this, getString(R.string.register_error_privacy));
		}

		if (cancel) {
			// There was an error; don't attempt the registration.
			Tools.showDlgToast(Registro.this, getString(R.string.register_error));
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the registration.
			Tools.showLoad(Registro.this, 1);
			// Tools.showLoad is shown before the task starts; it is closed by PoliticaTask, by the
			// error branch of RegistroTask, or by CloseRegistroTask on failure.
			registroTask = new RegistroTask(user, name, last_name, last_name_m, email, phone, cellphone, password, curp, rfc, nss);
			registroTask.execute((Void) null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The picker result is the one started by CropImage.startPickImageActivity; the
		// picked URI goes on to the cropper unless reading it first needs the storage permission.
		if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
			Uri imageUri = CropImage.getPickImageResultUri(this, data);

			// For API >= 23 we need to check specifically that we have permissions to read external storage.
			boolean requirePermissions = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
					CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {

				// request permissions and handle the result in onRequestPermissionsResult()
				requirePermissions = true;
				mImageCaptureUri = imageUri;
				// Both paths store the URI first, so onRequestPermissionsResult can decode the
				// image after the user answers.
				requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
			}

			if (!requirePermissions) {
				mImageCaptureUri = imageUri;
				// Aspect ratio 10 by 10 forces a square crop, which suits the circular profile
				// view.
				CropImage.activity(mImageCaptureUri).setAspectRatio(10, 10).setMultiTouchEnabled(true).setGuidelines(CropImageView.Guidelines.ON).start(this);
			}

		}

		// The crop result: on success the cropped file is copied locally and
		// decoded into the avatar, and any failure or a null copy shows the general error.
		if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			CropImage.ActivityResult result = CropImage.getActivityResult(data);
			if (resultCode == RESULT_OK) {
				try {
					// The cropped image is copied into a local file and the bitmap is decoded from
					// that copy's real path; a null copy or any exception ends in the general
					// error toast.
					Uri resultUri = Tools.createLocalFile(Registro.this, result.getUri());
					if (resultUri != null) {
						profile_image.setImageBitmap(BitmapFactory.decodeFile(Tools.getRealPathFromURI(Registro.this, resultUri)));
					} else {
						Tools.showDlgToast(Registro.this, getString(R.string.error_general));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Tools.showDlgToast(Registro.this, getString(R.string.error_general));
				}
			} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
				// On a crop error the cause is printed and the user gets the general error; a
				// cancelled crop matches neither branch and changes nothing.
				Exception error = result.getError();
				error.printStackTrace();
				Tools.showDlgToast(Registro.this, getString(R.string.error_general));
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		if (requestCode == 2011) {
			// Request code 2011 shares the rule used for the other codes: only the first result is
			// checked, and an empty array counts as refused.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				CropImage.startPickImageActivity(Registro.this);
			} else {

				Toast.makeText(Registro.this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
			}
		}
		if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
			// After the storage grant for a picked image, the file is decoded straight into the
			// avatar from mImageCaptureUri without going through the cropper.
			if (mImageCaptureUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				profile_image.setImageBitmap(BitmapFactory.decodeFile(Tools.getRealPathFromURI(Registro.this, mImageCaptureUri)));

			} else {

				Toast.makeText(Registro.this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
			}
		}

		if (requestCode == MY_PERMISSIONS_CAMERA_READ_EXTERNAL_STORAGE) {
			// An empty result array means the request was interrupted, so it is handled like a
			// refusal; otherwise a single denied permission out of the three is enough to refuse.
			if (grantResults.length > 0) {
				boolean granted = true;
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
				if (granted) {
					CropImage.startPickImageActivity(Registro.this);
				} else {
					Tools.showDlgToast(Registro.this, getString(R.string.photo_permission_all_toast));
				}
			} else {
				Tools.showDlgToast(Registro.this, getString(R.string.photo_permission_all_toast));
			}
		}

	}

	/**
	 * Called from background threads in both tasks; runOnUiThread moves the cleanup and the error
	 * screen onto the UI thread, where view and loader calls are allowed.
	 */
	public void CloseAllError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					CloseRegistroTask();
					Tools.ErrorGenerar(Registro.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Clearing both task fields lets the next tap on register start a fresh attempt, and the
	 * loader is closed whatever state the chain stopped in; if the device is offline, the
	 * connection error is shown as well.
	 */
	public void CloseRegistroTask() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				registroTask = null;
				politicaTask = null;
				Tools.closeLoad();
				if (!Tools.comprobarConexion(Registro.this)) {
					Tools.ErrorConexionInternet(Registro.this);
				}
			}
		});
	}

	/**
	 * Runs the registration request off the UI thread with a snapshot of the validated fields; the
	 * String[] result is always null, and the outcome travels through the doc field.
	 */
	private class RegistroTask extends AsyncTask<Void, Void, String[]> {
		private String mUser;
		private String mName;
		private String mLast_name;
		private String mLast_name_m;
		private String mEmail;
		private String mPhone;
		private String mCellphone;
		private String mPassword;
		private String mCurp;
		private String mRfc;
		private String mNss;


		/**
		 * Holds the raw reply body; it is only parsed when non-null and non-empty.
		 */
		String html = "";

		RegistroTask(String user, String name, String last_name, String last_name_m, String email, String phone, String cellphone, String password, String curp, String rfc, String nss) {
			mUser = user;
			mName = name;
			mLast_name = last_name;
			mLast_name_m = last_name_m;
			mEmail = email;
			mPhone = phone;
			mCellphone = cellphone;
			mPassword = password;
			mCurp = curp;
			mRfc = rfc;
			mNss = nss;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// A reply kept from an earlier attempt must not be read as this one's.
			doc = null;
			try {
				html = httpEndpoints.getRegistro(mUser, mName, mLast_name, mLast_name_m, mEmail, mPhone, mCellphone, mPassword, mCurp, mRfc, mNss, applicationManpower.getCountryConfig().getIdPais());
				// An empty or null response is treated as a failure; CloseAllError posts the
				// cleanup and the error to the UI thread because this runs in the background, and
				// onPostExecute, finding doc null, adds nothing.
				if (html != null && !html.equals("")) {
					doc = Jsoup.parse(html);
				} else {
					CloseAllError();
				}

			} catch (Exception e) {
				e.printStackTrace();
				CloseAllError();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String[] result) {
			// Cleared first so the guard in attemptRegister no longer blocks, whichever branch
			// follows.
			registroTask = null;
			try {
				if (doc != null) {
					Elements elementRespuesta = doc.select("registraCandidato");
					if (elementRespuesta.size() > 0) {
						// Success needs codigo "OK" after trimming and estatus "true"
						// (parseBoolean ignores case, and anything else reads as false); for
						// example codigo "ERROR" with estatus "false" shows the server's mensaje,
						// while "OK" with "false" falls to the generic error.
						String codigo = elementRespuesta.get(0).getElementsByTag("codigo").text();
						boolean estatus = Boolean.parseBoolean(elementRespuesta.get(0).getElementsByTag("estatus").text());
						if (codigo.trim().equals("OK") && estatus == true) {
							// A leftover privacy task is cancelled before the new one replaces it,
							// so only one privacy request feeds the shared obj field; the loader
							// stays open into that task.
							if (politicaTask != null) {
								politicaTask.cancel(true);
							}
							politicaTask = new PoliticaTask(mUser);
							politicaTask.execute((Void) null);

						} else if (codigo.trim().equals("ERROR") && estatus == false) {
							Tools.closeLoad();
							String mensaje = elementRespuesta.get(0).getElementsByTag("mensaje").text();
							if (dialogGeneral != null) {
								dialogGeneral.dismiss();
								dialogGeneral = null;
							}
							dialogGeneral = Tools.alertOne(Registro.this, mensaje, getString(R.string.remember_alert_btn), 1);
							// The alert layout holds a btn_one button; its handler dismisses the
							// dialog and leaves the user on the form to correct and resubmit.
							Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
							btn_uno.setOnClickListener(new View.OnClickListener() {

								public void onClick(View view) {
									if (dialogGeneral != null) {
										dialogGeneral.dismiss();
										dialogGeneral = null;
									}
									Tools.closeAlert();
								}
							});
							dialogGeneral.show();
						} else {
							Tools.ErrorGenerar(Registro.this);
							CloseRegistroTask();
						}
					} else {
						// A reply without a registraCandidato element is treated as a failure, so
						// the loader is closed and the task fields reset.
						Tools.ErrorGenerar(Registro.this);
						CloseRegistroTask();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Tools.ErrorGenerar(Registro.this);
				CloseRegistroTask();
			}
		}

		@Override
		protected void onCancelled() {
			CloseRegistroTask();
		}
	}

	/**
	 * Second request in the chain, started only after a successful registration, and keyed by the
	 * same user name; its JSON reply is passed to onPostExecute through the obj field.
	 */
	private class PoliticaTask extends AsyncTask<Void, Void, String[]> {
		private String mUser;

		String html = "";

		PoliticaTask(String user) {
			mUser = user;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// As in RegistroTask, a reply kept from an earlier request is not read as this one's.
			obj = null;
			try {
				html = httpEndpoints.getPolPrivacidad(mUser);
				if (html != null && !html.equals("")) {
					// A body that is not valid JSON is treated like an empty one and goes through
					// CloseAllError, which alone reports it.
					if (Tools.isJSONValid(html)) {
						// Tools.isJSONValid is checked first so that only a body it accepts
						// reaches the JSONObject constructor.
						obj = new JSONObject(html);
					} else {
						CloseAllError();
					}
				} else {
					CloseAllError();
				}

			} catch (Exception e) {
				e.printStackTrace();
				CloseAllError();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String[] result) {
			politicaTask = null;
			// The loader opened in attemptRegister is closed here before any dialog is shown.
			Tools.closeLoad();
			try {
				if (obj != null) {
					if (obj.has("code")) {
						// Only a numeric "code" equal to 200 counts as success; a missing code or
						// any other value shows the generic error.
						if (obj.getInt("code") == 200) {
							if (dialogGeneral != null) {
								dialogGeneral.dismiss();
								dialogGeneral = null;
							}
							dialogGeneral = Tools.alertOne(Registro.this, getString(R.string.register_alert), getString(R.string.register_alert_btn), 1);
							Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
							btn_uno.setOnClickListener(new View.OnClickListener() {

								public void onClick(View view) {
									if (dialogGeneral != null) {
										dialogGeneral.dismiss();
										dialogGeneral = null;
									}
									Tools.closeAlert();
									// Confirming the success alert moves on to Login with request
									// code 200.
									Utils.changeScreen(Registro.this, Login.class, null, 200);
								}
							});
							dialogGeneral.show();
						} else {
							Tools.ErrorGenerar(Registro.this);
						}
					} else {
						Tools.ErrorGenerar(Registro.this);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Tools.ErrorGenerar(Registro.this);
				CloseRegistroTask();
			}
		}

		@Override
		protected void onCancelled() {
			CloseRegistroTask();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void checkPermissionCameraMemory(final Context context) {
		boolean permissionGranted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				permissionGranted = false;
			}
			if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissionGranted = false;
			}
			if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissionGranted = false;
			}
			// All three permissions must already be granted to skip straight to the picker; one
			// missing permission sends the whole set through the request.
			if (permissionGranted == false) {
				// If the system says any of the three needs an explanation, a dialog explains
				// first and only its positive button sends the request; dismissing it sends
				// nothing.
				if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setCancelable(true);
					alertBuilder.setTitle(context.getString(R.string.photo_permission_title));
					alertBuilder.setMessage(context.getString(R.string.photo_permission_all));
					alertBuilder.setPositiveButton(context.getString(R.string.photo_permission_btn_si), new DialogInterface.OnClickListener() {
						@TargetApi(16)
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The same three permissions are asked for in both branches, and the
							// answer comes back to onRequestPermissionsResult under
							// MY_PERMISSIONS_CAMERA_READ_EXTERNAL_STORAGE.
							ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_CAMERA_READ_EXTERNAL_STORAGE);
						}
					});
					AlertDialog alert = alertBuilder.create();
					alert.show();
				} else {
					// No rationale needed; request the permissions directly
					ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_CAMERA_READ_EXTERNAL_STORAGE);
				}
			} else {
				CropImage.startPickImageActivity(Registro.this);
			}
		} else {
			CropImage.startPickImageActivity(Registro.this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// The toolbar's up arrow goes through onBackPressed so it gets the same file cleanup
			// and exit transition as the system back button.
			case android.R.id.home:
				onBackPressed();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// The local image file is removed and the keyboard hidden before leaving; the transition
		// is set after super.onBackPressed so it replaces the default animation for this exit.
		Tools.deleteLocalFile(Registro.this);
		Tools.CerrarTeclado(register_user, Registro.this);
		super.onBackPressed();
		Registro.this.overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

}
