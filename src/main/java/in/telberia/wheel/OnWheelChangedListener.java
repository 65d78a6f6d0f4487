package in.telberia.wheel;

/**
 * Told when a wheel's current item changes, by code or by a drag.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
