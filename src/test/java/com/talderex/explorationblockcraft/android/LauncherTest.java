/*
 * Tests the Android launcher activity through a GameDriver: how the game view and the banner share
 * one FrameLayout, the ad requests with and without the consent notice, the notice's saved
 * preference, and the words showMessage takes to move or hide the banner. It also covers reloading
 * the interstitial, store intents, string lookup, the text pixmaps drawn by createFontPixmap, and
 * AtlasData loaded by the game's AssetManager. Ad requests are inspected through the extras bundle
 * keyed by the AdMobAdapter class, where null means no extras were added. Private activity and
 * game fields are read with ReflectionHelpers.
 */
package com.talderex.explorationblockcraft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talderex.craft.core.AtlasData;
import com.talderex.craft.core.Translator;
import com.talderex.craft.core.font.FontSpec;
import com.talderex.explorationblockcraft.GameDriver;
import com.talderex.explorationblockcraft.GameMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Android host: launch, consent notice, banner, interstitial, store links, strings, text
 * pixmaps and the atlas loader.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private static Bundle extras(AdRequest request) {
        // Returns null when no bundle was added for AdMobAdapter, which is how the tests tell
        // apart requests made without consent settings.
        return request.getNetworkExtrasBundle(AdMobAdapter.class);
    }

    private static InterstitialAd interstitial(GameDriver driver) {
        // The activity's private interstitialAd field.
        return ReflectionHelpers.getField(driver.activity, "interstitialAd");
    }

    /** The view under root whose text is the given one, or null. */
    private static View withText(View root, String text) {
        // Depth-first search that checks root before its children and returns the first match in
        // child order; the text has to match exactly, trailing characters included.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void launchLaysTheGameAndATopBannerInOneFrameAndLoadsAdsWithoutExtrasOutsideEurope() {
        GameDriver driver = new GameDriver();
        AdView banner = driver.banner();
        FrameLayout root = (FrameLayout) banner.getParent();
        // There must be exactly two children: the game's view at index 0, drawn underneath, and
        // the banner on top.
        assertEquals(2, root.getChildCount());
        assertSame(((AndroidGraphics) driver.activity.getGraphics()).getView(), root.getChildAt(0));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(Gravity.TOP, params.gravity);
        // Under the default locale, neither the banner request nor the interstitial request
        // carries extras.
        assertNull(extras(banner.getRequest()));
        assertTrue(interstitial(driver).isLoaded());
        assertNull(extras(interstitial(driver).getRequest()));
        assertNull("no consent notice", ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inEuropeRequestsAreNonPersonalisedAndTheNoticeShowsUntilOk() {
        // The static flag outlives a single launch, so it is reset to make this launch show the
        // notice.
        CookieConsent.alreadyAccepted = false;
        GameDriver driver = new GameDriver();
        // With a German locale, both requests carry npa set to "1".
        assertEquals("1", extras(driver.banner().getRequest()).getString("npa"));
        assertEquals("1", extras(interstitial(driver).getRequest()).getString("npa"));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        View page = notice.getWindow().getDecorView();
        // The link text ends in a newline, and withText needs the exact text, newline included.
        withText(page, "See details\n").performClick();
        assertEquals("https://policies.google.com/technologies/ads", driver.nextStarted());
        // Opening the details leaves the notice up; only OK closes it.
        assertTrue(notice.isShowing());
        withText(page, "OK").performClick();
        assertFalse(notice.isShowing());
        assertTrue(driver.activity.getSharedPreferences("blockcraftcookiess", Context.MODE_PRIVATE)
                .getBoolean("dontshowagain", false));

        // A second launch must not open another dialog, so the latest dialog is still the first
        // notice, and the static flag now reads true.
        new GameDriver();
        assertSame("a later launch shows none", notice, ShadowDialog.getLatestDialog());
        assertTrue(CookieConsent.alreadyAccepted);
    }

    @Test
    public void bannerWordsMoveShowOrHideIt() {
        GameDriver driver = new GameDriver();
        AdView banner = driver.banner();
        // Trace of the table: "down" moves the banner to BOTTOM, and "out" hides it but keeps
        // BOTTOM. "center" shows it at CENTER, "sideways" changes nothing, and "top" shows it at
        // TOP.
        String[] words = { "down", "out", "center", "sideways", "top" };
        int[] gravity = { Gravity.BOTTOM, Gravity.BOTTOM, Gravity.CENTER, Gravity.CENTER, Gravity.TOP };
        int[] visibility = { View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE };
        for (int i = 0; i < words.length; i++) {
            // Hiding the banner just before "sideways" proves that an unknown word neither shows
            // the banner nor moves it.
            if (words[i].equals("sideways")) {
                driver.activity.showMessage("out");
                visibility[i] = View.INVISIBLE;
            }
            driver.activity.showMessage(words[i]);
            assertEquals(words[i], gravity[i], ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
            assertEquals(words[i], visibility[i], banner.getVisibility());
        }
    }

    @Test
    public void interstitialShowsWhenLoadedElseIsRequestedAndTheNextIsRequestedAfterClosing() {
        GameDriver driver = new GameDriver();
        InterstitialAd ad = interstitial(driver);
        AdRequest first = ad.getRequest();
        // With an interstitial loaded, closeDialog shows it; closing it must leave a new request
        // in place that ends up loaded.
        driver.activity.closeDialog();
        assertNotSame("shown, closed, the next requested", first, ad.getRequest());
        assertTrue(ad.isLoaded());

        // An empty listener replaces the activity's, so showing the ad here requests nothing
        // itself; any new request must then come from closeDialog.
        ad.setAdListener(new AdListener() { });
        ad.show();
        AdRequest used = ad.getRequest();
        driver.activity.closeDialog();
        assertNotSame("none loaded: one is requested", used, ad.getRequest());
        assertTrue(ad.isLoaded());
    }

    @Test
    public void openUrlViewsTheStoreEntry() {
        GameDriver driver = new GameDriver();
        // openUrl is given a bare package id and wraps it in a market details link inside an
        // ACTION_VIEW intent.
        driver.activity.openUrl("com.example.game");
        Intent intent = org.robolectric.Shadows.shadowOf(driver.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.game", intent.getDataString());
    }

    @Test
    public void translateReturnsTheStringResourceOfThatName() {
        GameDriver driver = new GameDriver();
        assertEquals("Exploration Block Craft", driver.activity.translate("app_name"));
        assertEquals("Exploration Block Craft", new Translator(driver.activity).translate("app_name"));
        // An unknown name throws rather than returning null or the name itself.
        assertThrows(Resources.NotFoundException.class, () -> driver.activity.translate("no_such_string"));
    }

    /**
     * Counts pixels whose low byte, alpha in RGBA8888, is above 200 and whose upper 24 bits equal
     * rgb; a negative rgb counts any colour. For example, opaque white 0xffffffff shifted right by
     * 8 gives 0xffffff.
     */
    private static int inked(Pixmap pixmap, int rgb) {
        int count = 0;
        for (int x = 0; x < pixmap.getWidth(); x++) {
            for (int y = 0; y < pixmap.getHeight(); y++) {
                int pixel = pixmap.getPixel(x, y);
                if ((pixel & 0xff) > 200 && (rgb < 0 || (pixel >>> 8) == rgb)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics and PNG encoding
    public void fontPixmapFitsTheTextWithOutlineUnderTheFillAndDecorationsOnlyWithoutOne() {
        GameDriver driver = new GameDriver();
        // The three booleans are the decorations varied below; null and 0 mean no outline colour
        // and zero outline width.
        FontSpec plain = new FontSpec("", 32, Color.WHITE, null, 0, false, false, false);
        Pixmap hi = driver.activity.createFontPixmap("Hi", plain);
        Pixmap hello = driver.activity.createFontPixmap("Hello", plain);
        assertTrue(hello.getWidth() > hi.getWidth());
        assertEquals(hi.getHeight(), hello.getHeight());
        // The line height is at least the 32 size and below twice that size, and it is the same
        // for both strings.
        assertTrue("a line is at least the size", hi.getHeight() >= 32 && hi.getHeight() < 64);
        Pixmap empty = driver.activity.createFontPixmap("", plain);
        // Empty text still gives a square pixmap as large as the font size.
        assertEquals(32, empty.getWidth());
        assertEquals(32, empty.getHeight());

        // The plain white ink of "Hello" is the baseline the decorated and outlined versions are
        // measured against.
        int white = inked(hello, 0xffffff);
        for (FontSpec decorated : new FontSpec[] { new FontSpec("", 32, Color.WHITE, null, 0, true, false, false),
                new FontSpec("", 32, Color.WHITE, null, 0, false, true, false),
                new FontSpec("", 32, Color.WHITE, null, 0, false, false, true) }) {
            // Each decoration flag alone must add white pixels.
            assertTrue(inked(driver.activity.createFontPixmap("Hello", decorated), 0xffffff) > white);
        }
        FontSpec outlined = new FontSpec("", 32, Color.WHITE, Color.RED, 4, false, false, false);
        Pixmap outline = driver.activity.createFontPixmap("Hello", outlined);
        // The red outline must show around the glyphs, while the white fill drawn over it must
        // still cover more than half the plain ink.
        assertTrue("outline shows around", inked(outline, 0xff0000) > 0);
        assertTrue("fill on top", inked(outline, 0xffffff) > white / 2);
        FontSpec outlinedUnderlined = new FontSpec("", 32, Color.WHITE, Color.RED, 4, true, true, true);
        // With an outline, turning on all three decorations leaves the count of inked pixels of
        // any colour unchanged, so they are drawn only without an outline.
        assertEquals(inked(outline, -1), inked(driver.activity.createFontPixmap("Hello", outlinedUnderlined), -1));
    }

    @Test
    public void atlasDataLoadsThroughTheGamesAssetManager() {
        GameDriver driver = new GameDriver().until(GameMenu.class);
        // preload only queues the atlas; finishLoading blocks until the manager has loaded it.
        driver.game.preload(AtlasData.class, new String[] { "test/blocks.atlas" });
        AssetManager manager = ReflectionHelpers.getField(driver.game, "manager");
        manager.finishLoading();
        AtlasData atlas = manager.get("test/blocks.atlas", AtlasData.class);
        assertEquals(2, atlas.getRegions().size);
        // Region 1 is read as the second entry in the atlas file, named green, starting 2 px from
        // the left and 2 px wide.
        TextureAtlas.TextureAtlasData.Region green = atlas.getRegions().get(1);
        assertEquals("green", green.name);
        assertEquals(2, green.left);
        assertEquals(2, green.width);
        assertEquals("blocks.png", atlas.getPages().first().textureFile.name());
    }
}
