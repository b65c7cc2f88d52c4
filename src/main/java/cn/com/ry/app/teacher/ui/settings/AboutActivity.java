/*
 * Builds the about screen: it shows the app version name, an underlined service terms line that
 * opens the terms when tapped, and a contact line filled from three string resources. onCreate
 * sets the layout before looking up any view, and each setup helper reads the field assigned just
 * before it is called.
 */
package cn.com.ry.app.teacher.ui.settings;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import cn.com.ry.app.common.ui.ToolbarActivity;
import cn.com.ry.app.common.util.AppInfo;
import cn.com.ry.app.common.util.NavigationUtils;
import cn.com.ry.app.teacher.R;

import me.grantland.widget.AutofitTextView;

public class AboutActivity extends ToolbarActivity {

	private TextView versionText;

	private TextView termsText;

	private AutofitTextView contactText;

	// Shows the service terms text underlined
	private void setupTermsText() {
		SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
		spannableBuilder.append(getString(R.string.about_service_terms));
		// The span runs from 0 to the builder's length, so it covers the whole string; with
		// exclusive-exclusive flags, text later added at either end would not be underlined.
		spannableBuilder.setSpan(new UnderlineSpan(), 0, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		termsText.setText(spannableBuilder);
	}

	private void setupContact() {
		// The three resource strings fill the format arguments of about_contact in order: the
		// hotline, then the website, then the weixin number.
		contactText.setText(getString(R.string.about_contact,
				getString(R.string.service_hotline), getString(R.string.website),
				getString(R.string.weixin_number)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);
		setTitle(R.string.about);
		showBackButton();

		versionText = (TextView) findViewById(R.id.tv_version);
		versionText.setText(AppInfo.getVersionName(this));
		termsText = (TextView) findViewById(R.id.tv_terms);
		setupTermsText();
		termsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NavigationUtils.openServiceTerms(AboutActivity.this);
			}
		});

		contactText = (AutofitTextView) findViewById(R.id.tv_contact);
		setupContact();
	}
}
