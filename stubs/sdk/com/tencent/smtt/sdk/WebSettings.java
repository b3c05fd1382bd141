// Stand-in for the Tencent X5 browser SDK (com.tencent.smtt.sdk.WebSettings). There is no X5 core here:
// every setting is handed to the platform android.webkit.WebSettings of the underlying platform web view.
package com.tencent.smtt.sdk;

@SuppressWarnings("deprecation")
public class WebSettings extends android.webkit.WebSettings {
    private final android.webkit.WebSettings platform;

    WebSettings(android.webkit.WebSettings platform) {
        this.platform = platform;
    }

    @Override public void setNavDump(boolean p0) { platform.setNavDump(p0); }
    @Override public boolean getNavDump() { return platform.getNavDump(); }
    @Override public void setSupportZoom(boolean p0) { platform.setSupportZoom(p0); }
    @Override public boolean supportZoom() { return platform.supportZoom(); }
    @Override public void setMediaPlaybackRequiresUserGesture(boolean p0) { platform.setMediaPlaybackRequiresUserGesture(p0); }
    @Override public boolean getMediaPlaybackRequiresUserGesture() { return platform.getMediaPlaybackRequiresUserGesture(); }
    @Override public void setBuiltInZoomControls(boolean p0) { platform.setBuiltInZoomControls(p0); }
    @Override public boolean getBuiltInZoomControls() { return platform.getBuiltInZoomControls(); }
    @Override public void setDisplayZoomControls(boolean p0) { platform.setDisplayZoomControls(p0); }
    @Override public boolean getDisplayZoomControls() { return platform.getDisplayZoomControls(); }
    @Override public void setAllowFileAccess(boolean p0) { platform.setAllowFileAccess(p0); }
    @Override public boolean getAllowFileAccess() { return platform.getAllowFileAccess(); }
    @Override public void setAllowContentAccess(boolean p0) { platform.setAllowContentAccess(p0); }
    @Override public boolean getAllowContentAccess() { return platform.getAllowContentAccess(); }
    @Override public void setLoadWithOverviewMode(boolean p0) { platform.setLoadWithOverviewMode(p0); }
    @Override public boolean getLoadWithOverviewMode() { return platform.getLoadWithOverviewMode(); }
    @Override public void setEnableSmoothTransition(boolean p0) { platform.setEnableSmoothTransition(p0); }
    @Override public boolean enableSmoothTransition() { return platform.enableSmoothTransition(); }
    @Override public void setUseWebViewBackgroundForOverscrollBackground(boolean p0) { platform.setUseWebViewBackgroundForOverscrollBackground(p0); }
    @Override public boolean getUseWebViewBackgroundForOverscrollBackground() { return platform.getUseWebViewBackgroundForOverscrollBackground(); }
    @Override public void setSaveFormData(boolean p0) { platform.setSaveFormData(p0); }
    @Override public boolean getSaveFormData() { return platform.getSaveFormData(); }
    @Override public void setSavePassword(boolean p0) { platform.setSavePassword(p0); }
    @Override public boolean getSavePassword() { return platform.getSavePassword(); }
    @Override public void setTextZoom(int p0) { platform.setTextZoom(p0); }
    @Override public int getTextZoom() { return platform.getTextZoom(); }
    @Override public void setAcceptThirdPartyCookies(boolean p0) { platform.setAcceptThirdPartyCookies(p0); }
    @Override public boolean getAcceptThirdPartyCookies() { return platform.getAcceptThirdPartyCookies(); }
    @Override public void setDefaultZoom(android.webkit.WebSettings.ZoomDensity p0) { platform.setDefaultZoom(p0); }
    @Override public android.webkit.WebSettings.ZoomDensity getDefaultZoom() { return platform.getDefaultZoom(); }
    @Override public void setLightTouchEnabled(boolean p0) { platform.setLightTouchEnabled(p0); }
    @Override public boolean getLightTouchEnabled() { return platform.getLightTouchEnabled(); }
    @Override public void setUserAgent(int p0) { platform.setUserAgent(p0); }
    @Override public int getUserAgent() { return platform.getUserAgent(); }
    @Override public void setUseWideViewPort(boolean p0) { platform.setUseWideViewPort(p0); }
    @Override public boolean getUseWideViewPort() { return platform.getUseWideViewPort(); }
    @Override public void setSupportMultipleWindows(boolean p0) { platform.setSupportMultipleWindows(p0); }
    @Override public boolean supportMultipleWindows() { return platform.supportMultipleWindows(); }
    @Override public void setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm p0) { platform.setLayoutAlgorithm(p0); }
    @Override public android.webkit.WebSettings.LayoutAlgorithm getLayoutAlgorithm() { return platform.getLayoutAlgorithm(); }
    @Override public void setStandardFontFamily(String p0) { platform.setStandardFontFamily(p0); }
    @Override public String getStandardFontFamily() { return platform.getStandardFontFamily(); }
    @Override public void setFixedFontFamily(String p0) { platform.setFixedFontFamily(p0); }
    @Override public String getFixedFontFamily() { return platform.getFixedFontFamily(); }
    @Override public void setSansSerifFontFamily(String p0) { platform.setSansSerifFontFamily(p0); }
    @Override public String getSansSerifFontFamily() { return platform.getSansSerifFontFamily(); }
    @Override public void setSerifFontFamily(String p0) { platform.setSerifFontFamily(p0); }
    @Override public String getSerifFontFamily() { return platform.getSerifFontFamily(); }
    @Override public void setCursiveFontFamily(String p0) { platform.setCursiveFontFamily(p0); }
    @Override public String getCursiveFontFamily() { return platform.getCursiveFontFamily(); }
    @Override public void setFantasyFontFamily(String p0) { platform.setFantasyFontFamily(p0); }
    @Override public String getFantasyFontFamily() { return platform.getFantasyFontFamily(); }
    @Override public void setMinimumFontSize(int p0) { platform.setMinimumFontSize(p0); }
    @Override public int getMinimumFontSize() { return platform.getMinimumFontSize(); }
    @Override public void setMinimumLogicalFontSize(int p0) { platform.setMinimumLogicalFontSize(p0); }
    @Override public int getMinimumLogicalFontSize() { return platform.getMinimumLogicalFontSize(); }
    @Override public void setDefaultFontSize(int p0) { platform.setDefaultFontSize(p0); }
    @Override public int getDefaultFontSize() { return platform.getDefaultFontSize(); }
    @Override public void setDefaultFixedFontSize(int p0) { platform.setDefaultFixedFontSize(p0); }
    @Override public int getDefaultFixedFontSize() { return platform.getDefaultFixedFontSize(); }
    @Override public void setLoadsImagesAutomatically(boolean p0) { platform.setLoadsImagesAutomatically(p0); }
    @Override public boolean getLoadsImagesAutomatically() { return platform.getLoadsImagesAutomatically(); }
    @Override public void setBlockNetworkImage(boolean p0) { platform.setBlockNetworkImage(p0); }
    @Override public boolean getBlockNetworkImage() { return platform.getBlockNetworkImage(); }
    @Override public void setBlockNetworkLoads(boolean p0) { platform.setBlockNetworkLoads(p0); }
    @Override public boolean getBlockNetworkLoads() { return platform.getBlockNetworkLoads(); }
    @Override public void setJavaScriptEnabled(boolean p0) { platform.setJavaScriptEnabled(p0); }
    @Override public void setAllowUniversalAccessFromFileURLs(boolean p0) { platform.setAllowUniversalAccessFromFileURLs(p0); }
    @Override public void setAllowFileAccessFromFileURLs(boolean p0) { platform.setAllowFileAccessFromFileURLs(p0); }
    @Override public void setPluginsEnabled(boolean p0) { platform.setPluginsEnabled(p0); }
    @Override public void setPluginState(android.webkit.WebSettings.PluginState p0) { platform.setPluginState(p0); }
    @Override public void setDatabasePath(String p0) { platform.setDatabasePath(p0); }
    @Override public void setGeolocationDatabasePath(String p0) { platform.setGeolocationDatabasePath(p0); }
    @Override public void setDatabaseEnabled(boolean p0) { platform.setDatabaseEnabled(p0); }
    @Override public void setDomStorageEnabled(boolean p0) { platform.setDomStorageEnabled(p0); }
    @Override public boolean getDomStorageEnabled() { return platform.getDomStorageEnabled(); }
    @Override public String getDatabasePath() { return platform.getDatabasePath(); }
    @Override public boolean getDatabaseEnabled() { return platform.getDatabaseEnabled(); }
    @Override public void setGeolocationEnabled(boolean p0) { platform.setGeolocationEnabled(p0); }
    @Override public boolean getJavaScriptEnabled() { return platform.getJavaScriptEnabled(); }
    @Override public boolean getAllowUniversalAccessFromFileURLs() { return platform.getAllowUniversalAccessFromFileURLs(); }
    @Override public boolean getAllowFileAccessFromFileURLs() { return platform.getAllowFileAccessFromFileURLs(); }
    @Override public boolean getPluginsEnabled() { return platform.getPluginsEnabled(); }
    @Override public android.webkit.WebSettings.PluginState getPluginState() { return platform.getPluginState(); }
    @Override public void setJavaScriptCanOpenWindowsAutomatically(boolean p0) { platform.setJavaScriptCanOpenWindowsAutomatically(p0); }
    @Override public boolean getJavaScriptCanOpenWindowsAutomatically() { return platform.getJavaScriptCanOpenWindowsAutomatically(); }
    @Override public void setDefaultTextEncodingName(String p0) { platform.setDefaultTextEncodingName(p0); }
    @Override public String getDefaultTextEncodingName() { return platform.getDefaultTextEncodingName(); }
    @Override public void setUserAgentString(String p0) { platform.setUserAgentString(p0); }
    @Override public String getUserAgentString() { return platform.getUserAgentString(); }
    @Override public void setNeedInitialFocus(boolean p0) { platform.setNeedInitialFocus(p0); }
    @Override public void setRenderPriority(android.webkit.WebSettings.RenderPriority p0) { platform.setRenderPriority(p0); }
    @Override public void setCacheMode(int p0) { platform.setCacheMode(p0); }
    @Override public int getCacheMode() { return platform.getCacheMode(); }
    @Override public void setMixedContentMode(int p0) { platform.setMixedContentMode(p0); }
    @Override public int getMixedContentMode() { return platform.getMixedContentMode(); }
    @Override public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean p0) { platform.setVideoOverlayForEmbeddedEncryptedVideoEnabled(p0); }
    @Override public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() { return platform.getVideoOverlayForEmbeddedEncryptedVideoEnabled(); }
    @Override public void setOffscreenPreRaster(boolean p0) { platform.setOffscreenPreRaster(p0); }
    @Override public boolean getOffscreenPreRaster() { return platform.getOffscreenPreRaster(); }
    @Override public void setSafeBrowsingEnabled(boolean p0) { platform.setSafeBrowsingEnabled(p0); }
    @Override public boolean getSafeBrowsingEnabled() { return platform.getSafeBrowsingEnabled(); }
    @Override public void setDisabledActionModeMenuItems(int p0) { platform.setDisabledActionModeMenuItems(p0); }
    @Override public int getDisabledActionModeMenuItems() { return platform.getDisabledActionModeMenuItems(); }
    @Override public void setAppCacheEnabled(boolean p0) { platform.setAppCacheEnabled(p0); }
    @Override public void setAppCacheMaxSize(long p0) { platform.setAppCacheMaxSize(p0); }
}
