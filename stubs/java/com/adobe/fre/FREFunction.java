// Stand-in for the Adobe AIR runtime's extension API (com.adobe.fre, FlashRuntimeExtensions.jar).
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
