package com.syvonex.player.sdk.vr;

import com.badlogic.gdx.graphics.a.a.j;
import com.badlogic.gdx.graphics.a.e_2;
import com.badlogic.gdx.graphics.a.f;
import com.badlogic.gdx.graphics.a.g;
import com.badlogic.gdx.graphics.m;

class VrMaterial extends g {
    private m texture;

    private int flags;

    public final long handle;

    private boolean dirty = true;

    private String basePath;
    private String specularPath;
    private String emissivePath;
    private String overlayPath;


    public VrMaterial(e_2 attributes, long handle) {
        super(attributes);
        this.handle = handle;
    }

    /**
     * Loads exactly one texture, chosen by priority: emissive, then overlay, then specular map,
     * then base.
     */
    protected void loadTexture() {
        if (!dirty) {
            return;
        }
        if (texture != null) {
            texture.dispose();
        }
        if (hasEmissive()) {
            texture = new m(com.badlogic.gdx.e_2.e.internal(emissivePath));
            b.a(0).a(new j(j.b, texture));
        } else if (hasOverlay()) {
            texture = new m(com.badlogic.gdx.e_2.e.internal(overlayPath));
            b.a(0).a(new j(j.b, texture));
        } else if (hasSpecularMap()) {
            texture = new m(com.badlogic.gdx.e_2.e.internal(specularPath));
            b.a(0).a(new j(j.b, texture));
        } else {
            texture = new m(com.badlogic.gdx.e_2.e.internal(basePath));
            b.a(0).a(new j(j.b, texture));
        }

        // Cleared only after a texture was created, so a load that throws leaves it set and the
        // next apply tries again.
        dirty = false;
    }

    /**
     * Does not set dirty, so apply will not load a new texture by itself afterward.
     */
    public void releaseTexture() {
        if (texture != null) {
            texture.dispose();
        }
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
        dirty = true;
    }

    public void setOverlayPath(String overlayPath) {
        // Setting this path does not set dirty; it takes effect on the next reload.
        this.overlayPath = overlayPath;
    }

    public void setEmissivePath(String emissivePath) {
        this.emissivePath = emissivePath;
    }

    /**
     * Flag bits: 1 overlay, 2 emissive, 8 specular map.
     */
    public boolean hasSpecularMap() {
        return (flags & 8) > 0;
    }

    public boolean hasOverlay() {
        return (flags & 1) > 0;
    }

    public void setOverlay(boolean overlay) {
        // dirty is set only when the bit actually changes, so repeated calls cause no reload.
        if (overlay) {
            if (!hasOverlay()) {
                flags = flags | 1;
                dirty = true;
            }
        } else {
            if (hasOverlay()) {
                // XOR clears the bit here only because the check above found it set.
                flags = flags ^ 1;
                dirty = true;
            }
        }
    }

    public boolean hasEmissive() {
        return (flags & 2) > 0;
    }

    public void setEmissive(boolean emissive) {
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

    public void apply(f shader) {
        if (dirty) {
            loadTexture();
        }
        shader.a(this);
    }
}
