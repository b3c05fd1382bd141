// Stand-in for GalleryFinal 1.4.x cn.finalteam.galleryfinal.FunctionConfig: picker options. This
// stand-in hands picking to the system picker, which has no editor, so the edit/crop/rotate/preview
// options are accepted but have no effect.
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    private final int mutiSelectMaxSize;

    private FunctionConfig(Builder b) {
        mutiSelectMaxSize = b.mutiSelectMaxSize;
    }

    public int getMaxSize() {
        return mutiSelectMaxSize;
    }

    public static class Builder {
        private int mutiSelectMaxSize = 1;
        private boolean enableEdit, enableCrop, enableRotate, enableCamera, enablePreview;
        private boolean cropSquare, forceCrop, forceCropEdit, cropReplaceSource;
        private int cropWidth, cropHeight;

        public Builder setMutiSelectMaxSize(int size) {
            mutiSelectMaxSize = size;
            return this;
        }

        public Builder setEnableEdit(boolean b) {
            enableEdit = b;
            return this;
        }

        public Builder setEnableCrop(boolean b) {
            enableCrop = b;
            return this;
        }

        public Builder setEnableRotate(boolean b) {
            enableRotate = b;
            return this;
        }

        public Builder setEnableCamera(boolean b) {
            enableCamera = b;
            return this;
        }

        public Builder setEnablePreview(boolean b) {
            enablePreview = b;
            return this;
        }

        public Builder setCropWidth(int w) {
            cropWidth = w;
            return this;
        }

        public Builder setCropHeight(int h) {
            cropHeight = h;
            return this;
        }

        public Builder setCropSquare(boolean b) {
            cropSquare = b;
            return this;
        }

        public Builder setForceCrop(boolean b) {
            forceCrop = b;
            return this;
        }

        public Builder setForceCropEdit(boolean b) {
            forceCropEdit = b;
            return this;
        }

        public Builder setCropReplaceSource(boolean b) {
            cropReplaceSource = b;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
