// Stand-in for GalleryFinal 1.4.x cn.finalteam.galleryfinal.ThemeConfig. There is no gallery UI
// here to theme, so only the DEFAULT instance exists.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    public static final ThemeConfig DEFAULT = new ThemeConfig();

    private ThemeConfig() {
    }
}
