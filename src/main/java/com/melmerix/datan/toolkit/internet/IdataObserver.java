/*
 * Observer with varargs callbacks for progress, cancellation, result and error.
 */
package com.melmerix.datan.toolkit.internet;

public interface IdataObserver {
	
	public void onProcess(Object... values);
	
	public void onCancel(Object... values);
	
	public void callback(Object... values);
	
	public void onError(Object... values);

}
