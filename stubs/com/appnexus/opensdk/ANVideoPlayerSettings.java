// Stand-in for the AppNexus (Xandr) ad SDK, which no registry here serves: an ad service, so a
// plain stand-in with no network that holds what is set and answers on the main looper.
package com.appnexus.opensdk;

public class ANVideoPlayerSettings {
  private static final ANVideoPlayerSettings settings = new ANVideoPlayerSettings();
  /**
   * In this stub, these flags are only stored and nothing reads them, whereas the library's video
   * player applies them.
   */
  private boolean clickThroughControl = true;
  private boolean volumeControl = true;
  private boolean fullScreenControl = true;
  private boolean topBar = true;

  public static ANVideoPlayerSettings getVideoPlayerSettings() {
    return settings;
  }

  public void shouldShowClickThroughControl(boolean show) {
    clickThroughControl = show;
  }

  public void shouldShowVolumeControl(boolean show) {
    volumeControl = show;
  }

  public void shouldShowFullScreenControl(boolean show) {
    fullScreenControl = show;
  }

  public void shouldShowTopBar(boolean show) {
    topBar = show;
  }
}
