/*
 * Handles sign-in and account creation on one screen that switches between a connection panel and
 * a registration panel. onClick sends each button to an action method. That method trims the
 * fields, checks them with checkInput, shows a waiting dialog and starts an asynchronous WSManager
 * call whose callbacks report problems in dialogs. A successful login moves to the UI thread,
 * hands the profile to UserManager, optionally routes to the collection and finishes. For
 * Facebook, FacebookConnectHelper calls back fbconnect_login for a known account, or
 * fbconnect_signin, which stores the token and opens the registration panel in Facebook mode so
 * actionRegister takes the Facebook path.
 */
package com.ixdatix.culturebd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.components.FacebookConnectHelper;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.SignupForm;
import com.ixdatix.culturebd.view.ActionButton;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionActivity extends SubActivity implements FacebookConnectHelper.FacebookConnectHelperDelegate {

	/**
	 * Intent extra key. When the extra is absent it defaults to true, so login routes to the
	 * collection unless the caller passes false.
	 */
	public static final String EXTRA_REDIRECT = "AccountRedirect";

	private boolean extra_accountRedirect;
	private View connectionView, registerView;
	private EditText input_co_email, input_co_pwd, input_reg_pwd, input_reg_email, input_reg_pseudo;
	private CheckBox input_reg_newsletter;
	private TextView pwd_label, email_label, completefb_label;
	private ActionButton registerButton;
	/**
	 * True while the registration panel is in Facebook mode. Only actionDisplayRegisterView sets
	 * it, and actionRegister reads it to choose between the Facebook and password flows.
	 */
	private boolean registerFB;
	/**
	 * Token delivered by fbconnect_signin. It is sent with the Facebook registration and then
	 * passed to login so UserManager saves it.
	 */
	private String fbtoken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.extra_accountRedirect = getIntent().getBooleanExtra(EXTRA_REDIRECT, true);
		// The "modeDouble" extra selects one of two layouts. init and the display methods call
		// methods on the found views without null checks, so either layout needs every id looked
		// up there.
		if(getIntent().getBooleanExtra("modeDouble", false)) setContentView(R.layout.connection_register_activity);
		else setContentView(R.layout.connection_activity);
		// init must run before actionDisplayConnectionView because that method uses the label and
		// panel fields that init assigns.
		init();
		actionDisplayConnectionView();
		// Registers this activity as the helper's delegate, which receives the fbconnect_login and
		// fbconnect_signin callbacks.
		FacebookConnectHelper.init(this, this);
	}

	@Override
	protected String getScreenName() {
		return "Connection";
	}

	@Override
	protected void init() {
		super.init();
		this.registerView = findViewById(R.id.connection_registerLayout);
		this.connectionView = findViewById(R.id.connection_connectionLayout);
		this.input_co_email = findViewById(R.id.connection_input_email);
		this.input_co_pwd = findViewById(R.id.connection_input_password);
		this.input_reg_email = findViewById(R.id.register_input_email);
		this.input_reg_pwd = findViewById(R.id.register_input_password);
		this.input_reg_pseudo = findViewById(R.id.register_input_pseudo);
		this.input_reg_newsletter = findViewById(R.id.register_input_newsletter);
		this.pwd_label = findViewById(R.id.register_label_password);
		this.email_label = findViewById(R.id.register_label_email);
		this.completefb_label = findViewById(R.id.register_completefb_txt);

		// All three ActionButtons and the three link views use this activity as their click
		// listener, so onClick dispatches by view id. The local variable is reused for the
		// Facebook button.
		ActionButton button = new ActionButton(this, findViewById(R.id.connection_action_send));
		button.text.setText(R.string.button_connection);
		button.view.setOnClickListener(this);

		this.registerButton = new ActionButton(this, findViewById(R.id.register_action_send));
		this.registerButton.text.setText(R.string.button_register);
		this.registerButton.view.setOnClickListener(this);

		button = new ActionButton(this, findViewById(R.id.connection_action_fblogin));
		button.text.setText(R.string.button_fb_connect);
		button.text.setTextColor(getResources().getColor(R.color.theme_white));
		button.left.setTextColor(getResources().getColor(R.color.theme_white));
		button.setLefticon("fa-facebook", 30);
		button.view.setBackgroundResource(R.drawable.action_button_fb);
		button.view.setOnClickListener(this);

		findViewById(R.id.connection_action_forgot).setOnClickListener(this);
		findViewById(R.id.connection_action_gotoRegister).setOnClickListener(this);
		findViewById(R.id.register_action_gotoConnection).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the Facebook flow started by logWithFacebook receives its activity result.
		FacebookConnectHelper.SharedInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connection_action_forgot :
			this.actionForgotPwd();
			break;
		case R.id.connection_action_send :
			this.actionConnection();
			break;

		case R.id.connection_action_gotoRegister :
			this.actionDisplayRegisterView();
			break;
		case R.id.connection_action_fblogin :
			FacebookConnectHelper.SharedInstance().logWithFacebook(true);
			break;

		case R.id.register_action_send :
			this.actionRegister();
			break;

		case R.id.register_action_gotoConnection :
			this.actionDisplayConnectionView();
			break;

		default :
			break;
		}
	}

	private void actionDisplayConnectionView() {
		// The same email label reads "email or pseudo" here and plain "email" in the registration
		// panel.
		this.email_label.setText(R.string.label_emailOrPseudo);
		this.connectionView.setVisibility(View.VISIBLE);
		this.registerView.setVisibility(View.GONE);
	}

	private void actionDisplayRegisterView() {
		this.actionDisplayRegisterView(false);
	}

	/**
	 * In Facebook mode the password field and its label are hidden, the completion text is shown,
	 * and the send button gets the Facebook background and icon. Passing false reverses every one
	 * of these changes.
	 */
	private void actionDisplayRegisterView(boolean fb) {
		this.registerFB = fb;
		this.email_label.setText(R.string.label_email);
		this.input_reg_pwd.setVisibility(fb ? View.GONE : View.VISIBLE);
		this.pwd_label.setVisibility(fb ? View.GONE : View.VISIBLE);
		this.completefb_label.setVisibility(fb ? View.VISIBLE : View.GONE);
		this.registerButton.view.setBackgroundResource(fb ? R.drawable.action_button_fb : R.drawable.action_button);
		this.registerButton.setLefticon(fb ? "fa-facebook" : "", 30);
		this.connectionView.setVisibility(View.GONE);
		this.registerView.setVisibility(View.VISIBLE);
	}

	private void actionRegisterFB() {
		String email = this.input_reg_email.getText().toString().trim();
		String pseudo = this.input_reg_pseudo.getText().toString().trim();

		// Passing null for the password skips that rule, since a Facebook registration has no
		// password. Only email and pseudo are checked.
		final String error = this.checkInput(email, null, pseudo);
		if (error == null) {
			showWaitingDialog();
			WSManager.sharedInstance().authenticateUserWithFacebook(this, this.fbtoken, email, pseudo, new WSCallback() {
				@Override
				public void onFailure(Call call, IOException e) {
					displayDialogOnMainThread(getString(R.string.error_title_network), getString(R.string.error_network));
				}

				@Override
				public void onError(Call call, Response response) {
					// For 401 and 403 the server text under "msg" is shown. If the body is not
					// JSON or has no msg, the status code is shown instead, for example "403".
					if(response.code() == 401 || response.code() == 403) {
						JSONObject obj = WSManager.getResponseJson(response);
						String msg = "" + response.code();
						try{ if (obj != null) msg = obj.getString("msg"); } catch (JSONException e) { }
						displayDialogOnMainThread(getString(R.string.error_title), msg);
					} else displayDialogOnMainThread(getString(R.string.error_title_server), "" + response.code());
				}

				@Override
				public void onSuccess(Call call, Response response) {
					// Success needs a JSON body whose success is true and which holds a
					// user_profil object. Any other shape is reported through onFailure with a
					// null exception, which shows the network error dialog.
					JSONObject obj = WSManager.getResponseJson(response);
					if(obj != null) {
						try {
							if(obj.getBoolean("success")) {
								obj = obj.getJSONObject("user_profil");
								// The token is passed along so login also saves it with
								// UserManager.
								if(obj != null) login(obj, fbtoken);
								else onFailure(call, null);
							} else onFailure(call, null);
						} catch (JSONException e) {
							onFailure(call, null);
						}
					} else onFailure(call, null);
				}
			});
		} else {
			displayDialog(getString(R.string.error_title_format), error);
		}
	}

	private void actionRegister() {
		if(this.registerFB) actionRegisterFB();
		else{
			String email = this.input_reg_email.getText().toString().trim();
			String password = this.input_reg_pwd.getText().toString().trim();
			String pseudo = this.input_reg_pseudo.getText().toString().trim();

			// checkInput tests email, then pseudo, then password, and returns only the first
			// failure.
			final String error = this.checkInput(email, password, pseudo);
			if (error == null) {
				showWaitingDialog();
				SignupForm form = new SignupForm();
				form.email = email;
				form.password = password;
				form.pseudo = pseudo;
				// The newsletter checkbox is sent as the string "1" or "0".
				form.newsletter_optin = input_reg_newsletter.isChecked()?"1":"0";
				WSManager.sharedInstance().createAccount(this, form, new WSCallback() {
					@Override
					public void onFailure(Call call, IOException e) {
						displayDialogOnMainThread(getString(R.string.error_title_network), getString(R.string.error_network));
					}

					@Override
					public void onError(Call call, Response response) {
						// Only 401 is expected to carry a readable "msg". Other codes show just
						// the status number.
						if(response.code() == 401) {
							JSONObject obj = WSManager.getResponseJson(response);
							String msg = "" + response.code();
							try{ if (obj != null) msg = obj.getString("msg"); } catch (JSONException e) { }
							displayDialogOnMainThread(getString(R.string.error_title), msg);
						} else displayDialogOnMainThread(getString(R.string.error_title_server), "" + response.code());
					}

					@Override
					public void onSuccess(Call call, Response response) {
						// The callbacks use the *OnMainThread helpers, so UI work here is posted
						// to the UI thread. A successful sign-up does not log the user in: it
						// returns to the connection panel with a confirmation dialog.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								actionDisplayConnectionView();
								dismissDialog();
								displayDialog(getString(R.string.register_confirmation_title), getString(R.string.register_confirmation_msg));
							}
						});
					}
				});
			} else {
				displayDialog(getString(R.string.error_title_format), error);
			}
		}
	}

	private void actionConnection() {
		String email = this.input_co_email.getText().toString().trim();
		String password = this.input_co_pwd.getText().toString().trim();

		// Both arguments are null, so checkInput applies no rule. The login field accepts an email
		// or a pseudo, and only an empty password blocks the request.
		String error = this.checkInput(null, null);
		if(password.length()==0) error = getString(R.string.error_mdp_format);

		if (error == null) {
			showWaitingDialog();
			WSManager.sharedInstance().authenticateUserWithEmail(this, email, password, new WSCallback() {
				@Override
				public void onFailure(Call call, IOException e) {
					displayDialogOnMainThread(getString(R.string.error_title_network), getString(R.string.error_network));
				}

				@Override
				public void onError(Call call, Response response) {
					// A 401 means the credentials were refused. It shows the local identification
					// message rather than server text.
					if(response.code() == 401) {
						displayDialogOnMainThread(getString(R.string.error_title), getString(R.string.error_identification));
					} else displayDialogOnMainThread(getString(R.string.error_title_server), "" + response.code());
				}

				@Override
				public void onSuccess(Call call, Response response) {
					// The profile comes from getResponseJsonData. A null result is shown as a
					// network error, and nothing is logged in.
					JSONObject obj = WSManager.getResponseJsonData(response);
					if(obj != null) {
						login(obj);
					} else {
						displayDialogOnMainThread(getString(R.string.error_title), getString(R.string.error_network));
					}
				}
			});
		} else {
			displayDialog(getString(R.string.error_title_format), error);
		}
	}

	private void actionForgotPwd() {
		String email = this.input_co_email.getText().toString().trim();

		String error = null;
		// Requires more than two characters in the connection email field, so "ab" is rejected
		// before any request.
		if(email.length()<=2) error = getString(R.string.error_password_reset);
		// A reset request is sent only when no waiting dialog is held.
		if(error == null && this.waitingDialog == null) {
			showWaitingDialog();
			WSManager.sharedInstance().forgotPassword(this, email, new WSCallback() {
				@Override
				public void onFailure(Call call, IOException e) {
					displayDialogOnMainThread(getString(R.string.error_title_network), getString(R.string.error_network));
				}

				@Override
				public void onError(Call call, Response response) {
					displayDialogOnMainThread(getString(R.string.error_title_server), "" + response.code());
				}

				@Override
				public void onSuccess(Call call, Response response) {
					// The dialog shows the server's "data" string, or an empty message when the
					// body or field is missing.
					JSONObject obj = WSManager.sharedInstance().getResponseJson(response);
					String msg = "";
					if(obj != null) {
						try { msg = obj.getString("data");
						} catch (JSONException e) { e.printStackTrace(); }
					}
					displayDialogOnMainThread(getString(R.string.dialog_title_ok), msg);
				}
			});
		} else {
			displayDialog(getString(R.string.error_title_format), error);
		}
	}
	
	private void login(final JSONObject obj) {
		login(obj, null);
	}

	/**
	 * This is called from network callbacks, so all work is posted to the UI thread. The session
	 * is stored first, then the Facebook token if there is one. Next comes the optional redirect,
	 * then both dialogs are closed. finish runs whether or not a redirect happened.
	 */
	private void login(final JSONObject obj, final String fbtoken) {
		final Activity context = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UserManager.sharedInstance().login(obj, context);
				if(fbtoken != null) UserManager.sharedInstance().updateFBToken(context, fbtoken);
				if (extra_accountRedirect) PCRouter.sharedInstance().toMyCollection(context).navigateFromActivity(context);
				FacebookConnectHelper.SharedInstance().dismissDialog();
				dismissDialog();
				finish();
			}
		});
	}

	/**
	 * The two-argument form passes a null pseudo, which skips the pseudo rule.
	 */
	private String checkInput(String login, String pwd) {
		return checkInput(login, pwd, null);
	}

	/**
	 * Returns the message of the first failing rule, or null when all pass. A null argument skips
	 * its rule. For example, password "abc" has length 3, which is below 4, so it gives
	 * error_mdp_format.
	 */
	private String checkInput(String mail, String pwd, String pseudo) {

		if(mail != null) {
			if(    !this.isEmailValid(mail) ) {
				return getString(R.string.error_email_format);
			}
		}

		if(pseudo != null) {
			String error = this.isPseudoValid(pseudo);
			if(error != null) return error;
		}

		if(pwd != null) {
			if(pwd.length()<4) {
				return getString(R.string.error_mdp_format);
			}
		}

		return null;
	}

	/**
	 * A pseudo needs at least 3 characters. It may then use only word characters, the listed
	 * accented letters, and the separators -, _ and ., where a separator may not be followed
	 * directly by another. For example "jean.luc" matches, but "jean..luc" fails because the
	 * lookahead at the first dot sees a second dot.
	 */
	private String isPseudoValid(String pseudo) {
		if(    pseudo.length() < 3
				) {
			return getString(R.string.error_pseudo_empty);
		}
		final String ACCENTED_CHARS = "ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÕÖØÙÚÛÜÝßàáâãäåæçèéêëìíîïðñòóôõöùúûüýÿœ";
		final String pattern = "^((?:\\w|[\\-_.](?![\\-_.])|[" + ACCENTED_CHARS + "])+)$";
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(pseudo);
		if(!m.matches()) {
			return getString(R.string.error_pseudo_format);
		}
		return null;
	}

	private boolean isPwdValid(String pwd) {
		// Needs a password with no whitespace, at least 8 characters, and at least one lowercase
		// letter, one uppercase letter and one digit. For example "Abcdefg1" matches and
		// "abcdefg1" does not.
		final String PASSWORD_PATTERN = "^\\S*(?=\\S{8,})(?=\\S*[a-z])(?=\\S*[A-Z])(?=\\S*[\\d])\\S*$";
		Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
		Matcher matcher = pattern.matcher(pwd);
		return matcher.matches();
	}

	private boolean isEmailValid(String email) {
		final String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	@Override
	public void fbconnect_login(final JSONObject obj, String fbtoken) {
		login(obj, fbtoken);
	}

	@Override
	public void fbconnect_signin(final String token, final String email) {
		// Stores the token before switching to Facebook registration mode, so actionRegisterFB can
		// send it. The email from Facebook is prefilled but can still be edited.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fbtoken = token;
				FacebookConnectHelper.SharedInstance().dismissDialog();
				actionDisplayRegisterView(true);
				input_reg_email.setText(email);
			}
		});
	}
}
