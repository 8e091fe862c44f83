// Stand-in for the Adobe AIR runtime's extension API (com.adobe.fre, FlashRuntimeExtensions.jar).
// An ActionScript value passed between the host and the extension; a wrong type throws
// ClassCastException (the runtime throws FRETypeMismatchException).
package com.adobe.fre;

public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) {
		return new FREObject(Integer.valueOf(value));
	}

	public static FREObject newObject(double value) {
		return new FREObject(Double.valueOf(value));
	}

	public String getAsString() {
		return (String) value;
	}

	public int getAsInt() {
		return ((Number) value).intValue();
	}

	public double getAsDouble() {
		return ((Number) value).doubleValue();
	}
}
