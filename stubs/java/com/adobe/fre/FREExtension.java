// Stand-in for the Adobe AIR runtime's extension API (com.adobe.fre, FlashRuntimeExtensions.jar).
package com.adobe.fre;

public interface FREExtension {
	FREContext createContext(String contextType);

	void dispose();

	void initialize();
}
