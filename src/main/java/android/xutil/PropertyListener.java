package android.xutil;

/**
 * Receives the property events a listener registered for.
 */
public interface PropertyListener {
	void onPropertyChanged(int property, Object value);
}
