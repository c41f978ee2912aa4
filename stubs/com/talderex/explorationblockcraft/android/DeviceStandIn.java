package com.talderex.explorationblockcraft.android;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's GPU and its GL thread, which don't exist off a device. The GL20 does
 * nothing but report success (shaders compile and link, ids count up from 1, strings are empty);
 * start() and frame() call the activity's AndroidGraphics callbacks as the GL thread would.
 */
public final class DeviceStandIn {
    public static final int WIDTH = 800, HEIGHT = 480;
    private static int lastId;
    private static final GL10 GL10_STAND_IN = gl(GL10.class);

    private DeviceStandIn() {
    }

    private static Object answer(String name, Class type, Object[] args) {
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            ((IntBuffer) args[2]).put(0, 1);
        } else if (name.equals("glGetIntegerv")) {
            int pname = (Integer) args[0];
            ((IntBuffer) args[1]).put(0, pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096
                    : pname == GL20.GL_MAX_TEXTURE_IMAGE_UNITS ? 16 : 0);
        } else if (name.equals("glGetString")) {
            return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "";
        }
        if (type == int.class) {
            return name.startsWith("glGen") || name.startsWith("glCreate") ? ++lastId : 0;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == float.class) {
            return 0f;
        }
        return type == String.class ? "" : null;
    }

    private static <T> T gl(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
                (proxy, method, args) -> answer(method.getName(), method.getReturnType(), args)));
    }

    /**
     * Surface created and sized WIDTH x HEIGHT: the game's create() and resize() run here.
     */
    public static void start(AndroidApplication activity) {
        AndroidGraphics graphics = (AndroidGraphics) activity.getGraphics();
        graphics.setGL20(gl(GL20.class));
        graphics.onSurfaceCreated(GL10_STAND_IN, null);
        graphics.onSurfaceChanged(GL10_STAND_IN, WIDTH, HEIGHT);
    }

    /**
     * One frame: the game's render() runs here.
     */
    public static void frame(AndroidApplication activity) {
        ((AndroidGraphics) activity.getGraphics()).onDrawFrame(GL10_STAND_IN);
    }
}
