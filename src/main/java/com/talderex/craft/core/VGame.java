/*
 * Runs a libGDX application as a set of stages. create builds an asset manager, makes the loading
 * screen current and builds the game-menu screen; render then polls the manager until the menu's
 * queued assets are loaded, and the menu takes over. Screens and dialogs are built by reflection
 * the first time their class is asked for and then kept, so each later request reuses one
 * instance. Switching to a different screen pauses the one left. Assets load on demand through the
 * same manager, a string-keyed map lets screens share objects, and the sound setting lives in
 * preferences that toggles and playSound read.
 */
package com.talderex.craft.core;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * The game: screens and dialogs (one instance per class), assets, preferences, sound, a registry
 * of shared objects and actor helpers. Subclasses register their screen classes in initScreens.
 */
public abstract class VGame implements ApplicationListener {
    /**
     * Linked both ways: the constructor hands this game to the host, which carries out the ad
     * calls below.
     */
    public GameHost host;
    /**
     * World size of every stage. GameScreen's constructor and create both read it, so
     * setScreenSize has to be called before either runs.
     */
    public int width, height;
    /**
     * Opened in create under the concrete game class's full name, so it is null until then;
     * GamePlay keeps the player position here too.
     */
    public Preferences prefs;
    public final Ads ads = new Ads();

    public enum Languages {
        zh
    }

    private Languages language;
    /**
     * Set by the subclass in initScreens, which create calls before it reads loadingScreen and
     * gameMenuScreen.
     */
    private Class mainMenuScreen, loadingScreen, gameMenuScreen;
    private AssetManager manager;
    /**
     * The stage that is drawn and given input; only makeCurrent changes it.
     */
    private GameScreen screen;
    /** The game-menu screen, made in create, shown once the assets its constructor queued are loaded. */
    private GameScreen waiting;
    /**
     * One kept screen per class. The loading screen is never put here, and the menu is only put
     * here once its assets are loaded.
     */
    private final HashMap<Class, GameScreen> screens = new HashMap<Class, GameScreen>();
    /**
     * Keyed by the class's full name, unlike screens, which are keyed by the Class.
     */
    private final HashMap<String, VDialog> dialogs = new HashMap<String, VDialog>();
    /**
     * Dialogs on stage in opening order; closeDialog pops from the end.
     */
    private final Array<VDialog> openDialogs = new Array<VDialog>();
    /**
     * A second put under the same key replaces the first, and a missing key reads as null.
     */
    private final HashMap<String, Object> objects = new HashMap<String, Object>();
    private final Layers layers = new Layers();

    public VGame(GameHost host) {
        this.host = host;
        host.setGame(this);
    }

    public abstract void initScreens();

    public void setScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public float centerX() {
        return width / 2f;
    }

    public float centerY() {
        return height / 2f;
    }

    public void setLanguage(Languages language) {
        this.language = language;
    }

    /**
     * Kept only: no screen of this class is shown.
     */
    public void setMainMenuScreen(Class type) {
        this.mainMenuScreen = type;
    }

    public void setLoadingScreen(Class type) {
        this.loadingScreen = type;
    }

    public void setGameMenuScreen(Class type) {
        this.gameMenuScreen = type;
    }

    @Override
    public void create() {
        prefs = Gdx.app.getPreferences(getClass().getName());
        manager = new AssetManager();
        manager.setLoader(AtlasData.class, new AssetLoader());
        // Keeps the Android back key from closing the app, so it reaches the current stage, where
        // GameScreen.keyDown turns it into back().
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        initScreens();
        // Built through a no-argument constructor, so the game link and world size are set by hand
        // on the next two lines rather than by GameScreen's constructor.
        GameScreen loading = (GameScreen) make(loadingScreen, false);
        loading.game = this;
        loading.getViewport().setWorldSize(width, height);
        // Made current before init, so init already sees a stage that receives input and is sized
        // to the window.
        makeCurrent(loading);
        loading.init();
        // Built once the loading screen is up. Its constructor queues assets on the manager, and
        // render only shows it after they are done.
        waiting = (GameScreen) make(gameMenuScreen, true);
    }

