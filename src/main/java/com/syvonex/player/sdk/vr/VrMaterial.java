/*
 * A model instance whose first material's diffuse texture is swapped according to state. Selected
 * wins over focused, focused wins over hasSpecularMap's flag, and the base path applies otherwise.
 * The setters only change paths or flags and mark the instance dirty. render then calls
 * loadTexture, which disposes the old texture and loads the new one from internal files, so
 * changes appear on the next render rather than when the state changes.
 */
package com.syvonex.player.sdk.vr;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.collision.BoundingBox;

class ControlButton extends ModelInstance {
    private Texture texture;

    /**
     * Bit 1 marks focused, bit 2 marks selected, and bit 8 is read by hasSpecularMap.
     */
    private int flags;

    public final long handle;

    /**
     * True until the first render, so the base texture loads then.
     */
    private boolean dirty = true;

    private String basePath;
    private String specularPath;
    private String emissivePath;
    private String overlayPath;


    public ControlButton(Model attributes, long handle) {
        super(attributes);
        this.handle = handle;
    }

    protected void loadTexture() {
        // Nothing has changed since the last load, so the current texture stays bound.
        if (!dirty) {
            return;
        }
        if (texture != null) {
            // The old texture is released before it is replaced, so only one is held at a time.
            texture.dispose();
        }
        // This order sets priority: a button that is both focused and selected shows the selected
        // texture.
        if (hasEmissive()) {
            texture = new Texture(com.badlogic.gdx.Gdx.files.internal(emissivePath));
            materials.get(0).set(new TextureAttribute(TextureAttribute.Diffuse, texture));
        } else if (hasOverlay()) {
            texture = new Texture(com.badlogic.gdx.Gdx.files.internal(overlayPath));
            materials.get(0).set(new TextureAttribute(TextureAttribute.Diffuse, texture));
        } else if (hasSpecularMap()) {
            texture = new Texture(com.badlogic.gdx.Gdx.files.internal(specularPath));
            materials.get(0).set(new TextureAttribute(TextureAttribute.Diffuse, texture));
        } else {
            texture = new Texture(com.badlogic.gdx.Gdx.files.internal(basePath));
            materials.get(0).set(new TextureAttribute(TextureAttribute.Diffuse, texture));
        }

        // Cleared only after a texture was created, so a load that throws leaves it set and the
        // next render tries again.
        dirty = false;
    }

    /**
     * Does not set dirty, so render will not load a new texture by itself afterward.
     */
    public void dispose() {
        if (texture != null) {
            texture.dispose();
        }
    }

    /**
     * A new base path reloads on the next render even when the button is neither focused nor
     * selected.
     */
    public void setTexture(String basePath) {
        this.basePath = basePath;
        dirty = true;
    }

    public void setFocusedTexture(String overlayPath) {
        // This does not mark the instance dirty; the path takes effect the next time the texture
        // reloads, for example when focus turns on.
        this.overlayPath = overlayPath;
    }

    public void setSelectedTexture(String emissivePath) {
        this.emissivePath = emissivePath;
    }

    public boolean hasSpecularMap() {
        return (flags & 8) > 0;
    }

    public boolean hasOverlay() {
        return (flags & 1) > 0;
    }

    public void setFocused(boolean overlay) {
        if (overlay) {
            // Only a real change marks the instance dirty, so repeated calls with the same value
            // load nothing.
            if (!hasOverlay()) {
                flags = flags | 1;
                dirty = true;
            }
        } else {
            if (hasOverlay()) {
                // XOR clears the bit here because hasOverlay has just confirmed it is set.
                flags = flags ^ 1;
                dirty = true;
            }
        }
    }

    public boolean hasEmissive() {
        return (flags & 2) > 0;
    }

    public void setSelected(boolean emissive) {
        if (emissive) {
            if (!hasEmissive()) {
                flags = flags | 2;
                dirty = true;
            }
        } else {
            if (hasEmissive()) {
                flags = flags ^ 2;
                dirty = true;
            }
        }
    }

    public void render(ModelBatch shader) {
        // Loading happens here on the render path, not in the setters.
        if (dirty) {
            loadTexture();
        }
        shader.render(this);
    }

    /**
     * The model's bounds with this instance's transform applied, written to out.
     */
    public BoundingBox getBoundingBox(BoundingBox out) {
        return calculateBoundingBox(out).mul(transform);
    }
}
