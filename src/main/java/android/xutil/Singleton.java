package android.xutil;

import java.util.HashMap;
import java.util.Map;

/**
 * One lazily created instance per class, made with its no-argument constructor.
 */
public class Singleton {
	private static final Map<Class<?>, Object> INSTANCES = new HashMap<Class<?>, Object>();

	public static synchronized <T> T getInstance(Class<T> c) {
		Object o = INSTANCES.get(c);
		if (o == null) {
			try {
				o = c.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			INSTANCES.put(c, o);
		}
		return c.cast(o);
	}
}
