/*
 * Loads textures from two packed resource files into a two-level cache indexed by group and entry.
 * loadTextures sizes both groups and fills the first at once. Player entries in the second group
 * are built on first request by getTexture through createTexture. freeTexture empties a slot so
 * the next getTexture reloads it. Every texture is built from a decoded image and uses modulate
 * blending.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

final class TextureLibrary {
    private static Texture2D[][] textures;

    static final void loadTextures() {
        String[] texturePaths = {"/textures", "/tplayers"};
        int[] textureCounts;
        // With flag 3 set the first group holds 11 entries instead of 8.
        if (MenuScreen.flags[3]) {
            textureCounts = new int[]{11, 9};
        }
        else {
            textureCounts = new int[]{8, 9};
        }
        TextureLibrary.textures = new Texture2D[texturePaths.length][];
        for (int resourceIndex = 0; resourceIndex < texturePaths.length; ++resourceIndex) {
            TextureLibrary.textures[resourceIndex] = new Texture2D[textureCounts[resourceIndex]];
            // player textures are created lazily on first request
            if (resourceIndex == 1) {
                // Returning here skips loading for the player group, leaving its slots null for
                // lazy creation.
                return;
            }
            MenuScreen.loadResourceFile(texturePaths[resourceIndex], true);
            for (int textureIndex = 0; textureIndex < textureCounts[resourceIndex]; ++textureIndex) {
                try {
                    // Entries are read by index from the resource file opened just before; a
                    // failing entry is logged and its slot stays null.
                    byte[] textureData = MenuScreen.readEntry(textureIndex, false);
                    Image sourceImage = Image.createImage(textureData, 0, textureData.length);
                    // Player images become RGB Image2D objects and the others RGBA.
                    Image2D m3gImage = resourceIndex == 1 ? new Image2D(Image2D.RGB, sourceImage) : new Image2D(Image2D.RGBA, sourceImage);
                    TextureLibrary.textures[resourceIndex][textureIndex] = new Texture2D(m3gImage);
                    TextureLibrary.textures[resourceIndex][textureIndex].setBlending(Texture2D.FUNC_MODULATE);
                }
                catch (Exception e) {
                    ErrorLogger.log(e, "initTextureLib");
                }
            }
            // Closes the resource file once all entries of the group are built.
            MenuScreen.releaseResources();
        }
    }

    static final void createTexture(int resourceIndex, int textureIndex, boolean generateMipmaps) {
        try {
            String[] texturePaths = {"/textures", "/tplayers"};
            MenuScreen.loadResourceFile(texturePaths[resourceIndex], true);
            byte[] textureData = MenuScreen.readEntry(textureIndex, false);
            Image sourceImage = Image.createImage(textureData, 0, textureData.length);
            Image2D m3gImage = resourceIndex == 1 ? new Image2D(Image2D.RGB, sourceImage) : new Image2D(Image2D.RGBA, sourceImage);
            TextureLibrary.textures[resourceIndex][textureIndex] = new Texture2D(m3gImage);
            TextureLibrary.textures[resourceIndex][textureIndex].setBlending(Texture2D.FUNC_MODULATE);
            MenuScreen.releaseResources();
        }
        catch (Exception e) {
            ErrorLogger.log(e, "textureCreate");
        }
    }

    /**
     * Returns null when loadTextures has not run or an index is out of range. A missing entry is
     * built on demand, and the result is still null if building fails.
     */
    static final Texture2D getTexture(int resourceIndex, int textureIndex, boolean generateMipmaps) {
        if (textures == null) {
            return null;
        }
        if (resourceIndex < 0 || resourceIndex >= textures.length) {
            return null;
        }
        if (textureIndex < 0 || textureIndex >= textures[resourceIndex].length) {
            return null;
        }
        if (textures[resourceIndex][textureIndex] != null) {
            return textures[resourceIndex][textureIndex];
        }
        TextureLibrary.createTexture(resourceIndex, textureIndex, generateMipmaps);
        return textures[resourceIndex][textureIndex];
    }

    /**
     * Empties one slot so its memory can be reclaimed. Out-of-range indexes are silently ignored,
     * and a garbage collection is requested in every case.
     */
    static final void freeTexture(int resourceIndex, int textureIndex) {
        try {
            if (textures == null) {
                return;
            }
            if (textures[resourceIndex] == null) {
                return;
            }
            if (textures[resourceIndex][textureIndex] == null) {
                return;
            }
            textures[resourceIndex][textureIndex] = null;
            textures[resourceIndex][textureIndex] = null;
        }
        catch (Exception e) {
        }
        System.gc();
    }

    private TextureLibrary() {
    }
}
