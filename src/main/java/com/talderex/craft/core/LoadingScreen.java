/*
 * Draws a rounded loading bar with a ShapeRenderer over a black background, then the stage's own
 * actors. Each frame paints three layers in order: a light gradient outer bar, a darker inset
 * channel, and a green fill whose width follows progress. init must run before draw, since it
 * creates the renderer and colors and caches the height.
 */
package com.talderex.craft.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class LoadingScreen extends GameScreen {
    private ShapeRenderer renderer;
    private Color borderColor;
    private Color innerColor;
    private Color gradientStart;
    private Color gradientEnd;
    private Color progressColor;
    private Color progressEnd;
    private float progress;
    private float unitHeight;


    protected LoadingScreen() {
        super(null);
    }


    private void drawFrame() {
        renderer.setColor(Color.BLACK);
        renderer.rect(0,0,getWidth(),getHeight());
        renderer.setColor(Color.WHITE);
        // For a 1000 by 2000 game the bar spans x 100 to 900 at y 600 and is 50 high. The colors
        // go bottom-left, bottom-right, top-right, top-left, which gives a left-to-right gradient.
        renderer.rect(game.width * 0.1f,unitHeight * 0.3f,game.width * 0.8f,unitHeight * 0.025f,gradientStart,gradientEnd,gradientEnd,gradientStart);
        renderer.setColor(gradientEnd);
        // Half circles with a radius of half the bar height round off the ends. Starting at 270
        // sweeps the right side and starting at 90 sweeps the left, each colored like the end it
        // touches.
        renderer.arc(game.width * 0.9f, unitHeight * (0.025f * 0.5f + 0.3f),unitHeight * 0.025f * 0.5f,270,180);
        renderer.setColor(gradientStart);
        renderer.arc(game.width * 0.1f, unitHeight * (0.025f * 0.5f + 0.3f),unitHeight * 0.025f * 0.5f,90,180);
    }

    private void drawInnerFrame() {
        // The border is 0.4% of the height, so at height 2000 it is 8 and the channel is 784 by 34
        // with caps of radius 17.
        float borderWidth = unitHeight * 0.004f;
        renderer.rect(game.width * 0.1f + borderWidth,unitHeight * 0.3f + borderWidth,game.width * 0.8f - borderWidth * 2,unitHeight * 0.025f - borderWidth * 2,borderColor,innerColor,innerColor,borderColor);
        renderer.setColor(innerColor);
        renderer.arc(game.width * 0.9f - borderWidth, unitHeight * (0.025f * 0.5f + 0.3f),unitHeight * 0.025f * 0.5f - borderWidth,270,180);
        renderer.setColor(borderColor);
        renderer.arc(game.width * 0.1f + borderWidth, unitHeight * (0.025f * 0.5f + 0.3f),unitHeight * 0.025f * 0.5f - borderWidth,90,180);
    }

    private void drawProgress() {
        float borderWidth = unitHeight * 0.004f;
        // progress scales only the fill width: 0.5 in the example gives 392, and the right cap is
        // centered at the fill's end, x 500.
        renderer.rect(game.width * 0.1f + borderWidth,unitHeight * 0.3f + borderWidth,(game.width * 0.8f - borderWidth * 2) * progress,unitHeight * 0.025f - borderWidth * 2,progressColor,progressEnd,progressEnd,progressColor);
        renderer.setColor(progressEnd);
        renderer.arc(game.width * 0.1f + borderWidth + (game.width * 0.8f - borderWidth * 2) * progress, unitHeight * (0.3f + 0.025f * 0.5f),unitHeight * 0.025f * 0.5f - borderWidth,270,180);
        renderer.setColor(progressColor);
        renderer.arc(game.width * 0.1f + borderWidth, unitHeight * (0.3f + 0.025f * 0.5f),unitHeight * 0.025f * 0.5f - borderWidth,90,180);
    }

    @Override
    public void init() {
        renderer = new ShapeRenderer();
        borderColor = new Color(0.25f, 0.25f, 0.25f, 1f);
        innerColor = new Color(0.1f, 0.1f, 0.1f, 1f);
        gradientStart = new Color(0.6f, 0.6f, 0.6f, 1f);
        gradientEnd = new Color(0.9f, 0.9f, 0.9f, 1f);
        progressColor = new Color(0.2f, 0.6f, 0.2f, 1f);
        progressEnd = new Color(0.4f, 0.9f, 0.3f, 1f);
        // Only the height is cached; the width is read from game on every draw.
        unitHeight = game.height;
    }

    @Override
    public void act(float delta) {
        progress = delta;
    }

    @Override
    public void draw() {
        // The batch's matrices keep the shapes in the actors' coordinates, and drawing before
        // super.draw leaves the actors on top.
        renderer.setProjectionMatrix(getBatch().getProjectionMatrix());
        renderer.setTransformMatrix(getBatch().getTransformMatrix());
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        drawFrame();
        drawInnerFrame();
        drawProgress();
        renderer.end();
        super.draw();
    }

    @Override
    public void back() {

    }


    @Override
    public void resume() {

    }

    @Override
    public void reStart() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void changing(float width, float height) {

    }
}
