package com.zalveto.games.gongzhu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.anddev.andengine.entity.c.b_2;

/**
 * About screen; all text and the OK button are attached to the scene's single layer.
 */
public class CreditsScene extends BaseScene {

  /**
   * Called when the privacy policy line is touched.
   */
  public interface OnPolicyRequestListener {
    void onPolicyRequested();
  }

  public MenuTheme mResource;

  private static final String COPYRIGHT = "\u00a9";

  public CreditsScene(Context context, ScreenManager sceneManager, MenuTheme resource, final OnPolicyRequestListener policyListener) {
    super(context, sceneManager);
    mResource = resource;

    // The title falls back to an empty version string when the package lookup fails.
    String title = context.getString(R.string.app_name) + " Version " + this.getVersion(context);

    org.anddev.andengine.opengl.b.a_2 headerFont = resource.font;
    org.anddev.andengine.opengl.b.a_2 bodyFont = resource.secondaryFont;
    int w = GongZhuGameActivity.screenWidth;
    int h = GongZhuGameActivity.screenHeight;

    org.anddev.andengine.entity.f.b header = new org.anddev.andengine.entity.f.b(0, 0, headerFont, title);
    // Each line is centred with w / 2 - width / 2, so a Text must hold its final string before it
    // is positioned.
    header.a(w / 2 - header.d() / 2, h * 0.05f);

    org.anddev.andengine.entity.f.b line1 = new org.anddev.andengine.entity.f.b(0, 0, bodyFont, "Copyright" + COPYRIGHT + "2011 by Sample Games");
    // Lines stack top-down, each offset from the previous line's Y, so moving one line shifts
    // every line below it.
    line1.a(w / 2 - line1.d() / 2, header.q() + resource.secondaryFont.b() * 1.2f);

    org.anddev.andengine.entity.f.b line2 = new org.anddev.andengine.entity.f.b(0, 0, bodyFont, context.getString(R.string.special_thanks));
    line2.a(w / 2 - line2.d() / 2, line1.q() + line1.m_() * 2.0f);

    org.anddev.andengine.entity.f.b line3 = new org.anddev.andengine.entity.f.b(0, 0, bodyFont, "www.andengine.org");
    line3.a(w / 2 - line3.d() / 2, line2.q() + bodyFont.b() * 2.0f);
    
    org.anddev.andengine.entity.f.b line4 = new org.anddev.andengine.entity.f.b(0, 0, bodyFont, "www.freesound.org");
    line4.a(w / 2 - line4.d() / 2, line3.q() + bodyFont.b() * 1.2f);

    org.anddev.andengine.entity.f.b line6 = new org.anddev.andengine.entity.f.b(0, 0, bodyFont, "Sound by soundmaker, audiofan, noisecrafter, tonewright");
    line6.a(w / 2 - line6.d() / 2, line4.q() + bodyFont.b() * 1.2f);

    org.anddev.andengine.entity.f.b line7 = new org.anddev.andengine.entity.f.b(0, 0, bodyFont, "Card Graphics by Alex Sample");
    line7.a(w / 2 - line7.d() / 2, line6.q() + bodyFont.b() * 1.2f);

    org.anddev.andengine.entity.f.b line8 = new org.anddev.andengine.entity.f.b(0, 0, bodyFont, "http://www.artist.example");
    line8.a(w / 2 - line8.d() / 2, line7.q() + bodyFont.b() * 1.2f);

    // The privacy line is a touch area; a touch released on it asks the listener for the policy.
    org.anddev.andengine.entity.f.a_2 policy = new org.anddev.andengine.entity.f.a_2(0, 0, bodyFont, "Privacy Policy", 14) {
      @Override
      public boolean a(org.anddev.andengine.d.a.a_2 pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if (pSceneTouchEvent.g()) {
          policyListener.onPolicyRequested();
        }
        return true;
      }
    };
    policy.a(w / 2 - policy.d() / 2, line8.q() + bodyFont.b() * 1.2f);
    this.a((b_2.c) policy);

    org.anddev.andengine.entity.e.c ok = this.getOkButton(0, 0);
    // Bottom-aligned with a gap of 0.2 button heights; a 50 px button sits at h - 60.
    ok.a(w / 2 - ok.d() / 2, h - ok.m_() * 1.2f);

    // r() is the only layer, created by BaseScene's one-layer constructor.
    this.r().c(header);
    this.r().c(line1);
    this.r().c(line2);
    this.r().c(line3);
    this.r().c(line4);
    this.r().c(line6);
    this.r().c(line7);
    this.r().c(line8);
    this.r().c(policy);
    this.r().c(ok);

  }

  /**
   * Returns the manifest versionName, or an empty string if the package cannot be found.
   */
  public String getVersion(Context context) {
    String result = "";
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0);
      result = pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return result;
  }

  public void onOkButtonClicked() {
    screenManager.showScreen(2);
  }

  private org.anddev.andengine.entity.e.c getOkButton(float x, float y) {
    org.anddev.andengine.opengl.texture.c.d region = mResource.tiledRegion;
    final ActionButton result = new ActionButton(y, y, region, mResource.soundEffect) {
      @Override
      public void onPress() {

      }

      @Override
      public void onRelease() {
        onOkButtonClicked();
      }
    };
    // Without registration the button gets no touches, so onRelease never fires.
    this.a((b_2.c) result);
    return result;
  }

}
