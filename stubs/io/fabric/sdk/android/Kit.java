// Stand-in for io.fabric.sdk.android.Kit (Fabric): not served by any registry here. What
// Fabric.Builder.kits(...) takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
