package gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the device's OpenGL ES 1.1 driver (the GL10/GL11 a GLSurfaceView hands its
 * renderer), which a host without a display has not got. It hands out texture and buffer names
 * from glGenTextures and glGenBuffers, each kind counting up from 1 as a driver does, and accepts
 * every other call: it draws nothing, reports no error and answers queries with zero.
 */
public final class StandInGL implements InvocationHandler {

    private int lastTexture = 0;
    private int lastBuffer = 0;

    private StandInGL() {
    }

    /** A new GL context; the GL11 it returns is also the GL10. */
    public static GL11 create() {
        return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
                new Class<?>[] { GL11.class }, new StandInGL());
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            if (name.equals("equals")) {
                return proxy == args[0];
            }
            if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            return "StandInGL@" + Integer.toHexString(System.identityHashCode(proxy));
        }
        if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
            boolean textures = name.equals("glGenTextures");
            int n = (Integer) args[0];
            for (int i = 0; i < n; i++) {
                int next = textures ? ++lastTexture : ++lastBuffer;
                if (args[1] instanceof int[]) {
                    ((int[]) args[1])[(Integer) args[2] + i] = next;
                } else {
                    ((IntBuffer) args[1]).put(next);
                }
            }
            return null;
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        return null;
    }
}
