/*
 * Shows the privacy policy in a WebView and waits for the user to accept or decline. Callers build
 * the screen with createIntent, wrapping the screen to open next. Accepting records the choice in
 * PrivacyPolicyPreferences and starts that screen, while declining only closes this one.
 */
package com.syvonex.player.policy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import android.widget.Button
import butterknife.OnClick
import syvonex.socialgoal.R

class PolicyScreenActivity : AppCompatActivity() {

  private var nextIntent: Intent? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_policy_screen)

    val webView = findViewById<WebView>(R.id.privacy_policy_view)
    webView.loadUrl("https://club.videoplatform.example/privacy-policy.html")
    val decline = findViewById<Button>(R.id.decline)
    // Both buttons are wired by hand through FunctionClickListener to the same handler, which
    // branches on the view id.
    decline.setOnClickListener(FunctionClickListener(::onViewClicked))
    val accept = findViewById<Button>(R.id.accept)
    accept.setOnClickListener(FunctionClickListener(::onViewClicked))

    nextIntent = intent.getParcelableExtra<Intent>(KEY_NEXT_INTENT)
  }

  @OnClick(R.id.accept, R.id.decline)
  fun onViewClicked(view: View) {
    when (view.id) {
      R.id.accept -> {
        PrivacyPolicyPreferences.create(this).markPrivacyPolicyShown()
        startActivity(nextIntent)
        finish()
      }
      // Declining leaves the stored flag false.
      R.id.decline -> finish()
    }
  }

  companion object {

    private const val KEY_NEXT_INTENT = "Intent"
    fun createIntent(context: Context, nextScreenIntent: Intent): Intent {
      val intent = Intent(context, PolicyScreenActivity::class.java)
      // Stored as a Parcelable extra and read back in onCreate under the same key.
      intent.putExtra(KEY_NEXT_INTENT, nextScreenIntent)

      return intent
    }
  }
}
