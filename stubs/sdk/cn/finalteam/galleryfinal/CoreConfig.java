// Stand-in for GalleryFinal 1.4.x cn.finalteam.galleryfinal.CoreConfig: the global settings
// given to GalleryFinal.init.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
    private final Context context;
    private final ImageLoader imageLoader;
    private final ThemeConfig themeConfig;
    private final FunctionConfig functionConfig;
    private final PauseOnScrollListener pauseOnScrollListener;
    private final boolean noAnimcation;

    private CoreConfig(Builder b) {
        context = b.context;
        imageLoader = b.imageLoader;
        themeConfig = b.themeConfig;
        functionConfig = b.functionConfig;
        pauseOnScrollListener = b.pauseOnScrollListener;
        noAnimcation = b.noAnimcation;
    }

    public Context getContext() {
        return context;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    public FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    public PauseOnScrollListener getPauseOnScrollListener() {
        return pauseOnScrollListener;
    }

    public boolean isNoAnimcation() {
        return noAnimcation;
    }

    public static class Builder {
        private final Context context;
        private final ImageLoader imageLoader;
        private final ThemeConfig themeConfig;
        private FunctionConfig functionConfig;
        private PauseOnScrollListener pauseOnScrollListener;
        private boolean noAnimcation;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
            this.imageLoader = imageLoader;
            this.themeConfig = themeConfig;
        }

        public Builder setFunctionConfig(FunctionConfig config) {
            functionConfig = config;
            return this;
        }

        public Builder setPauseOnScrollListener(PauseOnScrollListener listener) {
            pauseOnScrollListener = listener;
            return this;
        }

        public Builder setNoAnimcation(boolean noAnimcation) {
            this.noAnimcation = noAnimcation;
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
