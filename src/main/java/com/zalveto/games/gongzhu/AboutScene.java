package com.zalveto.games.gongzhu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * About screen; all text and the OK button are attached to the scene's single layer.
 */
public class AboutScene extends BaseScene {

  public AboutSceneResource mResource;

  private static final String COPYRIGHT = "\u00a9";

  public AboutScene(Context context, SceneManager sceneManager, AboutSceneResource resource) {
    super(context, sceneManager);
    mResource = resource;

    // The title falls back to an empty version string when the package lookup fails.
    String title = context.getString(R.string.app_name) + " Version " + this.getVersion(context);

    Font headerFont = resource.HeaderFont;
    Font bodyFont = resource.BodyFont;
    int w = GongZhuGameActivity.CAMERA_WIDTH;
    int h = GongZhuGameActivity.CAMERA_HEIGHT;

    Text header = new Text(0, 0, headerFont, title);
    // Each line is centred with w / 2 - width / 2, so a Text must hold its final string before it
    // is positioned.
    header.setPosition(w / 2 - header.getWidth() / 2, h * 0.05f);

    Text line1 = new Text(0, 0, bodyFont, "Copyright" + COPYRIGHT + "2011 by Sample Games");
    // Lines stack top-down, each offset from the previous line's Y, so moving one line shifts
    // every line below it.
    line1.setPosition(w / 2 - line1.getWidth() / 2, header.getY() + resource.BodyFont.getLineHeight() * 1.2f);

    Text line2 = new Text(0, 0, bodyFont, context.getString(R.string.special_thanks));
    line2.setPosition(w / 2 - line2.getWidth() / 2, line1.getY() + line1.getHeight() * 2.0f);

    Text line3 = new Text(0, 0, bodyFont, "www.andengine.org");
    line3.setPosition(w / 2 - line3.getWidth() / 2, line2.getY() + bodyFont.getLineHeight() * 2.0f);
    
    Text line4 = new Text(0, 0, bodyFont, "www.freesound.org");
    line4.setPosition(w / 2 - line4.getWidth() / 2, line3.getY() + bodyFont.getLineHeight() * 1.2f);

    Text line6 = new Text(0, 0, bodyFont, "Sound by soundmaker, audiofan, noisecrafter, tonewright");
    line6.setPosition(w / 2 - line6.getWidth() / 2, line4.getY() + bodyFont.getLineHeight() * 1.2f);

    Text line7 = new Text(0, 0, bodyFont, "Card Graphics by Alex Sample");
    line7.setPosition(w / 2 - line7.getWidth() / 2, line6.getY() + bodyFont.getLineHeight() * 1.2f);

    Text line8 = new Text(0, 0, bodyFont, "http://www.artist.example");
    line8.setPosition(w / 2 - line8.getWidth() / 2, line7.getY() + bodyFont.getLineHeight() * 1.2f);

    TiledSprite ok = this.getOkButton(0, 0);
    // Bottom-aligned with a gap of 0.2 button heights; a 50 px button sits at h - 60.
    ok.setPosition(w / 2 - ok.getWidth() / 2, h - ok.getHeight() * 1.2f);

    // getLastChild() is the only layer, created by BaseScene's one-layer constructor.
    this.getLastChild().attachChild(header);
    this.getLastChild().attachChild(line1);
    this.getLastChild().attachChild(line2);
    this.getLastChild().attachChild(line3);
    this.getLastChild().attachChild(line4);
    this.getLastChild().attachChild(line6);
    this.getLastChild().attachChild(line7);
    this.getLastChild().attachChild(line8);
    this.getLastChild().attachChild(ok);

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
    mSceneManager.setScene(2);
  }

  private TiledSprite getOkButton(float x, float y) {
    TiledTextureRegion region = mResource.OkButtonTiledTextureRegion;
    final Button result = new Button(y, y, region, mResource.Click) {
      @Override
      public void onTouchDown() {

      }

      @Override
      public void onTouchUp() {
        onOkButtonClicked();
      }
    };
    // Without registration the button gets no touches, so onTouchUp never fires.
    this.registerTouchArea(result);
    return result;
  }

}
