// Stand-in for what the real Cardboard host hands gdx once it has a GL surface: the phone's GLES 2.0
// driver (AndroidGL20), its display (AndroidGraphics), its input (AndroidInput) and the application
// (Gdx.app). None of them can run on a JVM without a GPU, so each is a plain java.lang.reflect.Proxy:
// the GL hands out new names for glGen* and glCreate* and for uniform and attribute locations,
// reports shaders compiled and programs linked, answers glGetIntegerv with a phone's usual limits,
// and draws nothing; the graphics report the display's size; the input keeps the input processor
// it is given; the application logs to android.util.Log and runs posted runnables on the main
// looper. Any other call answers 0, false or null. Files are the real backend's over the
// activity's assets, and gdx's own natives (Pixmap, BufferUtils) are its real desktop ones.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

final class CardboardHost {

    private CardboardHost() {
    }

    /** Sets Gdx.app, graphics, gl, gl20, input and files for the activity, as the host's initialize does. */
    static void install(Activity activity, ApplicationListener listener) {
        GdxNativesLoader.load();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        int[] lastName = {0};
        InputProcessor[] inputProcessor = {null};

        Gdx.gl = Gdx.gl20 = proxy(GL20.class, (method, args) -> {
            String name = method.getName();
            if (name.startsWith("glGen") || name.startsWith("glCreate") || name.equals("glGetUniformLocation") || name.equals("glGetAttribLocation")) {
                if (method.getReturnType() == int.class) {
                    return ++lastName[0];
                }
                if (args.length == 2 && args[1] instanceof IntBuffer) {
                    IntBuffer names = (IntBuffer) args[1];
                    for (int i = 0; i < (Integer) args[0]; i++) {
                        names.put(names.position() + i, ++lastName[0]);
                    }
                }
            } else if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                int pname = (Integer) args[1];
                boolean status = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS || pname == GL20.GL_VALIDATE_STATUS;
                ((IntBuffer) args[2]).put(0, status ? GL20.GL_TRUE : 0);
            } else if (name.equals("glGetIntegerv")) {
                int pname = (Integer) args[0];
                ((IntBuffer) args[1]).put(0, pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096
                        : pname == GL20.GL_MAX_TEXTURE_IMAGE_UNITS || pname == GL20.GL_MAX_VERTEX_ATTRIBS ? 16 : 0);
            } else if (method.getReturnType() == String.class) {
                return "";
            }
            return null;
        });
        Gdx.gl30 = null;
        Gdx.graphics = proxy(Graphics.class, (method, args) -> {
            switch (method.getName()) {
                case "getWidth":
                case "getBackBufferWidth":
                    return metrics.widthPixels;
                case "getHeight":
                case "getBackBufferHeight":
                    return metrics.heightPixels;
                case "getGL20":
                    return Gdx.gl20;
                case "getType":
                    return Graphics.GraphicsType.AndroidGL;
                default:
                    return null;
            }
        });
        Gdx.input = proxy(Input.class, (method, args) -> {
            if (method.getName().equals("setInputProcessor")) {
                inputProcessor[0] = (InputProcessor) args[0];
            }
            return method.getName().equals("getInputProcessor") ? inputProcessor[0] : null;
        });
        Gdx.files = new DefaultAndroidFiles(activity.getAssets(), activity, false);
        Gdx.app = proxy(Application.class, (method, args) -> {
            switch (method.getName()) {
                case "getType":
                    return Application.ApplicationType.Android;
                case "getApplicationListener":
                    return listener;
                case "getGraphics":
                    return Gdx.graphics;
                case "getInput":
                    return Gdx.input;
                case "getFiles":
                    return Gdx.files;
                case "log":
                case "debug":
                    Log.i((String) args[0], (String) args[1]);
                    return null;
                case "error":
                    Log.e((String) args[0], (String) args[1], args.length > 2 ? (Throwable) args[2] : null);
                    return null;
                case "postRunnable":
                    mainHandler.post((Runnable) args[0]);
                    return null;
                default:
                    return null;
            }
        });
    }

    private interface Answer {
        Object answer(Method method, Object[] args);
    }

    /** A Proxy of the interface: Object's methods by identity, any other call by the answer (0/false for a null answer). */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        InvocationHandler handler = (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    if (method.getParameterCount() == 1) return proxy == args[0];
                    break;
                case "hashCode":
                    if (method.getParameterCount() == 0) return System.identityHashCode(proxy);
                    break;
                case "toString":
                    if (method.getParameterCount() == 0) return type.getSimpleName() + " stand-in";
                    break;
            }
            Object result = answer.answer(method, args);
            Class<?> returns = method.getReturnType();
            if (result != null || !returns.isPrimitive() || returns == void.class) return result;
            if (returns == boolean.class) return false;
            if (returns == long.class) return 0L;
            if (returns == float.class) return 0f;
            if (returns == double.class) return 0d;
            if (returns == char.class) return (char) 0;
            if (returns == byte.class) return (byte) 0;
            if (returns == short.class) return (short) 0;
            return 0;
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
