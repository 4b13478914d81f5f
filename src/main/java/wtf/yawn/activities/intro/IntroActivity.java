/*
 * Builds three slides on the AppIntro base in onCreate. Each slide has its own title and
 * description strings, all use the same drawable, and the background colours alternate between
 * accent and primary. Skip and done both end in openLogin.
 */
package wtf.yawn.activities.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

import wtf.yawn.R;
import wtf.yawn.activities.LoginActivity;
import wtf.yawn.activities.SampleSlide;

/**
 * Shown on the first start: a few slides, then login.
 */
public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSlide(SampleSlide.newInstance(getString(R.string.intro_title_1), getString(R.string.intro_description_1),
                R.drawable.leniwiec_lornetka, R.color.colorAccent));
        addSlide(SampleSlide.newInstance(getString(R.string.intro_title_2), getString(R.string.intro_description_2),
                R.drawable.leniwiec_lornetka, R.color.colorPrimary));
        addSlide(SampleSlide.newInstance(getString(R.string.intro_title_3), getString(R.string.intro_description_3),
                R.drawable.leniwiec_lornetka, R.color.colorAccent));
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        openLogin();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        openLogin();
    }

    private void openLogin() {
        // The flag is written before LoginActivity starts. Otherwise its onCreate would read false
        // and send the user straight back here.
        LoginActivity.setIntroShown(this);
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes the intro from the back stack, so back from login does not show the
        // slides again.
        finish();
    }
}