    @Override
    public void render() {
        if (waiting != null) {
            // update() loads a step and returns true once the queue is empty. Until then, the
            // loading screen acts with the load progress, from 0 to 1, in place of the frame time.
            if (manager.update()) {
                GameScreen menu = waiting;
                // Cleared before the switch so this branch runs only once. Storing the menu in
                // screens lets later showScreen calls reuse it instead of building a second one.
                waiting = null;
                screens.put(gameMenuScreen, menu);
                makeCurrent(menu);
                menu.init();
            } else {
                screen.act(manager.getProgress());
            }
        } else {
            screen.act(Gdx.graphics.getDeltaTime());
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        screen.draw();
    }

    @Override
    public void resize(int width, int height) {
        if (screen != null) {
            // true recentres the camera on the world; changing then lets the screen adapt, as
            // GamePlay does by resizing its 3D camera.
            screen.getViewport().update(width, height, true);
            screen.changing(width, height);
        }
    }

    @Override
    public void pause() {
        if (screen != null) {
            screen.pause();
        }
    }

    @Override
    public void resume() {
        if (screen != null) {
            screen.resume();
        }
    }

    @Override
    public void dispose() {
        manager.dispose();
    }

    /**
     * A new screen or dialog of that class, made with this game, or with no argument.
     */
    private Object make(Class type, boolean withGame) {
        try {
            // withGame selects the constructor that takes a VGame, otherwise the no-argument one;
            // setAccessible allows a non-public constructor.
            Constructor constructor = withGame ? type.getDeclaredConstructor(VGame.class) : type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return withGame ? constructor.newInstance(this) : constructor.newInstance();
        } catch (Exception e) {
            // A missing constructor or one that throws ends up here, wrapped with the class name.
            throw new RuntimeException("cannot make " + type.getName(), e);
        }
    }

    private void makeCurrent(GameScreen next) {
        // Pauses only on a real change. Re-showing the current class leaves it running, while
        // leaving GamePlay this way saves its world.
        if (screen != null && screen != next) {
            screen.pause();
        }
        screen = next;
        Gdx.input.setInputProcessor(next);
        // Sizes the new stage's viewport to the window at once, because resize only runs when the
        // window changes.
        next.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    /**
     * Makes the screen of this class current: a new one is init()ed, a kept one reStart()ed, in
     * both cases after it is current and receives input.
     */
    public void showScreen(Class type) {
        GameScreen next = screens.get(type);
        if (next == null) {
            // On the first request the screen is built, stored and init()ed; every later request
            // takes the kept instance and calls reStart().
            next = (GameScreen) make(type, true);
            screens.put(type, next);
            makeCurrent(next);
            next.init();
        } else {
            makeCurrent(next);
            next.reStart();
        }
    }

    public GameScreen getScreen() {
        return screen;
    }

    /**
     * Dialogs made so far, keyed by their class's full name.
     */
    public HashMap<String, VDialog> getDialogs() {
        return dialogs;
    }

    /**
     * Opens the dialog of this class on top of the current screen.
     */
    public void showDialog(Class type) {
        // A first request builds and stores the dialog, so anything the dialog keeps in its fields
        // outlives closing it.
        VDialog dialog = dialogs.get(type.getName());
        boolean fresh = dialog == null;
        if (fresh) {
            dialog = (VDialog) make(type, true);
            dialogs.put(type.getName(), dialog);
        }
        // Added to the stage before the lifecycle calls, so init and show can already reach
        // getStage().
        screen.addActor(dialog);
        // Removing first keeps a single entry per dialog: reopening a dialog that is already open
        // moves it to the top of the stack instead of listing it twice.
        openDialogs.removeValue(dialog, true);
        openDialogs.add(dialog);
        if (fresh) {
            dialog.init();
            dialog.show();
            dialog.start();
        } else {
            dialog.show();
            dialog.reStart();
        }
    }

    /**
     * Takes the dialog opened last off the stage.
     */
    public void closeDialog() {
        // With nothing open, this does nothing.
        if (openDialogs.size > 0) {
            openDialogs.pop().remove();
        }
    }

    public void put(String key, Object value) {
        objects.put(key, value);
    }

    public Object getObject(String key) {
        return objects.get(key);
    }

    public void preload(Class type, String[] paths) {
        for (String path : paths) {
            manager.load(path, type);
        }
    }

    /**
     * Blocking load on first use: finishLoadingAsset waits for just this path, so a path nobody
     * preloaded still comes back ready, for example a sound on its first playSound.
     */
    private <T> T asset(String path, Class<T> type) {
        if (!manager.isLoaded(path, type)) {
            manager.load(path, type);
            manager.finishLoadingAsset(path);
        }
        return manager.get(path, type);
    }

    public Texture getTexture(String path) {
        return asset(path, Texture.class);
    }

    public TextureRegion getRegion(String path) {
        // Each call gives a new region over the whole shared texture.
        return new TextureRegion(getTexture(path));
    }

    public ActorBuilder<Image> image(String path) {
        return new ActorBuilder<Image>(this).setActor(new Image(getRegion(path)));
    }

    public ActorBuilder<Image> sizedImage(String path, float width, float height) {
        return image(path).setSize(width, height);
    }

    public ActorBuilder<Button> button(String path) {
        return new ActorBuilder<Button>(this).setActor(new Button(new TextureRegionDrawable(getRegion(path))));
    }

    public ActorBuilder<Group> createPanel(float width, float height) {
        Group panel = new Group();
        panel.setSize(width, height);
        return new ActorBuilder<Group>(this).setActor(panel);
    }

    /**
     * A scroll pane around the actor, on a background of the colour.
     */
    public ActorBuilder<ScrollPane> createFrame(Actor content, Color color) {
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
        style.background = new TextureRegionDrawable(getRegion("image/build_white.png")).tint(color);
        return new ActorBuilder<ScrollPane>(this).setActor(new ScrollPane(content, style));
    }

    /**
     * A button showing onPath, and offPath while checked; it is checked while sound is off.
     */
    public ActorBuilder<Button> createToggle(String onPath, String offPath) {
        // Button drawables are up, down and checked: onPath shows normally, there is no separate
        // pressed picture, and offPath shows while checked.
        Button toggle = new Button(new TextureRegionDrawable(getRegion(onPath)), null,
                new TextureRegionDrawable(getRegion(offPath)));
        toggle.setChecked(!isSoundEnabled());
        return new ActorBuilder<Button>(this).setActor(toggle);
    }

    public Layers getLayers() {
        return layers;
    }

    /**
     * UI layers of a dialog.
     */
    public class Layers {
        public ActorBuilder<Group> getLayer(int index) {
            // Each call returns a new, empty group named after the index, for example layer2 for
            // index 2; nothing is cached.
            Group layer = new Group();
            layer.setName("layer" + index);
            return new ActorBuilder<Group>(VGame.this).setActor(layer);
        }
    }

    public void playSound(String path) {
        // With sound off, the sound is neither loaded nor played.
        if (isSoundEnabled()) {
            asset(path, Sound.class).play();
        }
    }

    public boolean isSoundEnabled() {
        // A missing key counts as on, so a first start plays sounds.
        return prefs.getBoolean("sound", true);
    }

    public void setSoundEnabled(boolean enabled) {
        // flush writes the change at once, so it survives the app being killed.
        prefs.putBoolean("sound", enabled);
        prefs.flush();
    }

    public void setMusicEnabled(boolean enabled) {
        prefs.putBoolean("music", enabled);
        prefs.flush();
    }

    /**
     * Ad placement, carried out by the host: banners through showMessage, the interstitial through
     * closeDialog.
     */
    public class Ads {
        public void showBanner(String where) {
            host.showMessage(where);
        }

        public void hideBanner() {
            host.showMessage("out");
        }

        public void showInterstitial() {
            host.closeDialog();
        }
    }
}
